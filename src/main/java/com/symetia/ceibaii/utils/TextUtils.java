/*
 * Utility methods for a map and camera screen. They delete or publish a captured image file,
 * choose a map-marker drawable from alarm and online-status maps, format decimals, build a channel
 * bitmask and turn the device locale into language codes. Every method is static and keeps no
 * state, so they can be called in any order.
 */
package com.symetia.ceibaii.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Log;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.Constant;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

public class TextUtils {
    private static final String TAG = TextUtils.class.getSimpleName();
    private static final String CHINESE_LANGUAGE_CODE = "zh";
    /**
     * When isRefresh is false, the file is deleted and the result is only logged, and any
     * exception is caught and logged. When it is true, a media-scanner broadcast is sent with the
     * file's URI so the system gallery indexes the image.
     */
    public static void saveCaptureImage(Context context, String filePath, boolean isRefresh) {
        if (!isRefresh) {
            try {
                File file = new File(filePath);
                boolean isDelete = file.delete();
                LogUtils.INSTANCE.d(TAG, "isDelete is " + isDelete);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage());
            }
        } else {
            // 把文件插入到系统图库
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            File file = new File(filePath);
            Uri uri = Uri.fromFile(file);
            intent.setData(uri);
            context.sendBroadcast(intent);
        }
    }

    /**
     * An alarm entry for the device wins over its online status. With no alarm, a status that is
     * missing or 0 gives the offline marker, and any other value, such as 1 or 2, gives the online
     * marker.
     */
    public static int getMarkOuterId(Map<String, OSIAlarmInfo> alarmInfoMap, String deviceId, Map<String, Integer> deviceOnlineMap) {
        if (alarmInfoMap.containsKey(deviceId)) {
            return R.drawable.maker_outer_alarm;
        } else {
            Integer status = deviceOnlineMap.get(deviceId);
            if (status != null && status != 0) {
                return R.drawable.maker_outer_online;
            }
            return R.drawable.maker_outer_offline;
        }
    }

    /**
     * "#0.00" keeps at least one integer digit and exactly two decimals, so 0.5 gives "0.50" and
     * 3.14159 gives "3.14". DecimalFormat rounds HALF_EVEN and uses the default locale's decimal
     * separator.
     */
    public static String retainTwoDecimal(double x) {
        return new DecimalFormat("#0.00").format(x);
    }

    public static String retainFiveDecimal(double x) {
        return new DecimalFormat("#0.00000").format(x);
    }

    /**
     * Sets the lowest channelNum bits. For channelNum 3 this is 1 + 2 + 4 = 7, binary 111. A zero
     * or negative count skips the loop and gives 0.
     */
    public static Long channels2Bits(int channelNum) {
        long value = 0L;
        for (int i = 0; i < channelNum; i++) {
            value += 1L << i;
        }
        return Long.valueOf(value);
    }

    /**
     * Reads the language from the context's resource configuration, not from Locale.getDefault()
     * as the two methods below do.
     */
    public static boolean isChinese(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        String language = configuration.locale.getLanguage();
        if (CHINESE_LANGUAGE_CODE.equals(language)) {
            return true;
        }
        return false;
    }

    /**
     * Any language not listed here falls back to the English constant.
     */
    public static int getLanguageType() {
        int languageType;
        switch (Locale.getDefault().getLanguage()) {
            case "zh":
                languageType = Constant.LANGUAGE_ZH;
                break;
            case "en":
                languageType = Constant.LANGUAGE_EN;
                break;
            case "de":
                languageType = Constant.LANGUAGE_DE;
                break;
            case "ru":
                languageType = Constant.LANGUAGE_RU;
                break;
            case "fr":
                languageType = Constant.LANGUAGE_FR;
                break;
            case "pt":
                languageType = Constant.LANGUAGE_PT;
                break;
            case "es":
                languageType = Constant.LANGUAGE_ES;
                break;
            case "it":
                languageType = Constant.LANGUAGE_IT;
                break;
            case "pl":
                languageType = Constant.LANGUAGE_PL;
                break;
            case "nl":
                languageType = Constant.LANGUAGE_NL;
                break;
            default:
                languageType = Constant.LANGUAGE_EN;
                break;
        }
        return languageType;
    }

    /**
     * Listed languages get a fixed region whatever the device's country, so Portuguese is always
     * "pt-BR". Other languages join language and country, e.g. "ko" and "KR" give "ko-KR", and an
     * empty country leaves a trailing hyphen.
     */
    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        switch (language) {
            case "zh":
                return "zh-CN";
            case "en":
                return "en-US";
            case "ja":
                return "ja-JP";
            case "de":
                return "de-DE";
            case "fr":
                return "fr-FR";
            case "es":
                return "es-ES";
            case "it":
                return "it-IT";
            case "pl":
                return "pl-PL";
            case "pt":
                return "pt-BR";
            case "nl":
                return "nl-NL";
            case "ru":
                return "ru-RU";
            default:
                return language + "-" + country;
        }
    }
}
