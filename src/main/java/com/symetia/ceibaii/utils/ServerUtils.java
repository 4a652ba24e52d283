/*
 * A singleton HTTP client builds GET and POST requests for the platform's web, alarm and
 * balance-server endpoints, sends them asynchronously through one shared OkHttp client, and hands
 * each result to an OnHttpListener as an HttpMsg. Most endpoint methods read shared session state:
 * base URL, session key, alarm URL, user id and server version number. So setWebUrlKeyOnce,
 * setAlarmUrl, setUserId and setVersionType must run before the calls that depend on them. Each
 * endpoint picks a path, often by version, and either builds a query string or a parameter map
 * that postRequest serializes to JSON. getCall tracks the in-flight Call in callList until its
 * callback fires, and cancelHttpHandler cancels whatever is still outstanding.
 */
package com.symetia.ceibaii.utils;

import com.symetia.ceibaii.entity.DataEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.glide.SSLSocketClient;
import com.symetia.ceibaii.map.entity.SystemConfig;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerUtils {
    private static final String TAG = ServerUtils.class.getSimpleName();
    /**
     * Eager singleton built when the class loads, so the constructor runs once and every request
     * shares one OkHttpClient with its connection pool and timeouts.
     */
    private static final ServerUtils instance = new ServerUtils();
    /**
     * Sent as the string "3" in the source field of the login log.
     */
    private static final int SOURCE_PHONE = 3;      // 移动平台
    /**
     * Page size for alarm queries, sent as limit or count.
     */
    private static final int SEARCH_ALARMINFO_COUNT = 30;               //报警一次获取个数
    /**
     * Page size for evidence queries, sent as pageSize or count.
     */
    private static final int SEARCH_EVIDENCE_COUNT = 10;                //电子证据一次获取个数
    /**
     * 360 * 24 * 3600 = 31,104,000 seconds, passed to DateUtils.second2Date as the offset that
     * turns an end time into the start of the evidence search window.
     */
    private static final int SEARCH_EVIDENCE_TIME = 360 * 24 * 3600;    //360天
    /**
     * Until setVersionType is called, the value 241 makes isLater241 false, so the group, device
     * and log endpoints use their legacy paths such as /center/group.
     */
    private int mVersionType = 241;
    /**
     * Sent as the _userId header in the newer API calls; it stays 0 if setUserId is never called.
     */
    private int mUserId;
    public String getKey() {
        return key;
    }

    //https
    private final OkHttpClient mOkHttpClient;
    //获取webUrl一次，或者重新登陆重新获取
    private String key, webUrl, alarmUrl;
    /**
     * A copy-on-write list, because OkHttp callback threads remove entries while cancelHttpHandler
     * may be iterating; iteration walks a snapshot and never throws
     * ConcurrentModificationException.
     */
    private final List<Call> callList = new CopyOnWriteArrayList<>();
    /**
     * Both map keys stay empty until getMapKey's request succeeds.
     */
    private String googleMapKey = "";
    private String baiduMapKey = "";

    public static ServerUtils getInstance() {
        return instance;
    }

    private ServerUtils() {
        // Uses the first entry of the trust-manager array together with the matching socket
        // factory and hostname verifier, with 45-second connect, read and write timeouts.
        X509TrustManager xtm = (X509TrustManager) SSLSocketClient.getTrustManager()[0];
        mOkHttpClient = new OkHttpClient().newBuilder().sslSocketFactory(SSLSocketClient.getSSLSocketFactory(), xtm)
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier()).connectTimeout(45, TimeUnit.SECONDS)
                .readTimeout(45, TimeUnit.SECONDS).writeTimeout(45, TimeUnit.SECONDS).build();
    }

    public void setVersionType(int versionType) {
        mVersionType = versionType;
    }

    /**
     * Inclusive threshold: 321 and 310 return true, 264 returns false.
     */
    public boolean isCb3Server() {
        return mVersionType >= 310;
    }

    /**
     * Strictly greater: 241 returns false and 251 returns true; the inline checks mVersionType >
     * 241 in this class use the same rule.
     */
    public boolean isLater241() {
        return mVersionType > 241;
    }

    /**
     * Inclusive threshold, so 262 and 264 both qualify.
     */
    public boolean isLater262() {
        return mVersionType >= 262;
    }

    /**
     * The isVersion checks are exact matches, unlike the threshold checks above.
     */
    public boolean isVersion321() {
        return mVersionType == 321;
    }

    public boolean isVersion251() {
        return mVersionType == 251;
    }

    public boolean isVersion264() {
        return mVersionType == 264;
    }

    /**
     * Package-private; it replaces the base URL and key in one call and does no validation, so
     * passing null leaves later requests without a base or key.
     */
    void setWebUrlKeyOnce(String webUrl, String key) {
        this.webUrl = webUrl;
        this.key = key;
    }

    public void setUserId(int userId) {
        this.mUserId = userId;
    }

    public void setAlarmUrl(String alarmUrl) {
        this.alarmUrl = alarmUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    /**
     * 这个函数用于验证云调,适用于所有的请求
     *
     * @return ip：port
     */
    public String getDataCenterIpPort() {
        String url = "";
        // For servers at version 310 or above, the address comes from the cached balance server in
        // SharedPreferencesUtil; otherwise it is webUrl as stored, which is null before
        // setWebUrlKeyOnce runs.
        if (isCb3Server()) {
            url = SharedPreferencesUtil.getInstance().getBalanceServer().web.baseUrl();
        } else {
            url = webUrl;
        }
        return url;
    }

    /**
     * 集团服获取图片路径
     *
     * @param picUrl onesdk返回的图片url
     * @return 生成地址
     */
    public String getPicAccessPath(String picUrl) {
        return String.format("%skey=%s&dir=%s", webUrl + "/api/v1/basic/mediafile/view?", UrlUtils.INSTANCE.getKeyUrlEncodeString(key), picUrl);
    }

    /**
     * Retention is SOURCE, so the annotation exists only in source code; its string constants are
     * the values passed as storageType to searchAllCalendarFromCb3.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface StorageType {
        public static final String MASTER = "MASTER";
        public static final String BACKUP = "BACKUP";
        public static final String CENTER = "CENTER";
        public static final String ALL = "ALL";
    }

    /**
     * getCall invokes this from OkHttp's background callback thread, not the Android main thread,
     * so UI work in an implementation has to be posted back to the main thread.
     */
    public interface OnHttpListener {
        void onHttpResponse(HttpMsg msg);
    }


    /**
     * 获取master-server
     */
    public void getBalanceServerByHttp(String ipStr, String webStr, OnHttpListener listener) {
        String url = String.format("%s%s:%s%s", "http://", ipStr, webStr, "/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2");
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + url);
        getCall(getRequest(url, null), listener);
    }

    /**
     * Identical to the HTTP variant except for the scheme; the TLS handshake uses the socket
     * factory and hostname verifier set in the constructor.
     */
    public void getBalanceServerByHttps(String ipStr, String webStr, OnHttpListener listener) {
        String url = String.format("%s%s:%s%s", "https://", ipStr, webStr, "/serversforclient/BalanceServer.ashx?did=bbb&random=1251&type=1&ver=2");
        LogUtils.INSTANCE.d("getBalanceServer", " getBalanceServer url = " + url);
        getCall(getRequest(url, null), listener);
    }

    public void loadBalance(String ip, String devId, String videoType, OnHttpListener listener) {
        StringBuilder url = new StringBuilder();
        url.append(String.format("%s%sdevid=%s&protocoltype=N9M&service=media", ip, "/api/v1/loadbalance?", devId));
        // videoType is appended only when it is not empty; otherwise the query ends at
        // service=media.
        if (StringUtil.INSTANCE.isNotEmpty(videoType)) {
            url.append("&videoType=");
            url.append(videoType);
        }
        getCall(getRequest(url.toString(), null), listener);
    }

    public void login(String ip, String userName, String password, OnHttpListener listener) {
        // The password is URL-encoded first, and when the login version requires MD5 the hash is
        // taken over that encoded text, not the raw password.
        String passwordParam = UrlUtils.INSTANCE.getURLEncoderString(password);
        if (VersionHolder.INSTANCE.getLogin().pwdUseMd5()) {
            passwordParam = StringUtil.INSTANCE.stringToMD5(passwordParam);
        }
        // ip must already end in the login path and "?", because "username=" is appended directly
        // to it.
        String url = String.format("%susername=%s&password=%s", ip, UrlUtils.INSTANCE.getURLEncoderString(userName), passwordParam);
        // Logs the same URL with the password replaced by ***, so the credential never reaches the
        // log.
        LogUtils.INSTANCE.d(TAG, " login url = " + String.format("%susername=%s&password=***", ip, UrlUtils.INSTANCE.getURLEncoderString(userName)));

        getCall(getRequest(url, null), listener);
    }

    /**
     * 查询车辆分组
     */
    void getVehicleGroup(OnHttpListener listener) {
        StringBuilder url = new StringBuilder();
        url.append(webUrl);
        // At version 241 this builds webUrl + "/center/group?key=<key>"; above 241 it uses
        // /api/v1/basic/groups.
        if (mVersionType > 241) {
            url.append("/api/v1/basic/groups?");
        } else {
            url.append("/center/group?");
        }
        url.append("key=");
        url.append(key);
        LogUtils.INSTANCE.d(TAG, " getVehicleTree url = " + url.toString());

        getCall(getRequest(url.toString(), null), listener);
    }

    /**
     * 获取所有车辆信息
     */
    void getCarList(OnHttpListener listener) {
        StringBuilder url = new StringBuilder();
        url.append(webUrl);
        // Same version split as getVehicleGroup: above 241 it uses /api/v1/basic/devices,
        // otherwise /center/device.
        if (mVersionType > 241) {
            url.append("/api/v1/basic/devices?");
        } else {
            url.append("/center/device?");
        }
        url.append("key=");
        url.append(key);
        LogUtils.INSTANCE.d(TAG, " getCarList url = " + url.toString());
        getCall(getRequest(url.toString(), null), listener);
    }

    /**
     * 分页实时报警查询
     *
     * @param startTime 开始时间
     * @param endTime   结束时间
     * @param dealType  处理状态
     * @param atype     报警类型列表
     * @param index     分页起始位置
     */
    public void searchRealTimeAlarmBySeg(String startTime, String endTime, String dealType,
                                         List<Integer> atype, int index, OnHttpListener listener) {
        // Offset paging: skip is the caller's index and limit is 30, so the third page passes
        // index 60.
        String url = alarmUrl + "/alarm/query/untreated2";
        // ConcurrentHashMap rejects null values, so startTime, endTime, dealType, atype and the
        // session key must all be non-null or put throws NullPointerException before any request
        // is built.
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("idlist", new ArrayList<>());
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("dealtype", dealType);
        params.put("atype", atype);
        params.put("skip", index);
        params.put("limit", SEARCH_ALARMINFO_COUNT);
        params.put("key", key);
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 实时报警查询
     */
    public void searchRealTimeAlarm(long tsdate, String dealType, OnHttpListener listener) {
        String url = alarmUrl + "/alarm/query/untreated";
        Map<String, Object> params = new ConcurrentHashMap<>();
        // Unlike the paged query, idlist here is the literal string "[]", and count and page index
        // are fixed strings for one page of 50 from index 0.
        params.put("idlist", "[]");
        params.put("latetime", tsdate);
        params.put("dealtype", dealType);
        params.put("atype", "0");
        params.put("curcount", "50");
        params.put("pageindex", "0");
        params.put("key", key);
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 按天查询精简的GPS数据
     *
     * @param terId     车辆id
     * @param year      年份查询
     * @param month     月份查询
     * @param listener   回调
     */
    public void searchGpsDay(String terId, int year, int month, OnHttpListener listener) {
        // Posts terminal id, year and month as JSON together with the key; nulls in terId or key
        // throw here for the same ConcurrentHashMap reason.
        String url = webUrl + "/api/v1/basic/gps/day";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("terid", terId);
        params.put("year", year);
        params.put("month", month);
        params.put("key", key);
        getCall(postRequest(url, params, null), listener);
    }

    public void searchGpsDetail(String terId, String startTime, String endTime, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/gps/detail";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("terid", terId);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("key", key);
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 获取用户权限
     */
    void searchUserPower(OnHttpListener listener) {
        // The key goes straight into the query string, giving webUrl +
        // "/api/v1/basic/authority?key=<key>".
        String url = String.format("%skey=%s", webUrl + "/api/v1/basic/authority?", this.key);
        getCall(getRequest(url, null), listener);
    }

    /**
     * 双重认证: 校验验证码, errorcode 200 通过
     */
    public void twoFactor(String code, OnHttpListener listener) {
        // Only the verification code is URL-encoded before it is appended.
        String url = String.format("%skey=%s&code=%s", webUrl + "/api/v1/basic/twofactor?", key, UrlUtils.INSTANCE.getURLEncoderString(code));
        getCall(getRequest(url, null), listener);
    }

    /**
     * 查询电子证据
     *
     * @param filter   true: 红标(2)
     *                 false: 未读(0)
     */
    public void searchEvidenceList(List<String> list, String keyword, boolean filter, int startIndex, String endTime, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence/list";
        // A plain HashMap, so null keyword or endTime values are accepted here, unlike the
        // ConcurrentHashMap-based queries.
        Map<String, Object> params = new HashMap<>();
        params.put("key", this.key);
        params.put("keyword", keyword);
        // filter true sends isread 2 and false sends 0.
        params.put("isread", filter ? 2 : 0);
        params.put("terid", list);
        // On the first page the caller's endTime is ignored: the window ends at the current second
        // and starts SEARCH_EVIDENCE_TIME seconds away from it.
        if (startIndex == 0) {
            long timeSeconds = System.currentTimeMillis() / 1000;
            String startTime = DateUtils.second2Date(timeSeconds, SEARCH_EVIDENCE_TIME);
            endTime = DateUtils.second2Date(timeSeconds, 0);
            params.put("starttime", startTime);
        } else {
            // Later pages anchor the window on the caller's endTime, so paging stays on one window
            // only if the caller passes back the same end time each time.
            long millisecond = DateUtils.date2Millisecond(endTime);
            String startTime = DateUtils.second2Date(millisecond / 1000, SEARCH_EVIDENCE_TIME);
            params.put("starttime", startTime);
        }
        params.put("endtime", endTime);
        params.put("startIndex", startIndex);  //分页查询的开始索引
        params.put("pageSize", SEARCH_EVIDENCE_COUNT);

        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 获取证据详细信息
     *
     * @param eid evidenceid
     */
    public void getEvidenceDetailInfo(int eid, OnHttpListener listener) {
        // eid is formatted as a decimal number before the key, e.g. evidenceid=42&key=<key>.
        String url = String.format("%sevidenceid=%s&key=%s", webUrl + "/api/v1/basic/evidence/detail?", eid, this.key);
        getCall(getRequest(url, null), listener);
    }

    /**
     * 上传已读
     *
     * @param evidenceId 证据id
     *                   Method post
     *                   UserType 客户
     */
    public void uploadRedEvidence(int evidenceId, OnHttpListener listener) {
        // Posts only the key and evidence id.
        String url = webUrl + "/api/v1/basic/evidence/log";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("evidenceid", evidenceId);
        getCall(postRequest(url, params, null), listener);
    }


    /**
     * 用户登录日志上传
     * Method post
     * UserType 客户
     */
    void uploadLoginLog(String ip, int status, String userName, String time) {
        // Called with a null listener, so the result is never reported; getCall only logs failures
        // and closes the response.
        StringBuilder sb = new StringBuilder(webUrl);
        if (mVersionType > 241) {
            sb.append("/api/v1/basic/logs/login");
        } else {
            sb.append("/logs/login/add");
        }
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("ip", ip);
        params.put("type", String.valueOf(status));
        // Both type and source are sent as strings, e.g. status 1 becomes "1" and the source
        // becomes "3".
        params.put("source", String.valueOf(SOURCE_PHONE));
        params.put("content", userName);
        params.put("time", time);
        params.put("key", key);
        getCall(postRequest(sb.toString(), params, null), null);
    }

    /**
     * 上传视频操作日志
     * Method post
     * UserType 客户
     */
    void uploadVideoLog(List<DataEntity> list) {
        StringBuilder url = new StringBuilder(webUrl);
        if (mVersionType > 241) {
            url.append("/api/v1/basic/logs/opt");
        } else {
            url.append("/opt/add");
        }

        // Each DataEntity becomes one object with terid, time, type, msg and source; an empty list
        // still posts an empty data array.
        try {
            JSONArray dataArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                DataEntity entity = list.get(i);
                JSONObject tempObj = new JSONObject();
                tempObj.put("terid", entity.getTerid());
                tempObj.put("time", entity.getTime());
                tempObj.put("type", entity.getType());
                tempObj.put("msg", entity.getMsg());
                tempObj.put("source", entity.getSource());
                dataArray.put(tempObj);
            }
            Map<String, Object> params = new HashMap<>();
            // The JSONArray is nested into the JSON body as an array, not as a string.
            params.put("data", dataArray);
            params.put("key", key);
            getCall(postRequest(url.toString(), params, null), null);
        } catch (JSONException e) {
            LogUtils.INSTANCE.e(TAG, "uploadVideoLog err == " + e.getLocalizedMessage());
        }
    }

    /**
     * 视频回放：获取车辆有视频文查询日期
     * addr  http://ip:port/alarm/video/dates/59703591?starttime=strTime&endtime=endTime
     * Method get
     * strTime  开始时间     yyyy-MM-dd HH:mm:ss
     * endTime  结束时间     yyyy-MM-dd HH:mm:ss
     * UserType 客户
     */
    public void getMonthFromServer(String terId, String strTime, String endTime, OnHttpListener listener) {
        // Builds alarmUrl + "/video/dates/<terId>?starttime=...&endtime=...&key=..." by plain
        // concatenation.
        String addr = String.format("%s%s", alarmUrl, "/video/dates/") + terId +
                "?starttime=" + strTime + "&endtime=" + endTime + "&key=" + key;

        getCall(getRequest(addr, null), listener);
    }

    /**
     * 视频回放：获取车辆有视频文件列表
     * addr  http://ip:port/alarm/video/filelist/59703591?starttime=startTime&endtime=endTime
     * Method get
     * dateTime  查询日期 yyyy-MM-dd
     * UserType 客户
     */
    public void getFileListFromServer(String terId, String startTime, String endTime, String channel, OnHttpListener listener) {
        String addr = String.format("%s%s?starttime=%s&endtime=%s&chn=%s&filetype=0&key=%s", alarmUrl + "/video/filelist/", terId, startTime, endTime, channel, key);
        // Time strings written as date, space, time carry a space, which is replaced with %20 here
        // so the URL parses; replaceAll treats " " as a one-character regex that matches only a
        // space.
        addr = addr.replaceAll(" ", "%20");
        getCall(getRequest(addr, null), listener);
    }

    //此必须再onDestroy中调用
    public void cancelHttpHandler() {
        // Nothing to cancel; returning early skips the loop and the clear.
        if (callList.isEmpty()) {
            return;
        }

        for (Call call : callList) {
            // Cancelling an enqueued call makes OkHttp fire onFailure, so waiting listeners still
            // receive HttpMsg code 1; a cancelled synchronizeGet call throws inside execute and
            // returns "".
            call.cancel();
        }

        // Callbacks may already have removed some of these calls; clear drops whatever remains.
        callList.clear();
    }

    /**
     * 标准版查询证据列表
     *
     * @param list      车辆列表
     * @param type      关键词类型
     * @param keyword   关键词
     * @param startIndex 开始查询索引
     */
    public void searchEvidenceList(List<String> list, int type, String keyword, int startIndex, String endTime, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/offsetlist";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("terid", list);
        // First page: the caller's endTime is replaced by the current time, and the start is
        // offset by SEARCH_EVIDENCE_TIME seconds as in the older evidence query.
        if (startIndex == 0) {
            long timeSeconds = System.currentTimeMillis() / 1000;
            String startTime = DateUtils.second2Date(timeSeconds, SEARCH_EVIDENCE_TIME);
            endTime = DateUtils.second2Date(timeSeconds, 0);
            params.put("starttime", startTime);
        } else {
            // On later pages a null endTime falls back to now before it is parsed, so the date
            // parsing never receives null.
            if (endTime == null) {
                endTime = DateUtils.second2Date(System.currentTimeMillis() / 1000, 0);
            }
            long millisecond = DateUtils.date2Millisecond(endTime);
            String startTime = DateUtils.second2Date(millisecond / 1000, SEARCH_EVIDENCE_TIME);
            params.put("starttime", startTime);
        }
        params.put("endtime", endTime);
        params.put("alarmtype", new ArrayList<>());
        // An empty keyword forces keytype -1 whatever type is, e.g. ("", 3) sends -1 and ("abc",
        // 3) sends 3; a null keyword is not "" and would also make put throw in the
        // ConcurrentHashMap.
        params.put("keytype", "".equals(keyword) ? -1 : type);
        params.put("keyword", keyword);
        params.put("index", startIndex);
        params.put("count", SEARCH_EVIDENCE_COUNT);

        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 标准版查询证据列表
     *
     * @param list      车辆列表
     * @param task      任务类型列表
     * @param startIndex 开始查询索引
     */
    public void searchEvidenceList(List<String> list, List<Integer> task, String startTime, String endTime, int startIndex, OnHttpListener listener) {
        // Same endpoint as the keyword overload, but the caller supplies the exact time range and
        // alarm types, and keyword filtering is always off (keytype -1, empty keyword).
        String url = webUrl + "/api/v1/basic/evidence-center/offsetlist";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        params.put("terid", list);
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("alarmtype", task);
        params.put("keytype", -1);
        params.put("keyword", "");
        params.put("index", startIndex);
        params.put("count", SEARCH_EVIDENCE_COUNT);

        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 查看电子证据快拍列表
     *
     * @param id 证据id
     */
    public void searchEvidencePicList(String id, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/picture/list";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        // The evidence id is sent as a string.
        params.put("eid", id);

        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 获取证据详细信息
     */
    public void searchEvidenceDetail(String[] idList, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/detail";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        // The String[] is wrapped into a JSON array when postRequest builds the JSONObject.
        params.put("eid", idList);
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 报警查询(标准版)
     *
     * @Param startTime  开始时间
     * @Param endTime    结束时间
     * @Param dealType   处理状态
     * @Param atype      报警类型列表
     */
    public void searchAlarmByOffSetDetail(String startTime, String endTime, int dealType, List<Integer> atype, int index, OnHttpListener listener) {
        // Offset paging like the other alarm query, with count 30 and an empty terid list in each
        // request.
        String url = webUrl + "/api/v1/basic/alarm/offsetdetail";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("terid", new ArrayList<>());
        params.put("starttime", startTime);
        params.put("endtime", endTime);
        params.put("dealtype", dealType);
        params.put("alarmtype", atype);
        params.put("index", index);
        params.put("count", SEARCH_ALARMINFO_COUNT);
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 获取证据视频列表
     *
     * @param idList evidenceid
     *               evidence_video 内容见 evidence-center/detail结构
     */
    public void searchEvidenceVideoList(String idList, OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/evidence-center/video/list";
        Map<String, Object> params = new HashMap<>();
        params.put("key", key);
        params.put("eid", idList);
        // The extra type field of 0 is sent only to servers at version 310 or above.
        if (isCb3Server()) {
            params.put("type", 0);
        }
        getCall(postRequest(url, params, null), listener);
    }

    /**
     * 查询存储结果
     */
    public void searchAllCalendarFromCb3(int vehicleId, String startTime, String endTime, String storageType, OnHttpListener listener) {
        // This newer API takes the session key in the _token header instead of a key field, and
        // streamType is fixed at 1.
        Map<String, Object> params = new HashMap<>();
        params.put("vehicleId", vehicleId);
        params.put("beginTime", startTime);
        params.put("endTime", endTime);
        // storageType is expected to be one of the StorageType constants.
        params.put("storageType", storageType);
        params.put("streamType", 1);
        String url = webUrl + "/api/v1.0/playback/device/calendar/month";
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);
        getCall(postRequest(url, params, map), listener);
    }

    /**
     * 获取指定那天的视频文件
     *
     * @param vehicleId 车辆Id
     */
    public void getVideoFileFromCb3(int vehicleId, String beginTime, String endTime, String sourceType, OnHttpListener listener) {
        // The URL already ends in "?", and the parameters are concatenated unencoded; both headers
        // carry session state, so key must be set or postRequest/getRequest throws on the null
        // header value.
        String url = webUrl + "/api/v1.0/playback/device/calendar/day?";
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);
        map.put("_userId", String.valueOf(mUserId));
        String addr = url
                + "vehicleId=" + vehicleId
                + "&beginTime=" + beginTime
                + "&endTime=" + endTime
                + "&sourceType=" + sourceType;
        getCall(getRequest(addr, map), listener);
    }


    /**
     * 向车辆下发文本信息
     * Method post
     */
    public void sendText(int id, String text, OnHttpListener listener) {
        // Only content and vehicleId come from the caller; every display and position flag is
        // fixed.
        Map<String, Object> params = new HashMap<>();
        params.put("time", 0);
        params.put("terminalScreenDisplay", 1);
        params.put("headPositionFlag", 0);
        params.put("bodyPositionFlag", 0);
        params.put("tailPositionFlag", 0);
        params.put("advertisingScreenDisplay", 1);
        params.put("ttsFlag", 1);
        params.put("content", text);
        params.put("vehicleId", id);

        String url = webUrl + "/api/v1.0/alarm/handle/downtext";
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);

        getCall(postRequest(url, params, map), listener);
    }

    /**
     * 加密id Method post
     */
    public void getEncryptionKey(OnHttpListener listener) {
        String url = webUrl + "/api/v1/inner/getEncryptionKey";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);

        // An empty header map is skipped by the isEmpty check in postRequest, so this behaves like
        // passing null.
        getCall(postRequest(url, params, new HashMap<>()), listener);
    }

    /**
     * 获取通道AES密钥 Method get
     */
    public void getChannelAes(OnHttpListener listener) {
        String url = webUrl + "/api/v1/inner/getAesKey";
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);
        map.put("_userId", String.valueOf(mUserId));
        // GET with _token and _userId headers and no query parameters.
        getCall(getRequest(url, map), listener);
    }

    public String getGoogleMapKey() {
        return googleMapKey;
    }

    public String getBaiduMapKey() {
        return baiduMapKey;
    }

    public void getEncryptionKeyList(OnHttpListener listener) {
        String url = webUrl + "/api/v1/basic/inner/getEncryptionKey";
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("key", key);
        Map<String, String> map = new HashMap<>();
        map.put("_token", key);
        map.put("_userId", String.valueOf(mUserId));
        // The session key is sent twice, in the JSON body and in the _token header.
        getCall(postRequest(url, params, map), listener);
    }

    /**
     * post请求
     *
     * @param url    请求路径
     * @param params 请求参数
     * @param headMap 头部信息 携带token/userId etc.
     * @return 请求
     */
    private Request postRequest(String url, Map<String, Object> params, Map<String, String> headMap) {
        MediaType mediaType = MediaType.Companion.parse("application/json;charset=utf-8");
        // The map becomes the JSON body; nested lists, arrays and JSONArrays turn into JSON
        // arrays.
        JSONObject jsonObject = new JSONObject(params);
        RequestBody body = RequestBody.Companion.create(jsonObject.toString(), mediaType);
        Request.Builder builder = new Request.Builder();
        builder.post(body).url(url);
        if (headMap != null && !headMap.isEmpty()) {
            // header() replaces any earlier value with the same name, and requireNonNull throws
            // NullPointerException when a value such as the key is still null.
            for (String key : headMap.keySet()) {
                builder.header(key, Objects.requireNonNull(headMap.get(key)));
            }
        }

        return builder.build();
    }

    /**
     * GET请求
     *
     * @param url 请求路径
     * @param headMap 头部信息 携带token/userId etc.
     * @return 请求
     */
    private Request getRequest(String url, Map<String, String> headMap) {
        Request.Builder builder = new Request.Builder();
        builder.get().url(url);

        // Null or empty header maps add nothing, exactly as in postRequest.
        if (headMap != null && !headMap.isEmpty()) {
            for (String key : headMap.keySet()) {
                builder.header(key, Objects.requireNonNull(headMap.get(key)));
            }
        }

        return builder.build();
    }

    /**
     * 阻塞GET请求
     *
     * @param url 请求路径
     * @return 请求结果
     */
    public String synchronizeGet(String url) {
        // Blocks the calling thread until the response arrives or the 45-second timeouts expire;
        // it sends no session headers and returns "" for any status outside 200-299 or on
        // IOException.
        String body = "";
        Request request = new Request.Builder().url(url).build();
        Call call = mOkHttpClient.newCall(request);
        // Registering the call lets cancelHttpHandler abort it from another thread; the finally
        // block removes it whatever the outcome.
        callList.add(call);
        try (Response response = call.execute()) {
            if (response.isSuccessful()) {
                body = response.body().string();
            }
        } catch (IOException e) {
            LogUtils.INSTANCE.e(TAG, "getSynchronize err == " + e.getLocalizedMessage());
        } finally {
            callList.remove(call);
        }
        return body;
    }

    /**
     * 非阻塞请求
     *
     * @param request  从上述的request()方法返回的request
     * @param listener 按需自行决定
     */
    private void getCall(Request request, OnHttpListener listener) {
        Call call = mOkHttpClient.newCall(request);
        // The call is added before enqueue, so a cancelHttpHandler that runs right away can still
        // reach it.
        callList.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Each callback removes its call first, so callList only ever holds calls that are
                // still in flight.
                callList.remove(call);
                LogUtils.INSTANCE.d(TAG, "onFailure err == " + e.getLocalizedMessage());
                if (listener == null) {
                    return;
                }

                // Network failures and cancellations reach the listener as code 1 with the
                // exception message.
                listener.onHttpResponse(new HttpMsg(1, e.getLocalizedMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                callList.remove(call);
                if (listener == null) {
                    // With no listener the body is never read, so the response is closed here to
                    // release its connection.
                    response.close();
                    return;
                }
                // string() reads the whole body and closes it; only status 200 maps to code 0, and
                // every other status, including 204, maps to code 1 with the body as the message.
                String body = response.body().string();
                if (response.code() == 200) {
                    listener.onHttpResponse(new HttpMsg(0, body));
                } else {
                    listener.onHttpResponse(new HttpMsg(1, body));
                }
            }
        });
    }


    public void getMapKey() {
        // The request runs on the io scheduler and the result is delivered on the main thread, so
        // the two map-key fields are written there; the key comes from getKey on the same
        // singleton.
        HttpApi.Companion.getInstance().createCommon()
                .getSystemConfig(ServerUtils.getInstance().getKey())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((SystemConfig s) -> {
                    // A null config leaves the previous keys unchanged; errors are only logged.
                    if (s == null) {
                        return;
                    }
                    googleMapKey = s.getData().getGooglekey();
                    baiduMapKey = s.getData().getBaidukey();
                }, (e) -> LogUtils.INSTANCE.e(TAG, "getMapKey err ==" + e.getMessage()));
    }
}
