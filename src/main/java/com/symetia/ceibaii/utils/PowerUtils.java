/*
 * Logs a user in against server addresses read from a stored load-balancing config, then sets the
 * shared UserPower permissions and reports the outcome through event-bus posts and a
 * CallBackListener. getAuthenticationKey connects the message server when the server type allows
 * it, then asks ServerUtils for an auth key over one of two protocols, chosen by server version.
 * The matching after-login handler parses the JSON reply, stores the base URL and key, uploads a
 * login log and either fetches permissions or sets fixed ones. Every rejected or unparseable reply
 * goes through dealLoginFailed, which posts a DealLoginStatus with the server errorcode or -1.
 * Timestamped login and video-play logs are also built here and uploaded.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.biz.NetBizImpl;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.BalanceServer;
import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.entity.LoginUserEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.setting.utils.SettingUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <功能说明>权限工具类
 */

public class PowerUtils {


    private final static String TAG = PowerUtils.class.getSimpleName();

    /**
     * JSON field read both to decide whether login succeeded and to report why it failed.
     */
    private final static String ERROR_CODE = "errorcode";

    /**
     * A message-server IP equal to this is treated as unusable, so the address the user entered is
     * used instead.
     */
    private final static String UNAVAILABLE_IP = "0.0.0.0";

    /**
     * Operation types passed to uploadLoginLog; only LOGIN_FLAG is used inside this class.
     */
    public final static int LOGOUT_FLAG = 0;

    private final static int LOGIN_FLAG = 1;

    /**
     * Source value stamped on every video log entry.
     */
    private final static int SOURCE_PHONE = 3;
    
    /**
     * The old protocol signals success with errorcode 0, while the new one uses 200.
     */
    private final static int OLD_SERVER_SUCCESS = 0;

    /**
     * 新服务器错误码：登录成功
     */
    private static final int NEW_SERVER_SUCCESS = 200;

    private final ServerUtils mServerUtils = ServerUtils.getInstance();

    private final CeibaiiApp mCeibaiiApp = CeibaiiApp.getInstance();

    /**
     * Shared by both log uploads, giving timestamps with a four-digit year and 24-hour time.
     */
    private final SimpleDateFormat mDateFormat;

    public PowerUtils() {
        mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    }

    /**
     * @param userEntity 用户实体
     * @param listener   回调
     */
    public void getAuthenticationKey(LoginUserEntity userEntity, CallBackListener listener) {
        // A missing config means load-balancing setup failed: a -1 status is posted and the
        // listener is never called.
        BalanceServer balanceServer = SharedPreferencesUtil.getInstance().getBalanceServer();
        if (balanceServer == null) {
            /*初始化负载均衡失败*/
            eventBusPost(new MsgEvent.DealLoginStatus(-1));
            return;
        }
        // The message-server step runs before the key request on both protocol branches.
        loginMsgServer(userEntity, balanceServer);
        if (mServerUtils.isLater241()) {
            loginNewServer(listener, userEntity, balanceServer);
        } else {/*旧服务器*/
            loginOldServer(listener, userEntity, balanceServer);
        }
    }

    /**
     * 登录消息服务器
     *
     * @param userEntity    用户实体
     * @param balanceServer 负载均衡服务器实体
     */
    private void loginMsgServer(LoginUserEntity userEntity, BalanceServer balanceServer) {
        String serverIpAndDomain;
        // The balance config's own IP wins unless it equals UNAVAILABLE_IP, in which case the
        // user's entered address is used; the port always comes from the config.
        if (!UNAVAILABLE_IP.equals(balanceServer.msg.baseIp())) {
            serverIpAndDomain = balanceServer.msg.baseIp();
        } else {
            serverIpAndDomain = userEntity.getServerIpAndDomain();
        }
        // No message-server connection is made for CB3 servers or version 264.
        if (!ServerUtils.getInstance().isCb3Server() && !ServerUtils.getInstance().isVersion264()) {
            NetBizImpl.getInstance().connectMSGServer(serverIpAndDomain,
                    balanceServer.msg.basePort());
        }

    }

    /**
     * 登录旧服务器
     *
     * @param listener      回调
     * @param userEntity    用户实体
     * @param balanceServer 地址实体
     */
    private void loginOldServer(CallBackListener listener,
                                LoginUserEntity userEntity, BalanceServer balanceServer) {
        BalanceServer.AddrData addrData = balanceServer.addrData;

        // The callback keeps the address base URL so the key can be stored against it once the
        // reply arrives.
        mServerUtils.login(
                addrData.baseUrl() + "/key?",
                userEntity.getUserName(),
                userEntity.getPassword(),
                msg -> afterLoginByOldServer(msg, addrData.baseUrl(), listener));
    }

    /**
     * 登录新服务器
     *
     * @param listener      回调
     * @param userEntity    用户实体
     * @param balanceServer 地址实体
     */
    private void loginNewServer(CallBackListener listener,
                                LoginUserEntity userEntity, BalanceServer balanceServer) {
        BalanceServer.WebClient webClient = balanceServer.webclient;

        // The new protocol asks for the key at a versioned API path on the web-client address.
        String baseUrl = webClient.baseUrl() + "/api/v1/basic/key?";
        mServerUtils.login(
                baseUrl,
                userEntity.getUserName(),
                userEntity.getPassword(),
                msg -> afterLoginByNewServer(msg, webClient.baseUrl(), listener));
    }

    /**
     * 普通发布
     *
     * @param eventObject 发布的对象
     */
    private void eventBusPost(Object eventObject) {
        EventBusUtils.INSTANCE.eventBusPost(eventObject);
    }

    /**
     * 发布粘性事件
     *
     * @param eventObject event对象
     */
    private void eventBusPostSticky(Object eventObject) {
        EventBusUtils.INSTANCE.eventBusPostSticky(eventObject);
    }

    /**
     * 登录之后的处理方法
     *
     * @param msg     获取Key返回的消息
     * @param baseUrl 服务器地址
     */
    private void afterLoginByNewServer(HttpMsg msg, String baseUrl, CallBackListener listener) {
        LogUtils.INSTANCE.d("login", "login new server");
        String str = msg.getMsg();
        try {
            // A what of 0 means the request completed; any other value is treated as a failed
            // login using the raw response text.
            if (msg.getWhat() == 0) {
                JSONObject jsonObject = new JSONObject(str);
                // Both fields must be present before errorcode is trusted; a reply missing either
                // is reported through dealLoginFailed.
                if (!jsonObject.has("data") || !jsonObject.has(ERROR_CODE)) {
                    dealLoginFailed(str);
                    return;
                }
                /*先检查错误码*/
                int errorCode = jsonObject.getInt(ERROR_CODE);
                if (NEW_SERVER_SUCCESS != errorCode) {
                    dealLoginFailed(str);
                    return;
                }

                JSONObject data = jsonObject.getJSONObject("data");
                // A missing or empty key is a failure even when errorcode is 200.
                if (!data.has("key") || StringUtil.INSTANCE.isEmpty(data.getString("key"))) {
                    dealLoginFailed(str);
                    return;
                }
                // Base URL and key are stored before the two-factor check, so the second-factor
                // step can call the server with them.
                HttpApi.Companion.setBaseUrl(baseUrl);
                mServerUtils.setWebUrlKeyOnce(baseUrl, data.getString("key"));
                if (data.has("userId")) {
                    mServerUtils.setUserId(data.getInt("userId"));
                }
                // 需要双重认证: 验证码通过后再上传日志、获取权限 (uploadLoginLogAndGetPower)
                if (data.optInt("twoFactor") == 1) {
                    listener.onTwoFactor();
                    return;
                }
                uploadLoginLog(LOGIN_FLAG);

                // The permission request is asynchronous, so onSuccess fires before UserPower is
                // filled; subscribers get the sticky PowerOption once it is.
                getCenterAllPower();
                listener.onSuccess();
            } else {
                dealLoginFailed(str);
            }

        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterLoginByNewServer err = " + e.getMessage());
            dealLoginFailed(str);
        }
        // 返回内容含认证key，不写入日志
        LogUtils.INSTANCE.d(TAG, "login response what = " + msg.getWhat());

    }

    /**
     * 登录之后的处理方法
     *
     * @param msg     获取Key返回的消息
     * @param baseUrl 服务器地址
     * @param listener 回调
     */
    private void afterLoginByOldServer(HttpMsg msg, String baseUrl, CallBackListener listener) {
        LogUtils.INSTANCE.d("login", "login old server");
        String str = msg.getMsg();

        try {
            if (msg.getWhat() == 0) {
                JSONObject jsonObject = new JSONObject(str);
                if (!jsonObject.has("data") || !jsonObject.has(ERROR_CODE)) {
                    dealLoginFailed(str);
                    return;
                }
                /*先检查错误码*/
                int errorCode = jsonObject.getInt(ERROR_CODE);
                if (OLD_SERVER_SUCCESS != errorCode) {
                    dealLoginFailed(str);
                    return;
                }

                // On this protocol the data field itself holds the key string.
                mServerUtils.setWebUrlKeyOnce(baseUrl, jsonObject.getString("data"));
                uploadLoginLog(LOGIN_FLAG);

                /*旧服务器直接设权限*/
                final UserPower mUserPower = UserPower.getInstance();
                // 默认打开报警
                mUserPower.setCheckAlarm(true);
                //没有数据中心
                mUserPower.setHasDataCenter(false);
                //更新权限
                eventBusPost(new MsgEvent.PowerOption());
                // Unlike the new-server path, a null listener is tolerated here.
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                dealLoginFailed(str);
            }

        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "afterLoginByOldServer err = " + e.getMessage());
            // The response text is not passed on here, so the status posted cannot carry the
            // server's errorcode.
            dealLoginFailed("");
        }
        // 返回内容含认证key，不写入日志
        LogUtils.INSTANCE.d(TAG, "login response what = " + msg.getWhat());

    }


    /**
     * 处理登录失败情况
     * @param str 返回结果
     */
    private void dealLoginFailed(String str) {
        // For a reply like {"errorcode": 5}, status 5 is posted; when errorcode is missing or the
        // text is not JSON, -1 is posted.
        try {
            JSONObject jsonObject = new JSONObject(str);
            if (!jsonObject.has(ERROR_CODE)) {
                eventBusPost(new MsgEvent.DealLoginStatus(-1));
                return;
            }
            int errorcode = jsonObject.getInt(ERROR_CODE);
            eventBusPost(new MsgEvent.DealLoginStatus(errorcode));
        } catch (JSONException e) {
            eventBusPost(new MsgEvent.DealLoginStatus(-1));
            LogUtils.INSTANCE.e(TAG, "dealLoginFailed err = " + e.getLocalizedMessage());
        }

    }

    /**
     * 获取所有权限
     */
    private void getCenterAllPower() {
        // A failed request or a reply without data is only logged: no event is posted and
        // UserPower keeps its earlier values.
        mServerUtils.searchUserPower(msg -> {
            String str = msg.getMsg();
            LogUtils.INSTANCE.d(TAG, str);
            if (msg.getWhat() != 0) {
                LogUtils.INSTANCE.d(TAG, "getCenterAllPower failed");
                return;
            }
            try {
                JSONObject object = new JSONObject(str);
                if (!object.has("data")) {
                    LogUtils.INSTANCE.d(TAG, "getCenterAllPower has no data");
                    return;
                }

                jsonArray2UserPower(object.getJSONArray("data"));

            } catch (JSONException e) {
                LogUtils.INSTANCE.e(TAG, "getCenterAllPower = " + e.getMessage());
            }
        });
    }


    /**
     * 用户权限赋值
     *
     * @param jsonArray 权限字符数组
     */
    private void jsonArray2UserPower(JSONArray jsonArray) throws JSONException {
        LogUtils.INSTANCE.d("jsonArray2UserPower", "jsonArray = " + jsonArray);
        boolean value;
        UserPower mUserPower = UserPower.getInstance();
        // Each entry is {"k": key, "v": int}, where only v == 1 grants the power; e.g.
        // {"k":"306","v":2} sets checkAlarm to false. Keys not listed are logged and skipped, and
        // powers absent from the array keep their old values. A missing k or v throws, which
        // leaves the entries before it applied and skips the sticky post.
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String key = jsonObject.getString("k");
            value = jsonObject.getInt("v") == 1;
            switch (key) {
                case "303":
                    mUserPower.setRealTimeVideo(value);
                    break;
                case "303-2":
                    mUserPower.setMainSubStreamSwitch(value);
                    break;
                case "314":
                    mUserPower.setCapturePicture(value);
                    break;
                case "306":
                    mUserPower.setCheckAlarm(value);
                    break;
                case "306-1":
                    mUserPower.setHandleAlarm(value);
                    break;
                case "301-10":
                    mUserPower.setSendMsg(value);
                    break;
                case "G":
                    mUserPower.setCheckEvidenceCenter(value);
                    break;
                case "312":
                    mUserPower.setEvidencePlayBack(value);
                    break;
                case "301-4":
                    mUserPower.setTalk(value);
                    break;
                case "308":
                    mUserPower.setDevicePlay(value);
                    break;
                case "309":
                    mUserPower.setServerPlay(value);
                    break;
                case "302-1":
                    mUserPower.setAutoClose(value);
                    break;
                case "I":
                    mUserPower.setHasDataCenter(value);
                    break;
                case "K":
                    mUserPower.setCloseMosaic(value);
                    break;
                default:
                    LogUtils.INSTANCE.d("jsonArray2UserPower", "default key == " + key);
                    break;
            }
        }

        // On CB3 servers, alarm viewing follows alarm handling. This runs after the loop, so the
        // order of the two entries in the array does not matter.
        if (ServerUtils.getInstance().isCb3Server()) {
            mUserPower.setCheckAlarm(mUserPower.isHandleAlarm());
        }

        // Sticky, so subscribers that register after the reply still receive the latest
        // permissions.
        eventBusPostSticky(new MsgEvent.PowerOption());
    }

    /**
     * 上传登录日志
     */
    public void uploadLoginLog(int operationType) {
        LogUtils.INSTANCE.d(TAG, "UploadLoginLog = " + operationType);
        String time = mDateFormat.format(new Date());
        String appVersionStr = SettingUtils.INSTANCE.getAppVersionStr();
        // The device's local IP, app version and current time go with each login or logout record.
        mServerUtils.uploadLoginLog(NetWorkUtils.getLocalIpAddress(mCeibaiiApp), operationType, appVersionStr, time);

    }

    /**
     * 上传视频播放或停止播放日志
     *
     * @param isPlay      是否正在播放
     * @param channelList 开启或停止播放的通道索引列表
     * @param terid       设备终端id
     */
    public void uploadVideoLog(boolean isPlay, List<Integer> channelList, String terid) {
        // A single timestamp is shared by every entry of one call.
        String time = mDateFormat.format(new Date());
        List<DataEntity> dataList = new CopyOnWriteArrayList<>();
        LogUtils.INSTANCE.d(TAG, "channelList size = " + channelList.size());

        for (Integer channelIndex : channelList) {
            // Null channel indexes are skipped rather than failing the whole upload.
            if (channelIndex == null) {
                continue;
            }
            DataEntity dataEntity = new DataEntity();
            dataEntity.setTerid(terid);
            dataEntity.setTime(time);
            dataEntity.setType("201-0");
            dataEntity.setSource(SOURCE_PHONE);

            // Channel indexes are zero-based but shown one-based: index 2 appears as channel 3
            // after the localized open or close text.
            dataEntity.setMsg(String.format(Locale.getDefault(), "%s - %s : %d",
                    mCeibaiiApp.getResources()
                            .getString(isPlay ? R.string.log_video_open : R.string.log_video_close),
                    mCeibaiiApp.getResources()
                            .getString(R.string.log_video_channel),
                    channelIndex + 1)
            );

            dataList.add(dataEntity);
        }

        // The upload is made even when the list is empty, e.g. for an empty channelList.
        mServerUtils.uploadVideoLog(dataList);
    }

    /**
     * 双重认证通过后: 上传登录日志并获取权限
     */
    public void uploadLoginLogAndGetPower() {
        // The steps the new-server handler skipped when two-factor authentication was required,
        // run once the code is accepted.
        uploadLoginLog(LOGIN_FLAG);
        getCenterAllPower();
    }

    /**
     * Receives login results: onSuccess after the key is stored, onTwoFactor when the server asks
     * for a second factor. Failures arrive as DealLoginStatus events instead.
     */
    public interface CallBackListener {

        void onSuccess();

        /** 服务器要求双重认证 */
        void onTwoFactor();

    }


}
