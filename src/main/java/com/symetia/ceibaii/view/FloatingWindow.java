/*
 * Adds a given view as a translucent panel window pinned to the top-end corner, through the window
 * manager of that view's context.
 */
package com.symetia.ceibaii.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

/**
 * 浮在界面右上角的小窗 (不取焦点), 用所给 view 的界面窗口
 */
public class FloatingWindow {
    private final View mView;
    private final WindowManager mWindowManager;
    private final WindowManager.LayoutParams mParams;

    public FloatingWindow(View view, int width, int height) {
        mView = view;
        mWindowManager = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        mParams = new WindowManager.LayoutParams(width, height, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.END;
    }

    public void show() {
        // Attachment is checked, so repeated show or close calls neither add the view twice nor
        // remove one that is not attached.
        if (!mView.isAttachedToWindow()) {
            mWindowManager.addView(mView, mParams);
        }
    }

    public void close() {
        if (mView.isAttachedToWindow()) {
            mWindowManager.removeView(mView);
        }
    }
}
