package com.symetia.ceibaii.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具: shows on the main thread whatever thread calls it (network callbacks call it too).
 */
public class ToastUtils {
    private static final ToastUtils instance = new ToastUtils();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static ToastUtils getInstance() {
        return instance;
    }

    public void showToast(Context context, String msg) {
        Context appContext = context.getApplicationContext();
        mHandler.post(() -> Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show());
    }
}
