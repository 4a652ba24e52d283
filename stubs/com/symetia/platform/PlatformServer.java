// Stand-in for the platform server, used by runs and tests. It answers the app's HTTP calls
// (PlatformApi) from stubs/platform/data.json and runs the message server, a TCP port sending each
// client one JSON object per line (UTF-8, '\n'):
//   {"type":"online","devIdno":"<id>","online":1}
//   {"type":"gps","devIdno":"<id>","lat":22.5,"lng":113.9,"speed":36.5,"direction":90,"gpsTime":"yyyy-MM-dd HH:mm:ss","alarm":0}
//   {"type":"alarm","devIdno":"<id>","alarmType":11,"alarmTime":"yyyy-MM-dd HH:mm:ss","guid":"..."}
// On connect: every vehicle's online line, then every gps line, then every untreated alarm of the data file;
// the connection then stays open and gets a gps line whenever pushGps moves a vehicle. "alarm" in a
// gps line is 1 while the vehicle has an untreated alarm. Both ports bind 127.0.0.1 only.
// Run: java -cp gson.jar:classes com.symetia.platform.PlatformServer [httpPort [dataPath [messagePort]]]
// (or env PLATFORM_PORT, PLATFORM_DATA, PLATFORM_MSG_PORT; port 0 picks a free port).
package com.symetia.platform;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.*;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class PlatformServer {
    public static final String DEFAULT_DATA = "stubs/platform/data.json";
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    final PlatformData data;
    final Map<String, List<String>> texts = new ConcurrentHashMap<>();
    final List<String> loginLogs = new CopyOnWriteArrayList<>(), optLogs = new CopyOnWriteArrayList<>();
    boolean verbose;
    private final HttpServer http;
    private final ServerSocket msgServer;
    private final List<PrintStream> clients = new CopyOnWriteArrayList<>();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "platform-stand-in");
        t.setDaemon(true);
        return t;
    });

    private PlatformServer(int httpPort, int messagePort, PlatformData data) throws IOException {
        this.data = data;
        InetAddress local = InetAddress.getByName("127.0.0.1");
        msgServer = new ServerSocket(messagePort, 50, local);
        try {
            http = HttpServer.create(new InetSocketAddress(local, httpPort), 0);
        } catch (IOException e) {
            msgServer.close();
            throw e;
        }
        http.setExecutor(pool);
        http.createContext("/", new PlatformApi(this));
        http.start();
        pool.execute(this::acceptClients);
    }

    /** Starts on httpPort (0 = free port) with a free message port and data from env PLATFORM_DATA or DEFAULT_DATA. */
    public static PlatformServer start(int httpPort) throws IOException {
        return start(httpPort, 0, Path.of(env("PLATFORM_DATA", DEFAULT_DATA)));
    }

    public static PlatformServer start(int httpPort, int messagePort, Path dataFile) throws IOException {
        return new PlatformServer(httpPort, messagePort, PlatformData.load(dataFile));
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public int getMessagePort() {
        return msgServer.getLocalPort();
    }

    /** The address to type at login, e.g. "http://127.0.0.1:8080". */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        try {
            msgServer.close();
        } catch (IOException ignored) {
        }
        clients.forEach(PrintStream::close);
        pool.shutdownNow();
    }

    /** Texts sent to the vehicle (CB3 send text), oldest first. */
    public List<String> textsSentTo(String devIdno) {
        return new ArrayList<>(texts.getOrDefault(devIdno, List.of()));
    }

    /** Login-log bodies received (JSON, "key" replaced by "user"), oldest first. */
    public List<String> loginLogs() {
        return new ArrayList<>(loginLogs);
    }

    /** User-operation log entries received (JSON, with "user" added), oldest first. */
    public List<String> optLogs() {
        return new ArrayList<>(optLogs);
    }

    /** Changes the version the balance server reports (e.g. "3.2.1.1001" for a CB3 server, "2.4.1.1001" for an old one). */
    public void setVersion(String version) {
        synchronized (data) {
            data.version = version;
        }
    }

    /** Moves a vehicle: new position, speed, direction and gpsTime (now), a new track point, and a gps line to every client. */
    public void pushGps(String devIdno, double lat, double lng, double speed) {
        String line;
        synchronized (data) {
            PlatformData.Vehicle v = data.vehicle(devIdno);
            if (v == null) throw new IllegalArgumentException("no vehicle " + devIdno);
            if (lat != v.lat || lng != v.lng)
                v.direction = (int) Math.round((Math.toDegrees(Math.atan2((lng - v.lng) * Math.cos(Math.toRadians(lat)), lat - v.lat)) + 360) % 360);
            v.lat = lat;
            v.lng = lng;
            v.speed = speed;
            v.gpsTime = LocalDateTime.now().format(TIME);
            PlatformData.Point p = new PlatformData.Point();
            p.devIdno = devIdno;
            p.time = v.gpsTime;
            p.lat = lat;
            p.lng = lng;
            p.speed = speed;
            p.direction = v.direction;
            data.track.add(p);
            line = gpsLine(v);
        }
        for (PrintStream c : clients) send(c, List.of(line));
    }

    private String gpsLine(PlatformData.Vehicle v) {
        JsonObject o = line("gps", v.devIdno);
        o.addProperty("lat", v.lat);
        o.addProperty("lng", v.lng);
        o.addProperty("speed", v.speed);
        o.addProperty("direction", v.direction);
        o.addProperty("gpsTime", v.gpsTime);
        o.addProperty("alarm", data.alarms.stream().anyMatch(a -> a.devIdno.equals(v.devIdno) && a.deal == 0) ? 1 : 0);
        return o.toString();
    }

    private static JsonObject line(String type, String devIdno) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        o.addProperty("devIdno", devIdno);
        return o;
    }

    private List<String> greeting() {
        List<String> lines = new ArrayList<>();
        synchronized (data) {
            for (PlatformData.Vehicle v : data.vehicles) {
                JsonObject o = line("online", v.devIdno);
                o.addProperty("online", v.online);
                lines.add(o.toString());
            }
            for (PlatformData.Vehicle v : data.vehicles) lines.add(gpsLine(v));
            for (PlatformData.Alarm a : data.alarms) {
                if (a.deal != 0) continue;
                JsonObject o = line("alarm", a.devIdno);
                o.addProperty("alarmType", a.type);
                o.addProperty("alarmTime", a.time);
                o.addProperty("guid", a.guid);
                lines.add(o.toString());
            }
        }
        return lines;
    }

    private void acceptClients() {
        while (!msgServer.isClosed()) {
            try {
                PrintStream c = new PrintStream(msgServer.accept().getOutputStream(), false, UTF_8);
                synchronized (c) { // a gps line for this client waits until its greeting is out
                    clients.add(c);
                    send(c, greeting());
                }
            } catch (IOException e) {
                if (!msgServer.isClosed()) System.err.println("message server: " + e);
            }
        }
    }

    /** Sends lines to one client; a client whose connection failed is closed and dropped. */
    private void send(PrintStream c, List<String> lines) {
        synchronized (c) {
            lines.forEach(l -> c.print(l + "\n"));
            if (c.checkError()) { // checkError also flushes
                c.close();
                clients.remove(c);
            }
        }
    }

    private static String env(String name, String def) {
        String v = System.getenv(name);
        return v == null || v.isEmpty() ? def : v;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : env("PLATFORM_PORT", "0"));
        Path dataFile = Path.of(args.length > 1 ? args[1] : env("PLATFORM_DATA", DEFAULT_DATA));
        int msgPort = Integer.parseInt(args.length > 2 ? args[2] : env("PLATFORM_MSG_PORT", "0"));
        PlatformServer s = start(port, msgPort, dataFile);
        s.verbose = true;
        Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
        System.out.println("platform stand-in: http " + s.baseUrl() + " message port " + s.getMessagePort());
    }
}
