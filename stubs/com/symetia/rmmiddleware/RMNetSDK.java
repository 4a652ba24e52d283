// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.rmmiddleware;

import com.symetia.netdevice.STNetDevice;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netstream.STNetStreamCallback;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Callback registry and message-server client. The client reads one JSON object per line and hands
 * each line to every device callback, typed by its "type" field.
 */
public final class RMNetSDK {
    private static final Pattern TYPE = Pattern.compile("\"type\"\\s*:\\s*\"([^\"]*)\"");
    private static final int CONNECT_TIMEOUT_MS = 5000;
    private static final CopyOnWriteArrayList<STNetDeviceCallback> devCallbacks = new CopyOnWriteArrayList<>();
    private static final CopyOnWriteArrayList<STNetStreamCallback> streamCallbacks = new CopyOnWriteArrayList<>();
    private static Socket socket;
    private static volatile boolean connected;
    private static volatile int tlsEncrypt;

    private RMNetSDK() {
    }

    public static void registerDevMsgCallback(STNetDeviceCallback cb) { if (cb != null) devCallbacks.addIfAbsent(cb); }
    public static void unregisterDevMsgCallback(STNetDeviceCallback cb) { devCallbacks.remove(cb); }
    public static void registerStreamMsgCallback(STNetStreamCallback cb) { if (cb != null) streamCallbacks.addIfAbsent(cb); }
    public static void unregisterStreamMsgCallback(STNetStreamCallback cb) { streamCallbacks.remove(cb); }

    /** Delivers a message to every registered device callback, on the calling thread. */
    public static void postDevMsg(STNetDevMsgType type, byte[] data, int p2, int p3) {
        for (STNetDeviceCallback cb : devCallbacks) {
            try {
                cb.deviceMsgCallback(type, data, p2, p3);
            } catch (RuntimeException e) {
                System.err.println("RMNetSDK: device callback failed: " + e);
            }
        }
    }

    /** Delivers a message to every registered stream callback, on the calling thread. */
    public static void postStreamMsg(STNetDevMsgType type, byte[] data, int channel, int rs) {
        for (STNetStreamCallback cb : streamCallbacks) {
            try {
                cb.netstreamCallback(type, data, channel, rs);
            } catch (RuntimeException e) {
                System.err.println("RMNetSDK: stream callback failed: " + e);
            }
        }
    }

    /**
     * Drops any current connection, then connects and reads on a background daemon thread.
     * Returns 0 when the connection was started, STNetDevice.ERR_PARAM for an empty ip or a port
     * outside 1..65535. Whether it is up shows in isMsgServerConnected().
     */
    public static int connectMsgServer(String ip, int port) {
        if (ip == null || ip.trim().isEmpty() || port <= 0 || port > 65535) {
            return STNetDevice.ERR_PARAM;
        }
        disconnectMsgServer();
        Socket s = new Socket();
        synchronized (RMNetSDK.class) {
            socket = s;
        }
        Thread t = new Thread(() -> readLoop(s, ip.trim(), port), "RMNetSDK-msg");
        t.setDaemon(true);
        t.start();
        return 0;
    }

    /** Closes the message-server connection, if any. Returns 0. */
    public static int disconnectMsgServer() {
        Socket s;
        synchronized (RMNetSDK.class) {
            s = socket;
            socket = null;
            connected = false;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
        return 0;
    }

    public static boolean isMsgServerConnected() { return connected; }

    /** Platform-link TLS, 1 = on, 0 = off. Only stored (the stand-in always speaks plain TCP). Returns 0. */
    public static int setTlsEncrypt(int open) {
        tlsEncrypt = open;
        return 0;
    }

    public static int getTlsEncrypt() { return tlsEncrypt; }

    private static void readLoop(Socket s, String ip, int port) {
        try {
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT_MS);
            synchronized (RMNetSDK.class) {
                if (socket != s) {
                    return;
                }
                connected = true;
            }
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            String line;
            while ((line = in.readLine()) != null) {
                STNetDevMsgType type = typeOf(line);
                if (type != null) {
                    postDevMsg(type, line.getBytes(StandardCharsets.UTF_8), 0, 0);
                }
            }
        } catch (IOException e) {
            // Refused, closed by disconnectMsgServer, or dropped: the connection is simply gone.
        } finally {
            synchronized (RMNetSDK.class) {
                if (socket == s) {
                    socket = null;
                    connected = false;
                }
            }
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** Message type for one line, or null when "type" is missing or unknown (the line is dropped). */
    static STNetDevMsgType typeOf(String line) {
        Matcher m = TYPE.matcher(line);
        if (!m.find()) {
            return null;
        }
        switch (m.group(1)) {
            case "online": return STNetDevMsgType.NMSG_MSG_ONLINE;
            case "gps": return STNetDevMsgType.NMSG_MSG_GPS;
            case "alarm": return STNetDevMsgType.NMSG_MSG_ALARM;
            default: return null;
        }
    }
}
