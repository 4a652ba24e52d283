// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netstream;

import com.symetia.netdevice.devtype.STNetDevMsgType;

/** Receives stream messages (register with RMNetSDK.registerStreamMsgCallback). */
public interface STNetStreamCallback {
    void netstreamCallback(STNetDevMsgType type, byte[] data, int channel, int rs);
}
