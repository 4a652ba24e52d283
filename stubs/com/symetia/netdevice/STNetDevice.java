// Stand-in for the device vendor's native SDK (which cannot run here): plain Java, no native code.
package com.symetia.netdevice;

import com.symetia.common.STEnumType;
import com.symetia.common.STResponseData;
import com.symetia.decode.NativeSurfaceView;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.netdevice.devtype.STTalkVoiceSource;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** One device connection. No network to the device: it keeps login, stream, voice and talk state. */
public class STNetDevice {
    public static final int ERR_OK = 0;
    /** Bad argument (empty ip/devIdno/path, port out of range, negative channel, bad command). */
    public static final int ERR_PARAM = -1;
    /** Operation needs a logged-in device. */
    public static final int ERR_NOT_LOGIN = -2;
    /** Writing the snapshot file failed. */
    public static final int ERR_IO = -3;
    /** setVoice on a channel whose stream is not open. */
    public static final int ERR_NOT_OPEN = -4;

    public static final int FRAME_WIDTH = 1280;
    public static final int FRAME_HEIGHT = 720;
    private static final long ONLINE_DELAY_MS = 300;

    private static final AtomicLong HANDLES = new AtomicLong();
    private static final Pattern MODULE = Pattern.compile("\"MODULE\"\\s*:\\s*\"([^\"]*)\"");
    private static final Pattern OPERATION = Pattern.compile("\"OPERATION\"\\s*:\\s*\"([^\"]*)\"");

    /** Handle of the logged-in device, 0 when logged out. Sent as HDEV by subclasses. */
    protected long mDeviceHandle;
    private String ip;
    private int port;
    private String devIdno;
    private int linkType;
    private final Set<Integer> openChannels = new TreeSet<>();
    private final Set<Integer> voiceChannels = new TreeSet<>();
    private boolean talking;
    private volatile String lastCustomCommand;

    public STNetDevice() {
    }

    /**
     * Returns 0 and posts NMSG_REG_ONLINE (data = devIdno) to the device callbacks, or ERR_PARAM
     * when ip or devIdno is empty or port is not 1..65535. A second login replaces the first.
     * As with a real device, which registers with the message server after the login returns, the
     * online message comes ONLINE_DELAY_MS later, on its own thread.
     */
    public int login(String ip, int port, String user, String password, String devIdno, int linkType) {
        if (ip == null || ip.trim().isEmpty() || devIdno == null || devIdno.trim().isEmpty() || port <= 0 || port > 65535) {
            return ERR_PARAM;
        }
        synchronized (this) {
            logout();
            this.ip = ip;
            this.port = port;
            this.devIdno = devIdno;
            this.linkType = linkType;
            mDeviceHandle = HANDLES.incrementAndGet();
        }
        Thread online = new Thread(() -> {
            try {
                Thread.sleep(ONLINE_DELAY_MS);
            } catch (InterruptedException e) {
                return;
            }
            RMNetSDK.postDevMsg(STNetDevMsgType.NMSG_REG_ONLINE, devIdno.getBytes(StandardCharsets.UTF_8), 0, 0);
        }, "STNetDevice-online");
        online.setDaemon(true);
        online.start();
        return ERR_OK;
    }

    /** Closes streams, voice and talk and forgets the device. Returns 0 (also when not logged in). */
    public synchronized int logout() {
        openChannels.clear();
        voiceChannels.clear();
        talking = false;
        mDeviceHandle = 0;
        ip = null;
        port = 0;
        devIdno = null;
        linkType = 0;
        return ERR_OK;
    }

    public synchronized boolean isLogin() { return mDeviceHandle != 0; }
    public synchronized int getPort() { return port; }
    public synchronized String getDevIdno() { return devIdno; }
    public synchronized int getLinkType() { return linkType; }

    /**
     * Marks the channel open (view may be null) and posts NMSG_STREAM_FRAME_SIZE to the stream
     * callbacks. Returns 0, ERR_NOT_LOGIN or ERR_PARAM (negative channel).
     */
    public int openStream(int channel, NativeSurfaceView view, STEnumType.STStreamType type) {
        synchronized (this) {
            if (!isLogin()) {
                return ERR_NOT_LOGIN;
            }
            if (channel < 0) {
                return ERR_PARAM;
            }
            openChannels.add(channel);
        }
        String json = "{\"PARAM\":\"{\\\"channel\\\":" + channel + ",\\\"width\\\":" + FRAME_WIDTH
                + ",\\\"height\\\":" + FRAME_HEIGHT + "}\"}";
        RMNetSDK.postStreamMsg(STNetDevMsgType.NMSG_STREAM_FRAME_SIZE, json.getBytes(StandardCharsets.UTF_8), channel, 0);
        return ERR_OK;
    }

    /** Closes the channel (and its voice). Returns 0, also when it was not open. */
    public synchronized int closeStream(int channel) {
        openChannels.remove(channel);
        voiceChannels.remove(channel);
        return ERR_OK;
    }

    public synchronized Set<Integer> getOpenChannels() { return Collections.unmodifiableSet(new TreeSet<>(openChannels)); }

    /** Turns a channel's audio on or off. Returns 0, ERR_NOT_LOGIN or ERR_NOT_OPEN (turning on a closed channel). */
    public synchronized int setVoice(int channel, boolean on) {
        if (!isLogin()) {
            return ERR_NOT_LOGIN;
        }
        if (!on) {
            voiceChannels.remove(channel);
            return ERR_OK;
        }
        if (!openChannels.contains(channel)) {
            return ERR_NOT_OPEN;
        }
        voiceChannels.add(channel);
        return ERR_OK;
    }

    public synchronized boolean isVoiceOn(int channel) { return voiceChannels.contains(channel); }

    /** Starts two-way talk. Returns 0 or ERR_NOT_LOGIN. */
    public synchronized int openTalk(boolean halfDuplex) {
        if (!isLogin()) {
            return ERR_NOT_LOGIN;
        }
        talking = true;
        return ERR_OK;
    }

    /** Starts two-way talk on a talk channel with a voice source. Returns 0, ERR_NOT_LOGIN or ERR_PARAM (null source). */
    public synchronized int openTalk(boolean halfDuplex, long talkChannel, STTalkVoiceSource source) {
        if (source == null) {
            return ERR_PARAM;
        }
        return openTalk(halfDuplex);
    }

    /** Stops talk. Returns 0. */
    public synchronized int closeTalk() {
        talking = false;
        return ERR_OK;
    }

    public synchronized boolean isTalking() { return talking; }

    /**
     * Writes a small solid-colour PNG to path, creating parent folders. Returns error 0 with data =
     * path, or ERR_NOT_LOGIN / ERR_PARAM (empty path, negative channel) / ERR_IO with data null.
     */
    public STResponseData netSnapShot(int channel, String path) {
        if (!isLogin()) {
            return new STResponseData(ERR_NOT_LOGIN, null);
        }
        if (channel < 0 || path == null || path.isEmpty()) {
            return new STResponseData(ERR_PARAM, null);
        }
        File file = new File(path);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(solidPng(64, 36, 0x40, 0x60, 0x80));
        } catch (IOException e) {
            return new STResponseData(ERR_IO, null);
        }
        return new STResponseData(ERR_OK, path);
    }

    /**
     * Sends a custom N9M JSON command. Keeps it (getLastCustomCommand) and answers error 0 with
     * {"MODULE":m,"OPERATION":o,"RESPONSE":{"ERRORCODE":0}}; ERR_PARAM and null data when the
     * command has no MODULE or OPERATION string.
     */
    public STResponseData sendCustomN9M(String json) {
        lastCustomCommand = json;
        String module = json == null ? null : find(MODULE, json);
        String operation = json == null ? null : find(OPERATION, json);
        if (module == null || operation == null) {
            return new STResponseData(ERR_PARAM, null);
        }
        return new STResponseData(ERR_OK, "{\"MODULE\":\"" + module + "\",\"OPERATION\":\"" + operation
                + "\",\"RESPONSE\":{\"ERRORCODE\":0}}");
    }

    public String getLastCustomCommand() { return lastCustomCommand; }

    private static String find(Pattern p, String s) {
        Matcher m = p.matcher(s);
        return m.find() ? m.group(1) : null;
    }

    /** A valid 8-bit RGB PNG of one colour. */
    static byte[] solidPng(int w, int h, int r, int g, int b) throws IOException {
        byte[] raw = new byte[h * (1 + 3 * w)];
        for (int y = 0, i = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) r;
                raw[i++] = (byte) g;
                raw[i++] = (byte) b;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            z.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }
}
