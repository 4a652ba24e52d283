package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置保存: the app's settings, in one SharedPreferences file. initSharedPreference must run
 * (CeibaiiApp.onCreate) before getInstance.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "ceibaii_config";
    private static final String PUSH_TOKEN = "push_token";
    private static SharedPreferencesUtil instance;
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        instance = new SharedPreferencesUtil(context.getApplicationContext());
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public void setPushToken(String token) {
        mPreferences.edit().putString(PUSH_TOKEN, token).apply();
    }
}
