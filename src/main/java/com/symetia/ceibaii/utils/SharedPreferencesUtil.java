/*
 * Keeps the app's settings and login history in one private SharedPreferences file, reached
 * through a single process-wide instance. initSharedPreference builds that instance from the
 * application context, and getInstance returns null until it has run. Simple values are stored as
 * they are, while the balance server and the login record lists are stored as Gson JSON strings
 * and parsed again on each read. Every write uses apply, so it is committed asynchronously.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.version.VersionHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 配置保存: the app's settings, in one SharedPreferences file. initSharedPreference must run
 * (CeibaiiApp.onCreate) before getInstance.
 */
public class SharedPreferencesUtil {
    private static final String NAME = "ceibaii_config";
    private static final String PUSH_TOKEN = "push_token";
    private static final String BALANCE_SERVER = "balance_server";
    private static final String LOGIN_AUTO = "login_auto";
    private static final String VIDEO_SCALE = "video_scale";
    private static final String PREVIEW_CLOSE_VIDEO_TIME = "preview_close_video_time";
    /** 登录记录: 服务器地址 (ip:port) 和用户名, newest first */
    public static final String SERVER_RECORDS = "server_records";
    /**
     * Key for the user name list; both record keys are public because callers pass them as name to
     * getLoginRecords and addLoginRecord.
     */
    public static final String USER_RECORDS = "user_records";
    private final Gson mGson = new Gson();
    /**
     * Null until initSharedPreference runs; calling it again replaces the instance.
     */
    private static SharedPreferencesUtil instance;
    private final SharedPreferences mPreferences;

    private SharedPreferencesUtil(Context context) {
        mPreferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void initSharedPreference(Context context) {
        // The application context keeps the instance from holding on to an activity.
        instance = new SharedPreferencesUtil(context.getApplicationContext());
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public void setPushToken(String token) {
        mPreferences.edit().putString(PUSH_TOKEN, token).apply();
    }

    /**
     * @return 多方服务器地址, null before the first login
     */
    public BalanceServer getBalanceServer() {
        // With no saved value, getString returns null, and Gson's fromJson returns null for a null
        // string.
        return mGson.fromJson(mPreferences.getString(BALANCE_SERVER, null), BalanceServer.class);
    }

    public void putBalanceServer(BalanceServer balanceServer) {
        mPreferences.edit().putString(BALANCE_SERVER, mGson.toJson(balanceServer)).apply();
    }

    public void loginAuto(boolean auto) {
        mPreferences.edit().putBoolean(LOGIN_AUTO, auto).apply();
    }

    public List<String> getLoginRecords(String name) {
        // The anonymous TypeToken carries the List<String> element type that Gson needs to parse
        // the array.
        List<String> records = mGson.fromJson(mPreferences.getString(name, null), new TypeToken<List<String>>() {
        }.getType());
        // A missing key parses to null, so callers get an empty list they can add to instead of
        // null.
        return records == null ? new ArrayList<>() : records;
    }

    /**
     * Puts the record first, dropping an earlier copy of it.
     */
    public void addLoginRecord(String name, String record) {
        List<String> records = getLoginRecords(name);
        // remove drops the first equal entry, so adding "b" to ["a","b"] gives ["b","a"] rather
        // than a duplicate.
        records.remove(record);
        records.add(0, record);
        mPreferences.edit().putString(name, mGson.toJson(records)).apply();
    }

    /**
     * @return 速度单位: 1 mph, 0 km/h; until one is saved, the version's unit
     */
    public int getSpeedUnit() {
        // The default is read from the version flags on every call, so it follows the build until
        // a unit is saved under this key.
        return mPreferences.getInt("speed_unit", VersionHolder.INSTANCE.getSetup().showSpeedUnitOfMph() ? 1 : 0);
    }

    /**
     * @return 视频画面比例: 0 铺满, 1 16:9, 2 4:3, 3 原始比例
     */
    public int getVideoScale() {
        return mPreferences.getInt(VIDEO_SCALE, 0);
    }

    public void setVideoScale(int scale) {
        mPreferences.edit().putInt(VIDEO_SCALE, scale).apply();
    }

    /**
     * @return 预览无操作多少分钟后自动关闭视频, 0 为不关闭
     */
    public int getPreviewCloseVideoTime() {
        return mPreferences.getInt(PREVIEW_CLOSE_VIDEO_TIME, 0);
    }
}
