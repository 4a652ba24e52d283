/*
 * Keeps the app's view of the fleet current from the message server's pushes. The single instance
 * registers onDeviceMsg with RMNetSDK in its constructor, so the callback is in place before
 * connectMSGServer runs. Each push is a UTF-8 JSON line keyed by devIdno. Online, GPS and alarm
 * messages update VehicleTreeUtils's online, GPS and alarm maps, and every parsed message is then
 * posted on EventBus as MsgEvent.DeviceMsg for the screens to read. recycle disconnects from the
 * message server and logs out the shared device.
 */
package com.symetia.ceibaii.biz;

import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.eventbus.EventBusUtils;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.rmmapdemo.entity.OSIAlarmInfo;
import com.symetia.rmmapdemo.entity.OSIGPSInfo;
import com.symetia.rmmapdemo.utils.DateUtils;
import com.symetia.rmmiddleware.RMNetSDK;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 消息服务器业务: the connection to the platform's message server, which brings the fleet's online
 * state, GPS and alarms.
 */
public class NetBizImpl implements IBaseBiz {
    private static final String TAG = NetBizImpl.class.getSimpleName();
    private static final NetBizImpl instance = new NetBizImpl();

    private NetBizImpl() {
        // Runs once, because the constructor is private and only the static instance calls it.
        RMNetSDK.registerDevMsgCallback(this::onDeviceMsg);
    }

    /**
     * 消息服务器推送 (one JSON line): keeps the vehicle's new state in VehicleTreeUtils and posts
     * MsgEvent.DeviceMsg. A gps line's "alarm" 0 means no untreated alarm is left.
     */
    private void onDeviceMsg(STNetDevMsgType type, byte[] data, int p2, int p3) {
        try {
            JSONObject msg = new JSONObject(new String(data, StandardCharsets.UTF_8));
            // A line without devIdno throws here, so it changes no map and posts no event.
            String devIdno = msg.getString("devIdno");
            VehicleTreeUtils tree = VehicleTreeUtils.getInstance();
            if (type == STNetDevMsgType.NMSG_MSG_ONLINE) {
                tree.NODE_OL_MAP.put(devIdno, msg.getInt("online"));
            } else if (type == STNetDevMsgType.NMSG_MSG_GPS) {
                OSIGPSInfo gps = new OSIGPSInfo();
                gps.latitude = msg.getDouble("lat");
                gps.longitude = msg.getDouble("lng");
                // The GPS time is stored in seconds, whereas alarmTime below stays in
                // milliseconds.
                gps.time = DateUtils.date2Millisecond(msg.getString("gpsTime")) / 1000;
                // Stored multiplied by 100, so 45.5 becomes 4550.
                gps.speed = (float) msg.getDouble("speed") * 100;
                gps.direction = msg.optInt("direction");
                tree.NODE_GPS_MAP.put(devIdno, gps);
                // optInt gives 0 when "alarm" is missing, so a GPS line without it also clears the
                // vehicle's alarm entry.
                if (msg.optInt("alarm") == 0) {
                    tree.NODE_ALARM_MAP.remove(devIdno);
                }
            } else if (type == STNetDevMsgType.NMSG_MSG_ALARM) {
                OSIAlarmInfo alarm = new OSIAlarmInfo();
                alarm.alarmTime = DateUtils.date2Millisecond(msg.getString("alarmTime"));
                alarm.alarmType = msg.optInt("alarmType");
                tree.NODE_ALARM_MAP.put(devIdno, alarm);
            }
            // Posted for any message type, including types that changed no map.
            EventBusUtils.INSTANCE.eventBusPost(new MsgEvent.DeviceMsg(type, devIdno));
        } catch (JSONException e) {
            // Every required value is read before the matching put, so a failed parse leaves the
            // maps unchanged.
            LogUtils.INSTANCE.e(TAG, "onDeviceMsg err == " + e.getMessage());
        }
    }

    public static NetBizImpl getInstance() {
        return instance;
    }

    /**
     * 连接消息服务器
     *
     * @return 0 on success
     */
    public int connectMSGServer(String ip, int port) {
        LogUtils.INSTANCE.d(TAG, "connectMSGServer " + ip + ":" + port);
        return RMNetSDK.connectMsgServer(ip, port);
    }

    /**
     * 平台链路TLS加密
     *
     * @param open 1 on, 0 off
     */
    public void setTlsEncrypt(int open) {
        RMNetSDK.setTlsEncrypt(open);
    }

    /**
     * 断开消息服务器
     */
    public int unInit() {
        RMNetSDK.disconnectMsgServer();
        // Always returns 0, whatever the disconnect did.
        return 0;
    }

    /**
     * 程序退出或重新登录前: drops the message server and the device login.
     */
    public void recycle() {
        unInit();
        // Logs out only a device that is logged in.
        if (mNetDevice.isLogin()) {
            mNetDevice.logout();
        }
    }
}
