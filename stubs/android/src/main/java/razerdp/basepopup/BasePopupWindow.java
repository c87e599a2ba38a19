// Stand-in for BasePopup 2.x BasePopupWindow: a modal popup whose content view (from
// onCreateContentView) is shown full-screen over the activity's decor view through an
// android.widget.PopupWindow, dimmed behind and placed by the popup gravity (default CENTER).
package razerdp.basepopup;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {
    /** Colour of the full-screen layer behind the content. */
    public static final int DIM_COLOR = 0x88000000;

    private final Context context;
    private View contentView;
    private FrameLayout container;
    private Window window;
    private int popupGravity = Gravity.CENTER;
    private boolean backPressEnable = true;
    private boolean allowDismissWhenTouchOutside = true;
    private boolean pendingShow;
    private boolean dismissRequested;
    private View.OnAttachStateChangeListener attachWaiter;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    /** Builds the popup's content; called once, the first time the content is needed. */
    public abstract View onCreateContentView();

    /** Inflates a layout as popup content, keeping its root layout_width/height/gravity. */
    public View createPopupById(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, new FrameLayout(context), false);
    }

    public Context getContext() {
        return context;
    }

    public View getContentView() {
        if (contentView == null) {
            contentView = onCreateContentView();
        }
        return contentView;
    }

    /** The backing PopupWindow (null until the popup is first shown). */
    public PopupWindow getPopupWindow() {
        return window;
    }

    public BasePopupWindow setPopupGravity(int gravity) {
        this.popupGravity = gravity;
        if (contentView != null && contentView.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            ((FrameLayout.LayoutParams) contentView.getLayoutParams()).gravity = gravity;
            contentView.requestLayout();
        }
        return this;
    }

    public int getPopupGravity() {
        return popupGravity;
    }

    /** false: the back key neither dismisses the popup nor reaches the activity. */
    public BasePopupWindow setBackPressEnable(boolean enable) {
        this.backPressEnable = enable;
        return this;
    }

    public boolean isBackPressEnable() {
        return backPressEnable;
    }

    /** false: touches outside the content are swallowed instead of dismissing the popup. */
    public BasePopupWindow setAllowDismissWhenTouchOutside(boolean allow) {
        this.allowDismissWhenTouchOutside = allow;
        return this;
    }

    public boolean isAllowDismissWhenTouchOutside() {
        return allowDismissWhenTouchOutside;
    }

    /** Showing, or waiting for the activity window to attach before showing. */
    public boolean isShowing() {
        return pendingShow || (window != null && window.isShowing());
    }

    public void showPopupWindow() {
        showPopupWindow(null);
    }

    /** Shows over the window of {@code anchorView} (or of the popup's activity when null). */
    public void showPopupWindow(View anchorView) {
        if (window != null && window.isShowing()) return;
        final View anchor;
        if (anchorView != null) {
            anchor = anchorView.getRootView();
        } else {
            Activity activity = findActivity(context);
            if (activity == null) {
                throw new IllegalStateException("BasePopupWindow needs an Activity context to show");
            }
            if (activity.isFinishing() || activity.isDestroyed()) return;
            anchor = activity.getWindow().getDecorView();
        }
        if (anchor.getWindowToken() != null) {
            showOver(anchor);
            return;
        }
        // The activity window is not attached yet (e.g. shown from onCreate): show once it is.
        pendingShow = true;
        if (attachWaiter != null) anchor.removeOnAttachStateChangeListener(attachWaiter);
        attachWaiter = new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                attachWaiter = null;
                if (pendingShow) {
                    final View root = v;
                    v.post(new Runnable() {
                        @Override
                        public void run() {
                            if (pendingShow && root.getWindowToken() != null) showOver(root);
                        }
                    });
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        };
        anchor.addOnAttachStateChangeListener(attachWaiter);
    }

    public void dismiss() {
        pendingShow = false;
        if (window != null && window.isShowing()) {
            dismissRequested = true;
            try {
                window.dismiss();
            } finally {
                dismissRequested = false;
            }
        }
    }

    private void showOver(View anchor) {
        pendingShow = false;
        if (window == null) {
            View content = getContentView();
            container = new FrameLayout(context);
            container.setBackgroundColor(DIM_COLOR);
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams
                    ? (FrameLayout.LayoutParams) lp
                    : new FrameLayout.LayoutParams(
                            lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT,
                            lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT);
            if (flp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) flp.gravity = popupGravity;
            if (content.getParent() instanceof ViewGroup) ((ViewGroup) content.getParent()).removeView(content);
            container.addView(content, flp);
            container.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Rect r = new Rect();
                        contentView.getHitRect(r);
                        if (!r.contains((int) event.getX(), (int) event.getY()) && allowDismissWhenTouchOutside) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });
            window = new Window(container);
        }
        window.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
        // Closed with the activity window, so a finished activity leaves no popup behind.
        anchor.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                dismiss();
            }
        });
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }

    /** PopupWindow that only closes on the back key when back press is enabled. */
    private final class Window extends PopupWindow {
        Window(View root) {
            super(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            setBackgroundDrawable(new ColorDrawable(0));
            setOutsideTouchable(false);
        }

        @Override
        public void dismiss() {
            // Unrequested dismissals come from the back key (outside touches never reach here).
            if (!dismissRequested && !backPressEnable) return;
            super.dismiss();
        }
    }
}
