// Stand-in for recycler-view-divider 3.x DividerDecoration and its builder: gaps of a fixed size
// between items of a linear or grid RecyclerView, painted in a colour unless built asSpace().
package com.fondesa.recyclerviewdivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerDecoration extends BaseDividerItemDecoration {
    /** Colour painted when none was given. */
    public static final int DEFAULT_COLOR = 0xFFE0E0E0;

    private final int sizePx;
    private final int color;
    private final boolean asSpace;
    private final boolean showFirstDivider;
    private final boolean showLastDivider;
    private final Paint paint = new Paint();
    private final Rect offsets = new Rect();

    DividerDecoration(int sizePx, int color, boolean asSpace, boolean showFirst, boolean showLast) {
        this.sizePx = sizePx;
        this.color = color;
        this.asSpace = asSpace;
        this.showFirstDivider = showFirst;
        this.showLastDivider = showLast;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public int getSize() {
        return sizePx;
    }

    public int getColor() {
        return color;
    }

    public boolean isSpace() {
        return asSpace;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.setEmpty();
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) return;
        computeOffsets(outRect, position, state.getItemCount(), parent.getLayoutManager());
    }

    private void computeOffsets(Rect out, int position, int count, RecyclerView.LayoutManager lm) {
        int size = sizePx;
        boolean vertical = !(lm instanceof LinearLayoutManager)
                || ((LinearLayoutManager) lm).getOrientation() == RecyclerView.VERTICAL;
        int mainStart, mainEnd, crossStart = 0, crossEnd = 0;
        if (lm instanceof GridLayoutManager && ((GridLayoutManager) lm).getSpanCount() > 1) {
            GridLayoutManager grid = (GridLayoutManager) lm;
            int spans = grid.getSpanCount();
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            int spanIndex = lookup.getSpanIndex(position, spans);
            int spanSize = lookup.getSpanSize(position);
            int group = lookup.getSpanGroupIndex(position, spans);
            int lastGroup = count > 0 ? lookup.getSpanGroupIndex(count - 1, spans) : 0;
            // Equal share per column: every cell loses the same width to the gaps.
            crossStart = spanIndex * size / spans;
            crossEnd = size - (spanIndex + spanSize) * size / spans;
            mainStart = group == 0 && showFirstDivider ? size : 0;
            mainEnd = group < lastGroup || showLastDivider ? size : 0;
        } else {
            mainStart = position == 0 && showFirstDivider ? size : 0;
            mainEnd = position < count - 1 || showLastDivider ? size : 0;
        }
        if (vertical) {
            out.set(crossStart, mainStart, crossEnd, mainEnd);
        } else {
            out.set(mainStart, crossStart, mainEnd, crossEnd);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        if (asSpace || sizePx <= 0) return;
        int count = state.getItemCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION) continue;
            computeOffsets(offsets, position, count, parent.getLayoutManager());
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int l = child.getLeft() - lp.leftMargin + Math.round(child.getTranslationX());
            int t = child.getTop() - lp.topMargin + Math.round(child.getTranslationY());
            int r = child.getRight() + lp.rightMargin + Math.round(child.getTranslationX());
            int b = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            if (offsets.top > 0) canvas.drawRect(l - offsets.left, t - offsets.top, r + offsets.right, t, paint);
            if (offsets.bottom > 0) canvas.drawRect(l - offsets.left, b, r + offsets.right, b + offsets.bottom, paint);
            if (offsets.left > 0) canvas.drawRect(l - offsets.left, t, l, b, paint);
            if (offsets.right > 0) canvas.drawRect(r, t, r + offsets.right, b, paint);
        }
    }

    /**
     * This builder has only size, colour, space and first/last options; the library's builder also
     * offers drawables, insets, tint and per-divider providers.
     */
    public static class Builder {
        private final Context context;
        private int sizePx;
        private Integer color;
        private boolean asSpace;
        private boolean showFirst;
        private boolean showLast;

        Builder(Context context) {
            this.context = context;
            this.sizePx = toPx(1, TypedValue.COMPLEX_UNIT_DIP);
        }

        private int toPx(int size, int unit) {
            float px = TypedValue.applyDimension(unit, size, context.getResources().getDisplayMetrics());
            return size > 0 ? Math.max(1, Math.round(px)) : 0;
        }

        /** Size in pixels. */
        public Builder size(int size) {
            return size(size, TypedValue.COMPLEX_UNIT_PX);
        }

        /** Size in the given TypedValue unit (COMPLEX_UNIT_PX, COMPLEX_UNIT_DIP, ...). */
        public Builder size(int size, int unit) {
            this.sizePx = toPx(size, unit);
            return this;
        }

        public Builder color(int color) {
            this.color = color;
            return this;
        }

        public Builder colorRes(int colorRes) {
            return color(ContextCompat.getColor(context, colorRes));
        }

        /** Leaves the gaps unpainted. */
        public Builder asSpace() {
            this.asSpace = true;
            return this;
        }

        /** Also puts a gap before the first item (row). */
        public Builder showFirstDivider() {
            this.showFirst = true;
            return this;
        }

        /** Also puts a gap after the last item (row). */
        public Builder showLastDivider() {
            this.showLast = true;
            return this;
        }

        public DividerDecoration build() {
            return new DividerDecoration(sizePx, color != null ? color : DEFAULT_COLOR, asSpace, showFirst, showLast);
        }
    }
}
