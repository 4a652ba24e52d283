// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netdevice;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/** Receives device and message-server messages (register with RMNetSDK.registerDevMsgCallback). */
public interface STNetDeviceCallback {
    void deviceMsgCallback(STNetDevMsgType type, byte[] data, int p2, int p3);
}
