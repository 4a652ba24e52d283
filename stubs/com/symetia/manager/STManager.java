// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.manager;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Middleware lifecycle and encryption settings. Setters only store what they get; getters expose it. */
public final class STManager {
    private static boolean init;
    private static int tlsEncrypt;
    private static int avEncryptFlag;
    private static String avEncryptExtra = "";
    private static String avEncryptKey = "";
    private static int aesType;
    private static boolean aesVideo;
    private static boolean aesAudio;
    private static List<String> aesKeys = Collections.emptyList();
    private static Map<String, String> dataEncryptKey = Collections.emptyMap();

    private STManager() {
    }

    /** Starts the middleware; returns 0. */
    public static synchronized int initMiddleWare() {
        init = true;
        return 0;
    }

    public static synchronized boolean isInit() { return init; }

    /** 1 = TLS on, 0 = off. Returns 0. */
    public static synchronized int setTlsEncrypt(int open) {
        tlsEncrypt = open;
        return 0;
    }

    /** flag 1 = on with key, 0 = off. Returns 0. */
    public static synchronized int setAvEncrypt(int flag, String extra, String key) {
        avEncryptFlag = flag;
        avEncryptExtra = extra;
        avEncryptKey = key;
        return 0;
    }

    /** AES type (key bits), video/audio switches and the keys in the given order. Returns 0. */
    public static synchronized int setAllChannelAesInfo(int type, boolean video, boolean audio, String... keys) {
        aesType = type;
        aesVideo = video;
        aesAudio = audio;
        aesKeys = keys == null ? Collections.emptyList() : Collections.unmodifiableList(Arrays.asList(keys.clone()));
        return 0;
    }

    /** Data keys (key -> index); a copy is kept. Returns 0. */
    public static synchronized int setDataEncryptKey(Map<String, String> keys) {
        dataEncryptKey = keys == null ? Collections.emptyMap() : Collections.unmodifiableMap(new HashMap<>(keys));
        return 0;
    }

    public static synchronized int getTlsEncrypt() { return tlsEncrypt; }
    public static synchronized int getAesType() { return aesType; }
    public static synchronized List<String> getAesKeys() { return aesKeys; }
    public static synchronized Map<String, String> getDataEncryptKey() { return dataEncryptKey; }
}
