package com.elroza;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Puts a view made by the subclass over the game on the UI thread and takes it away when Unity destroys it.
 */
public abstract class BaseNativeViewBridge {
    protected Activity activity;
    protected View targetView;

    public BaseNativeViewBridge(Activity activity) {
        this.activity = activity;
    }

    protected void init() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onCreateView();
            }
        });
    }

    protected abstract void onCreateView();

    public void destroyByUnity() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (targetView != null && targetView.getParent() != null) {
                    ((ViewGroup) targetView.getParent()).removeView(targetView);
                }
                targetView = null;
            }
        });
    }
}
