// Stand-in for recycler-view-divider 3.x BaseDividerItemDecoration: an ItemDecoration that can be
// attached to and detached from a RecyclerView.
package com.fondesa.recyclerviewdivider;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseDividerItemDecoration extends RecyclerView.ItemDecoration {

    /** Adds this decoration to the RecyclerView (once: an earlier add of it is replaced). */
    public void addTo(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
        recyclerView.addItemDecoration(this);
    }

    public void removeFrom(RecyclerView recyclerView) {
        recyclerView.removeItemDecoration(this);
    }
}
