// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netdevice.devtype;

/** Audio source used for two-way talk. */
public enum STTalkVoiceSource {
    VOICE_SOURCE_MIC
}
