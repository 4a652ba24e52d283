// Stand-in for the Baidu map SDK (which cannot run here); keeps only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;

public final class SDKInitializer {
    /** Recorded on initialize; the stand-in needs nothing else to start. */
    private static Context appContext;

    private SDKInitializer() {}

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
