// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netdevice.devtype;

/** Message types handed to STNetDeviceCallback / STNetStreamCallback. */
public enum STNetDevMsgType {
    /** Device login succeeded; data = devIdno (UTF-8). */
    NMSG_REG_ONLINE,
    /** Message server line with "type":"online"; data = the JSON line (UTF-8). */
    NMSG_MSG_ONLINE,
    /** Message server line with "type":"gps"; data = the JSON line (UTF-8). */
    NMSG_MSG_GPS,
    /** Message server line with "type":"alarm"; data = the JSON line (UTF-8). */
    NMSG_MSG_ALARM,
    /** Stream opened; data = UTF-8 JSON {"PARAM":"{\"channel\":c,\"width\":w,\"height\":h}"}. */
    NMSG_STREAM_FRAME_SIZE
}
