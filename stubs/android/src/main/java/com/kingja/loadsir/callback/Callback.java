// Stand-in for LoadSir Callback: one load state (error, empty, loading...) whose view is the layout
// returned by onCreateView().
package com.kingja.loadsir.callback;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class Callback {
    private View rootView;

    /** Layout id of this state's view. */
    protected abstract int onCreateView();

    /** The layout id this state shows. */
    public final int getLayoutId() {
        return onCreateView();
    }

    /** Inflates this state's view on first use and returns it afterwards. */
    public View getRootView(Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(onCreateView(), null, false);
            onViewCreate(context, rootView);
        }
        return rootView;
    }

    /** Hook called once the state's view is inflated. */
    protected void onViewCreate(Context context, View view) {
    }
}
