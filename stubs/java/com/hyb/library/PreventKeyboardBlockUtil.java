// Stand-in for PreventKeyboardBlock (not served by Maven Central): lifts a button by the height the soft keyboard covers.
package com.hyb.library;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class PreventKeyboardBlockUtil {
    private static PreventKeyboardBlockUtil instance;
    private final Activity activity;
    private final View root;
    private final ViewTreeObserver.OnGlobalLayoutListener listener = this::lift;
    private View btnView;
    private boolean registered;

    private PreventKeyboardBlockUtil(Activity activity) {
        this.activity = activity;
        root = activity.getWindow().getDecorView();
    }

    public static PreventKeyboardBlockUtil getInstance(Activity activity) {
        if (instance == null || instance.activity != activity) {
            instance = new PreventKeyboardBlockUtil(activity);
        }
        return instance;
    }

    public PreventKeyboardBlockUtil setBtnView(View btnView) {
        this.btnView = btnView;
        return this;
    }

    public void register() {
        if (!registered) {
            root.getViewTreeObserver().addOnGlobalLayoutListener(listener);
            registered = true;
        }
    }

    public void unRegister() {
        if (registered) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
            registered = false;
            btnView.setTranslationY(0);
        }
    }

    private void lift() {
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        btnView.getLocationOnScreen(location);
        int bottom = location[1] - (int) btnView.getTranslationY() + btnView.getHeight();
        btnView.setTranslationY(-Math.max(0, bottom - visible.bottom));
    }
}
