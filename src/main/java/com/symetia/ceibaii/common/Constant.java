/*
 * Holds app-wide state as public static fields, plus fixed codes and keys that other classes read.
 * The mutable fields have no locking, and those without initializers stay null or zero until other
 * code assigns them. nodeStateMap is the exception: it is a concurrent map. BalanceServer reads
 * loginUserEntity directly when it builds a server URL, so that field must be set first. The int
 * codes fall into groups: languages numbered 0 to 16, screen options 1 to 4, permission request
 * codes 1 and 2, and protocol codes 0 and 1.
 */
package com.symetia.ceibaii.common;

import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Constant {
    public static boolean isIpV6Ip;
    public static boolean isUseHttp = true;
    public static int focusChannel;
    /**
     * No map is created here, so this stays null until some code assigns one, and any get or put
     * before that throws NullPointerException.
     */
    public static Map<Integer, Boolean> isOpenStreamTag; //表示是否正在打开主码流，true为正在打开主码流
    public static int playbackItem;
    public static int sSurfacePortraitHeight;
    public static int sBottomHeight;
    public static VideoFrameType mVideoFrameType = VideoFrameType.GROUP;
    public static boolean isSearching = false;
    public static LoginUserEntity loginUserEntity;
    public static RMGPSData currentRmgpsData;
    /**
     * Starts at 1, which equals OPTIONS_REALTIMESTATUS, so the first option is selected until
     * something changes it.
     */
    public static int currentItemOptions = 1;
    public static final String CONNECTED_CARINFO = "ConnectedCarInfoEntity";
    public static final String VIDEO_SIZE = "VIDEO_SIZE";
    public static final int LANGUAGE_ZH = 0;
    public static final int LANGUAGE_EN = 1;
    public static final int LANGUAGE_KO = 2;
    public static final int LANGUAGE_IT = 3;
    public static final int LANGUAGE_DE = 4;
    public static final int LANGUAGE_TA = 5;
    public static final int LANGUAGE_TEQ = 6;
    public static final int LANGUAGE_PT = 7;
    public static final int LANGUAGE_ES = 8;
    public static final int LANGUAGE_LMNY = 9;
    public static final int LANGUAGE_XL = 10;
    public static final int LANGUAGE_FR = 11;
    public static final int LANGUAGE_RU = 12;
    public static final int LANGUAGE_NL = 13;
    public static final int LANGUAGE_XBLW = 14;
    public static final int LANGUAGE_ZHF = 15;
    public static final int LANGUAGE_PL = 16;
    public static final int OPTIONS_REALTIMESTATUS = 1;
    public static final int OPTIONS_REALBACKLIST = 2;
    public static final int OPTIONS_DATACENTER = 3;
    public static final int OPTIONS_SETTING = 4;
    public static final int PERMISSONS_REQUEST_RECORD_AUDIO = 1;
    public static final int PERMISSONS_REQUEST_STORAGE = 2;
    public static boolean isNeedPlayBackTips = true;
    public static String deviceId2PlayVideo;
    public static boolean isFirstOpenWebView = true;
    public static boolean isGreaterThan2000;
    public static boolean isClickVideo = true;
    /**
     * Evaluated once, when the class is first initialized, from the login settings in
     * VersionHolder. Later changes to those settings do not reach this field unless it is
     * reassigned.
     */
    public static boolean isThisBaiduMap = VersionHolder.INSTANCE.getLogin().showBaiduMap();
    public static final String EVIDENCE_DETAIL = "EvidenceDetail";
    public static boolean isShowCheckbox = true;
    public static boolean isEnlargeMap = false;
    public static final String ADMIN_USER = "admin";
    public static List<RMGPSPoint> rmgpsPointList;
    public static final String START_SERVER_ACTION =
            "com.symetia.ceibaii.CEIBAII_SERVICE";
    public static final int PLAYBACK_MOVE_PERIOD = 5;

    /**
     * Multiply kilometres by this to get miles: 100 km × 0.621 = 62.1 miles.
     */
    public static final double KM2PM_CONVERSION_FACTOR = 0.621;

    /**
     * Compared with the usesecure field of BalanceServer's server entries, where 1 selects the
     * secure IP and port and the https scheme.
     */
    public static final int USE_HTTP = 0;
    public static final int USE_HTTPS = 1;

    /**
     * The reference is final, so this is the one shared map. ConcurrentHashMap lets several
     * threads read and write it without outside locking, and it rejects null keys and values with
     * NullPointerException.
     */
    public static final Map<String, Node> nodeStateMap = new ConcurrentHashMap<>();
}
