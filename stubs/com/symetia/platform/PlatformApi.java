// Stand-in for the platform server, used by runs and tests: the HTTP paths the app calls
// (common/HttpUrl, utils/ServerUtils, utils/PowerUtils), answered from the data file.
//
// Answers: {"errorcode":<code>,"data":...}; paged lists add "total" (all matches). The CB3 paths
// /api/v1.0/* and /api/v1/loadbalance answer {"code":<code>,"msg":"...","data":...} instead.
// Codes (HTTP status 200 for all but 404):
//   200 success on /api paths; 0 success on the old paths without /api (/key, /center/*,
//       /logs/login/add, /opt/add, /video/*, /alarm/query/*)
//   201 unknown user name   202 wrong password
//   203 missing/unknown key (query or body "key", or header "_token"; a "_userId" header must match)
//   204 wrong two-factor code (the 5th wrong code drops the key)
//   205 key not yet verified by two-factor (every keyed call but twofactor answers this)
//   206 missing or malformed parameter   207 no such device/vehicle/evidence/file for this user
//   208 user lacks the power (send text needs "301-10")   209 device offline   404 unknown path
// Key login: /api/v1/basic/key?username=&password= -> data {key, userId, twoFactor (1 = the user must
// pass two-factor before the key works)}; old /key? -> "data" is the key, "twoFactor" at top level.
// The password may be plain or the MD5 hex of its URL-encoded form.
// Two-factor (for ServerUtils.twoFactor): GET /api/v1/basic/twofactor?key=<key>&code=<code>
//   -> {"errorcode":200} (key verified) or {"errorcode":204}.
// Devices are "terid" (the data's devIdno); CB3 paths take the numeric "vehicleId". Times are
// "yyyy-MM-dd HH:mm:ss" (a bare date covers the whole day); channels are 0-based.
// Reverse geocoding answers the nearest data place within 100 km: /reverse_geocoding/v3/?location=lat,lng&ak=
// (Baidu style), /maps/api/geocode/json?latlng=lat,lng&key= (Google style), /reverse?lat=&lon= (OSM style).
package com.symetia.platform;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import com.symetia.platform.PlatformData.*;

import java.awt.image.BufferedImage;
import java.io.*;
import java.math.BigDecimal;
import java.net.*;
import java.security.*;
import java.time.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

final class PlatformApi implements HttpHandler {
    static final int OK = 200, NO_USER = 201, BAD_PASSWORD = 202, BAD_KEY = 203, BAD_CODE = 204,
            NEED_2FA = 205, BAD_PARAM = 206, NOT_FOUND = 207, NO_POWER = 208, OFFLINE = 209;
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final PlatformServer srv;
    private final PlatformData d;
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, H> keyed = new HashMap<>();

    /** A keyed path's handler: the request and the session of its key. */
    private interface H extends BiFunction<Req, Session, Object> {
    }

    /** A key handed out by a login; verified once two-factor passed (or is not needed). */
    private static final class Session {
        final User user;
        boolean verified;
        int failures;

        Session(User user) { this.user = user; }
    }

    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String message) {
            super(message, null, false, false);
            this.code = code;
        }
    }

    PlatformApi(PlatformServer srv) {
        this.srv = srv;
        this.d = srv.data;
        keyed.put("/api/v1/basic/authority", (r, s) -> ok(r, d.powerKeys.stream().map(k -> m("k", k, "v", s.user.has(k) ? 1 : 0)).toList()));
        keyed.put("/api/v1/basic/systemconfig", (r, s) -> ok(r, m("baidukey", d.baidukey, "googlekey", d.googlekey)));
        H loginLog = (r, s) -> {
            JsonObject b = r.body.deepCopy();
            b.remove("key");
            b.addProperty("user", s.user.name);
            srv.loginLogs.add(b.toString());
            return ok(r, null);
        };
        H optLog = (r, s) -> {
            if (!r.body.has("data") || !r.body.get("data").isJsonArray()) throw new Fail(BAD_PARAM, "missing data");
            for (JsonElement e : r.body.getAsJsonArray("data")) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("user", s.user.name);
                srv.optLogs.add(o.toString());
            }
            return ok(r, null);
        };
        H groups = (r, s) -> ok(r, d.groups.stream().filter(g -> PlatformData.inGroups(g.id, s.user.groups))
                .map(g -> m("groupid", g.id, "groupname", g.name, "parentid", g.parent)).toList());
        H devices = (r, s) -> ok(r, fleet(s).stream().map(v -> m("terid", v.devIdno,
                "vehicleid", v.vehicleId, "carlicence", v.name, "groupid", v.group, "channelcount", v.channels,
                "linktype", v.linkType, "online", v.online, "transmitip", "127.0.0.1", "transmitport", srv.getPort())).toList());
        on(loginLog, "/api/v1/basic/logs/login", "/logs/login/add");
        on(optLog, "/api/v1/basic/logs/opt", "/opt/add");
        on(groups, "/api/v1/basic/groups", "/center/group");
        on(devices, "/api/v1/basic/devices", "/center/device");
        keyed.put("/api/v1/basic/vehicle/detail/gps", (r, s) -> { // maxspeed of the day; parktime = seconds since last moving
            Vehicle v = veh(s, r.need("terid"));
            double max = v.speed;
            String moving = null;
            for (Point p : points(v.devIdno, v.gpsTime.substring(0, Math.min(10, v.gpsTime.length())) + " 00:00:00", v.gpsTime)) {
                max = Math.max(max, p.speed);
                if (p.speed > 0) moving = p.time;
            }
            return ok(r, m("gpstime", v.gpsTime, "speed", num(v.speed), "maxspeed", num(max), "lat", num(v.lat), "lng", num(v.lng),
                    "parktime", String.valueOf(v.speed > 0 || moving == null ? 0 : secs(moving, v.gpsTime))));
        });
        keyed.put("/api/v1/basic/vehicle/detail/lasttrip", (r, s) -> {
            Vehicle v = veh(s, r.need("terid"));
            Trip t = d.trips.stream().filter(x -> x.devIdno.equals(v.devIdno)).max(Comparator.comparing(x -> x.end)).orElse(null);
            return ok(r, t == null ? null : m("starttime", t.start, "endtime", t.end, "lat", num(t.lat), "lng", num(t.lng),
                    "triptime", String.valueOf(secs(t.start, t.end)), "distance", num(t.distance), "overspeedcount",
                    String.valueOf(t.overspeed), "doorcount", t.doors.stream().map(x -> m("iousage", x.iousage, "opencount", x.open, "closecount", x.close)).toList()));
        });
        keyed.put("/api/v1/basic/vehicle/detail/daytrip", (r, s) -> { // the day of gpsTime, or "date"
            Vehicle v = veh(s, r.need("terid"));
            String day = r.s("date") != null ? r.s("date") : v.gpsTime.substring(0, Math.min(10, v.gpsTime.length()));
            long time = 0;
            double dist = 0, max = 0;
            int stops = 0, over = 0;
            for (Trip t : d.trips) {
                if (!t.devIdno.equals(v.devIdno) || !t.start.startsWith(day)) continue;
                time += secs(t.start, t.end);
                dist += t.distance;
                max = Math.max(max, t.maxspeed);
                stops += t.stops;
                over += t.overspeed;
            }
            return ok(r, m("triptime", String.valueOf(time), "distance", num(dist), "stopcount", String.valueOf(stops),
                    "overspeedcount", String.valueOf(over), "maxspeed", num(max)));
        });
        keyed.put("/api/v1/basic/vehicle/detail/io", (r, s) -> {
            Vehicle v = veh(s, r.need("terid"));
            return ok(r, d.io.stream().filter(x -> x.devIdno.equals(v.devIdno))
                    .map(x -> m("num", x.num, "state", x.state, "name", x.name, "usage", x.usage)).toList());
        });
        keyed.put("/api/v1/basic/gps/day", (r, s) -> {
            Vehicle v = veh(s, r.need("terid"));
            int year = r.i("year", -1), month = r.i("month", -1);
            if (year < 1 || month < 1 || month > 12) throw new Fail(BAD_PARAM, "bad year or month");
            String prefix = String.format("%04d-%02d", year, month);
            Map<String, Integer> days = new TreeMap<>();
            for (Point p : d.track) if (p.devIdno.equals(v.devIdno) && p.time.startsWith(prefix)) days.merge(p.time.substring(0, 10), 1, Integer::sum);
            return ok(r, days.entrySet().stream().map(e -> m("date", e.getKey(), "count", e.getValue())).toList());
        });
        keyed.put("/api/v1/basic/gps/detail", (r, s) -> {
            Vehicle v = veh(s, r.need("terid"));
            String from = r.time("starttime", false), to = r.time("endtime", true);
            if (from == null || to == null) throw new Fail(BAD_PARAM, "missing starttime or endtime");
            return ok(r, points(v.devIdno, from, to).stream().map(p -> m("gpstime", p.time, "lat", p.lat, "lng", p.lng,
                    "speed", p.speed, "direction", p.direction)).toList());
        });
        keyed.put("/alarm/query/untreated", (r, s) -> { // alarms at or after latetime (epoch seconds or ms)
            long late = r.l("latetime", 0);
            if (late > 100_000_000_000L) late /= 1000;
            String from = late <= 0 ? null : LocalDateTime.ofInstant(Instant.ofEpochSecond(late), ZoneId.systemDefault()).format(PlatformServer.TIME);
            int type = r.i("atype", 0), count = r.i("curcount", 50);
            return page(r, alarms(s, r.list("idlist"), from, null, r.i("dealtype", -1), type == 0 ? List.of() : List.of(type)),
                    r.i("pageindex", 0) * count, count);
        });
        keyed.put("/alarm/query/untreated2", (r, s) -> page(r, alarms(s, r.list("idlist"), r.time("starttime", false),
                r.time("endtime", true), r.i("dealtype", -1), r.ints("atype")), r.i("skip", 0), r.i("limit", 30)));
        keyed.put("/api/v1/basic/alarm/offsetdetail", (r, s) -> page(r, alarms(s, r.list("terid"), r.time("starttime", false),
                r.time("endtime", true), r.i("dealtype", -1), r.ints("alarmtype")), r.i("index", 0), r.i("count", 30)));
        keyed.put("/api/v1/basic/evidence/list", (r, s) -> {
            int read = r.i("isread", -1);
            return page(r, evidence(s, r, List.of(), -1).stream().filter(e -> read < 0 || e.read == read).map(this::ev).toList(),
                    r.i("startIndex", 0), r.i("pageSize", 10));
        });
        keyed.put("/api/v1/basic/evidence-center/offsetlist", (r, s) -> page(r, evidence(s, r, r.ints("alarmtype"), r.i("keytype", -1))
                .stream().map(this::ev).toList(), r.i("index", 0), r.i("count", 10)));
        keyed.put("/api/v1/basic/evidence/detail", (r, s) -> ok(r, evDetail(evOne(s, r.need("evidenceid")))));
        keyed.put("/api/v1/basic/evidence-center/detail", (r, s) -> {
            List<String> ids = r.list("eid");
            List<?> out = d.evidence.stream().filter(e -> ids.contains(String.valueOf(e.id)) && mine(s).contains(e.devIdno)).map(this::evDetail).toList();
            if (out.isEmpty()) throw new Fail(NOT_FOUND, "no such evidence");
            return ok(r, out);
        });
        keyed.put("/api/v1/basic/evidence-center/picture/list", (r, s) -> ok(r, evDetail(evOne(s, r.need("eid"))).get("pictures")));
        keyed.put("/api/v1/basic/evidence-center/video/list", (r, s) -> ok(r, evDetail(evOne(s, r.need("eid"))).get("videos")));
        keyed.put("/api/v1/basic/evidence/log", (r, s) -> { // marks unread (0) evidence read (1)
            Evidence e = evOne(s, r.need("evidenceid"));
            if (e.read == 0) e.read = 1;
            return ok(r, m("evidenceid", e.id, "isread", e.read));
        });
        keyed.put("/api/v1/basic/mediafile/view", (r, s) -> { // an evidence picture's "path" as dir -> a PNG
            String dir = r.need("dir");
            for (Evidence e : d.evidence) for (PlatformData.Media p : e.pictures) if (p.file.equals(dir) && mine(s).contains(e.devIdno)) return png(dir);
            throw new Fail(NOT_FOUND, "no such file");
        });
        keyed.put("/video/dates/", (r, s) -> ok(r, recordings(veh(s, r.pathTail), r.time("starttime", false),
                r.time("endtime", true), null).stream().map(c -> c.start.substring(0, 10)).distinct().toList()));
        keyed.put("/video/filelist/", (r, s) -> { // chn < 0 or absent = all channels; filetype 0 = all types
            int chn = r.i("chn", -1), type = r.i("filetype", 0);
            return ok(r, recordings(veh(s, r.pathTail), r.time("starttime", false), r.time("endtime", true), null).stream()
                    .filter(c -> (chn < 0 || c.chn == chn) && (type == 0 || c.type == type)).map(c -> m("chn", c.chn, "starttime", c.start,
                            "endtime", c.end, "filename", c.file, "filesize", c.size, "filetype", c.type, "storagetype", c.storage)).toList());
        });
        keyed.put("/api/v1.0/playback/device/calendar/month", (r, s) -> ok(r, recordings(vehicleId(s, r), r.time("beginTime", false),
                r.time("endTime", true), r.s("storageType")).stream().map(c -> c.start.substring(0, 10)).distinct().toList()));
        keyed.put("/api/v1.0/playback/device/calendar/day", (r, s) -> {
            Map<Integer, List<Object>> byChannel = new TreeMap<>();
            for (Recording c : recordings(vehicleId(s, r), r.time("beginTime", false), r.time("endTime", true), r.s("sourceType")))
                byChannel.computeIfAbsent(c.chn, k -> new ArrayList<>()).add(m("fileSize", c.size, "beginTime", c.start,
                        "endTime", c.end, "vodFileType", String.valueOf(c.type), "storageType", c.storage, "fileId", c.file));
            return ok(r, byChannel.entrySet().stream().map(e -> m("channelNo", e.getKey(), "fileList", e.getValue())).toList());
        });
        keyed.put("/api/v1.0/alarm/handle/downtext", (r, s) -> {
            Vehicle v = vehicleId(s, r);
            String text = r.need("content");
            if (!s.user.has("301-10")) throw new Fail(NO_POWER, "no power to send text");
            if (v.online == 0) throw new Fail(OFFLINE, "device offline");
            srv.texts.computeIfAbsent(v.devIdno, k -> new ArrayList<>()).add(text);
            return ok(r, null);
        });
        keyed.put("/api/v1/inner/getEncryptionKey", (r, s) -> ok(r, pick(d.encryption, "type", "EncryptionKey", "AESKey")));
        keyed.put("/api/v1/basic/inner/getEncryptionKey", (r, s) -> ok(r, pick(d.encryption, "rsaSecretKey", "aesSecretKey")));
        keyed.put("/api/v1/inner/getAesKey", (r, s) -> ok(r, d.channelAes));
    }

    private void on(H h, String... paths) {
        for (String p : paths) keyed.put(p, h);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), type = "application/json;charset=utf-8";
        int status = 200;
        Object answer;
        try {
            Req r = new Req(ex);
            synchronized (d) {
                answer = route(r);
            }
        } catch (Fail f) {
            if (f.code == 404) status = 404;
            answer = codeStyle(path) ? m("code", f.code, "msg", f.getMessage()) : m("errorcode", f.code, "message", f.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            answer = m("errorcode", 500, "message", String.valueOf(e));
        }
        if (answer instanceof byte[]) type = "image/png";
        byte[] out = answer instanceof byte[] b ? b : GSON.toJson(answer).getBytes(UTF_8);
        if (srv.verbose) // path only, and no bodies of key answers: queries carry passwords, answers keys
            System.out.println(ex.getRequestMethod() + " " + path + " -> " + status + " " + (out.length > 600 || type.startsWith("image") || path.toLowerCase(Locale.ROOT)
                    .contains("key") ? out.length + " bytes" : new String(out, UTF_8)));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private static boolean codeStyle(String path) {
        return path.startsWith("/api/v1.0/") || path.equals("/api/v1/loadbalance");
    }

    private Object route(Req r) {
        switch (r.path) {
            case "/serversforclient/BalanceServer.ashx": return balance();
            case "/key": return login(r, false);
            case "/api/v1/basic/key": return login(r, true);
            case "/api/v1/basic/twofactor": return twoFactor(r);
            case "/api/v1/loadbalance": return loadBalance(r);
            case "/reverse_geocoding/v3/": case "/reverse_geocoding/v3": return baidu(r);
            case "/maps/api/geocode/json": return google(r);
            case "/reverse": return osm(r);
            default:
        }
        String p = r.path;
        for (String prefix : new String[]{"/video/dates/", "/video/filelist/"}) {
            if (p.startsWith(prefix) && p.length() > prefix.length()) {
                r.pathTail = p.substring(prefix.length());
                p = prefix;
            }
        }
        H h = keyed.get(p);
        if (h == null) throw new Fail(404, "no such path");
        return h.apply(r, auth(r));
    }

    // ---- login, key, two-factor, balance ----

    /** Every server of the balance answer is this stand-in: 127.0.0.1, its HTTP port, and its message port for msg. */
    private Object balance() {
        Map<String, Object> o = m("version", d.version);
        for (String n : new String[]{"addrdata", "webclient", "web", "gt", "clientgate", "playback", "msg", "gtbalance"}) {
            int port = n.equals("msg") ? srv.getMessagePort() : srv.getPort();
            Map<String, Object> a = m("ip", "127.0.0.1", "ips", "127.0.0.1", "port", port, "ports", port, "usesecure", 0);
            if (n.equals("gtbalance")) a.putAll(m("enable", 1, "privateversion", "1"));
            o.put(n, a);
        }
        return o;
    }

    private Object login(Req r, boolean newServer) {
        String name = r.need("username"), password = r.need("password");
        User u = d.users.stream().filter(x -> x.name.equals(name)).findFirst().orElseThrow(() -> new Fail(NO_USER, "no such user"));
        if (!password.equals(u.password) && !password.equalsIgnoreCase(md5(URLEncoder.encode(u.password, UTF_8))))
            throw new Fail(BAD_PASSWORD, "wrong password");
        byte[] b = new byte[16];
        random.nextBytes(b);
        String key = HexFormat.of().formatHex(b);
        Session s = new Session(u);
        s.verified = !u.twoFactor;
        sessions.put(key, s);
        int twoFactor = u.twoFactor ? 1 : 0;
        if (newServer) return ok(r, m("key", key, "userId", u.id, "twoFactor", twoFactor));
        Map<String, Object> o = ok(r, key);
        o.put("twoFactor", twoFactor);
        return o;
    }

    private Object twoFactor(Req r) {
        String key = r.key(), code = r.need("code");
        Session s = key == null ? null : sessions.get(key);
        if (s == null) throw new Fail(BAD_KEY, "invalid key");
        if (!s.user.twoFactor || s.user.code.equals(code.trim())) {
            s.verified = true;
            return ok(r, null);
        }
        if (++s.failures >= 5) sessions.remove(key);
        throw new Fail(BAD_CODE, "wrong verification code");
    }

    private Session auth(Req r) {
        String key = r.key(), userId = r.ex.getRequestHeaders().getFirst("_userId");
        Session s = key == null ? null : sessions.get(key);
        if (s == null || userId != null && !userId.equals(String.valueOf(s.user.id))) throw new Fail(BAD_KEY, "invalid key");
        if (!s.verified) throw new Fail(NEED_2FA, "two-factor verification required");
        return s;
    }

    private Object loadBalance(Req r) {
        if (d.vehicle(r.need("devid")) == null) throw new Fail(NOT_FOUND, "no such device");
        return ok(r, m("gtip", "127.0.0.1", "gtport", srv.getPort(), "msgip", "127.0.0.1", "msgport", srv.getMessagePort()));
    }

    // ---- vehicles, tracks, alarms, recordings ----

    private List<Vehicle> fleet(Session s) {
        return d.vehicles.stream().filter(v -> PlatformData.inGroups(v.group, s.user.groups)).toList();
    }

    private Set<String> mine(Session s) {
        return fleet(s).stream().map(v -> v.devIdno).collect(Collectors.toSet());
    }

    private Vehicle veh(Session s, String terid) {
        return fleet(s).stream().filter(v -> v.devIdno.equals(terid)).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "no such device"));
    }

    private Vehicle vehicleId(Session s, Req r) {
        int id = r.i("vehicleId", -1);
        return fleet(s).stream().filter(v -> v.vehicleId == id).findFirst().orElseThrow(() -> new Fail(NOT_FOUND, "no such vehicle"));
    }

    private List<Point> points(String devIdno, String from, String to) {
        return d.track.stream().filter(p -> p.devIdno.equals(devIdno) && in(p.time, from, to)).sorted(Comparator.comparing(p -> p.time)).toList();
    }

    /** Newest first; ids empty = all the user's devices; deal < 0 = any state; types empty = any type. */
    private List<?> alarms(Session s, List<String> ids, String from, String to, int deal, List<Integer> types) {
        Set<String> mine = mine(s);
        return d.alarms.stream().filter(a -> mine.contains(a.devIdno) && (ids.isEmpty() || ids.contains(a.devIdno))
                        && in(a.time, from, to) && (deal < 0 || a.deal == deal) && (types.isEmpty() || types.contains(a.type)))
                .sorted(Comparator.comparing((PlatformData.Alarm a) -> a.time).reversed())
                .map(a -> m("alarmid", a.guid, "terid", a.devIdno, "alarmtype", a.type, "alarmdesc", a.desc, "eid", a.evidence,
                        "gpslat", a.lat, "gpslng", a.lng, "speed", a.speed, "direction", a.direction, "alarmtime", a.time,
                        "dealtype", a.deal, "dealuser", a.dealUser, "dealtime", a.dealTime)).toList();
    }

    /** Recordings overlapping [from, to], by start time; storage null, "" or "ALL" = any. */
    private List<Recording> recordings(Vehicle v, String from, String to, String storage) {
        return d.recordings.stream().filter(c -> c.devIdno.equals(v.devIdno) && (from == null || c.end.compareTo(from) >= 0)
                        && (to == null || c.start.compareTo(to) <= 0)
                        && (storage == null || storage.isEmpty() || "ALL".equalsIgnoreCase(storage) || storage.equalsIgnoreCase(c.storage)))
                .sorted(Comparator.comparing((Recording c) -> c.start).thenComparing(c -> c.chn)).toList();
    }

    // ---- evidence ----

    /**
     * Newest first, filtered by "terid" list, starttime/endtime, alarm types and "keyword" in: keyType 0 plate,
     * 1 device id, 2 evidence name, other = any of them.
     */
    private List<Evidence> evidence(Session s, Req r, List<Integer> types, int keyType) {
        Set<String> mine = mine(s);
        List<String> ids = r.list("terid");
        String kw = lower(r.s("keyword")), from = r.time("starttime", false), to = r.time("endtime", true);
        return d.evidence.stream().filter(e -> mine.contains(e.devIdno) && (ids.isEmpty() || ids.contains(e.devIdno))
                        && in(e.time, from, to) && (types.isEmpty() || types.contains(e.alarmType)) && (kw.isEmpty() || lower(
                        keyType == 0 ? plate(e) : keyType == 1 ? e.devIdno : keyType == 2 ? e.name : plate(e) + "\n" + e.devIdno + "\n" + e.name).contains(kw)))
                .sorted(Comparator.comparing((Evidence e) -> e.time).reversed()).toList();
    }

    private String plate(Evidence e) {
        Vehicle v = d.vehicle(e.devIdno);
        return v == null ? "" : v.name;
    }

    private Evidence evOne(Session s, String id) {
        return d.evidence.stream().filter(e -> String.valueOf(e.id).equals(id.trim()) && mine(s).contains(e.devIdno)).findFirst()
                .orElseThrow(() -> new Fail(NOT_FOUND, "no such evidence"));
    }

    private Map<String, Object> ev(Evidence e) {
        return m("evidenceid", e.id, "terid", e.devIdno, "carlicence", plate(e), "name", e.name, "alarmtype", e.alarmType,
                "time", e.time, "isread", e.read, "picturecount", e.pictures.size(), "videocount", e.videos.size());
    }

    /** Adds "pictures" [{eid, chn, time, path}] and "videos" [{eid, chn, starttime, endtime, path}]; path is mediafile/view's dir. */
    private Map<String, Object> evDetail(Evidence e) {
        Map<String, Object> o = ev(e);
        o.put("pictures", e.pictures.stream().map(p -> m("eid", e.id, "chn", p.chn, "time", p.start, "path", p.file)).toList());
        o.put("videos", e.videos.stream().map(p -> m("eid", e.id, "chn", p.chn, "starttime", p.start, "endtime", p.end, "path", p.file)).toList());
        return o;
    }

    /** A small PNG coloured from the file name, standing in for the picture. */
    private static byte[] png(String name) {
        BufferedImage img = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 36; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, (name.hashCode() + y * 4) & 0xFFFFFF);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- reverse geocoding ----

    /** The nearest place within 100 km of "lat,lng"; null when none; Fail on a bad location. */
    private Place nearest(String latLng) {
        double lat, lng;
        try {
            String[] parts = latLng.split(",");
            lat = Double.parseDouble(parts[0].trim());
            lng = Double.parseDouble(parts[1].trim());
        } catch (RuntimeException e) {
            throw new Fail(BAD_PARAM, "bad location");
        }
        if (Math.abs(lat) > 90 || Math.abs(lng) > 180) throw new Fail(BAD_PARAM, "bad location");
        Place best = null;
        double bestKm = 100;
        for (Place p : d.places) {
            double x = Math.toRadians(p.lng - lng) * Math.cos(Math.toRadians((p.lat + lat) / 2)), y = Math.toRadians(p.lat - lat);
            double km = Math.sqrt(x * x + y * y) * 6371;
            if (km <= bestKm) {
                bestKm = km;
                best = p;
            }
        }
        return best;
    }

    /** {status: 0 ok, 101 bad ak, 2 bad location; message; result: {formatted_address}}. */
    private Object baidu(Req r) {
        if (d.baidukey.isEmpty() || !d.baidukey.equals(r.s("ak"))) return m("status", 101, "message", "AK invalid");
        try {
            // The public Baidu reverse-geocoding service also reads a coordtype parameter (bd09ll
            // by default) and an output parameter that can ask for XML. Here neither is read: the
            // point is matched as given against the data places, and the answer is always JSON.
            Place p = nearest(String.valueOf(r.s("location")));
            // The public service's result also carries location, addressComponent, pois and more
            // for any point on its map. Here result holds only formatted_address, and that is the
            // empty string when no data place lies within 100 km.
            return m("status", 0, "message", "ok", "result", m("formatted_address", p == null ? "" : p.address));
        } catch (Fail f) {
            return m("status", 2, "message", "location invalid");
        }
    }

    /** {status: OK, ZERO_RESULTS, REQUEST_DENIED or INVALID_REQUEST; results: [{formatted_address}]; error_message}. */
    private Object google(Req r) {
        if (d.googlekey.isEmpty() || !d.googlekey.equals(r.s("key")))
            return m("status", "REQUEST_DENIED", "error_message", "The provided API key is invalid.", "results", List.of());
        try {
            // Google's Geocoding API also reads parameters such as language and result_type. Here
            // only key and latlng are read, and the others have no effect on the answer.
            Place p = nearest(String.valueOf(r.s("latlng")));
            // Google's results also hold address_components, geometry, place_id and types, and
            // often several entries. Here the list has at most one entry, with formatted_address
            // only. ZERO_RESULTS means no data place lies within 100 km, not that the location has
            // no address.
            return m("status", p == null ? "ZERO_RESULTS" : "OK", "results", p == null ? List.of() : List.of(m("formatted_address", p.address)));
        } catch (Fail f) {
            return m("status", "INVALID_REQUEST", "error_message", "Invalid latlng.", "results", List.of());
        }
    }

    /** {display_name, lat, lon} or {error}. */
    private Object osm(Req r) {
        try {
            // Nominatim's reverse endpoint also reads format, zoom and other parameters. Here only
            // lat and lon are read, and the answer is always JSON. A missing lat or lon becomes
            // the text "null", which fails parsing in nearest and leads to the error answer below.
            Place p = nearest(r.s("lat") + "," + r.s("lon"));
            // Nominatim's reverse answer also holds place_id, osm_type, address and boundingbox
            // for the nearest map object. Here only display_name and the data place's own lat and
            // lon appear, given as strings as Nominatim gives them, and only when a data place
            // lies within 100 km.
            if (p != null) return m("display_name", p.address, "lat", num(p.lat), "lon", num(p.lng));
        } catch (Fail ignored) {
        }
        return m("error", "Unable to geocode");
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Req r, Object data) {
        Map<String, Object> o = codeStyle(r.path) ? m("code", OK, "msg", "success") : m("errorcode", r.path.startsWith("/api") ? OK : 0);
        if (data != null) o.put("data", data);
        return o;
    }

    private static Map<String, Object> page(Req r, List<?> all, int skip, int count) {
        int from = Math.min(Math.max(skip, 0), all.size()), to = count <= 0 ? all.size() : Math.min(all.size(), from + count);
        Map<String, Object> o = ok(r, all.subList(from, to));
        o.put("total", all.size());
        return o;
    }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> o = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        return o;
    }

    private static JsonObject pick(JsonObject from, String... names) {
        JsonObject o = new JsonObject();
        for (String n : names) if (from.has(n)) o.add(n, from.get(n));
        return o;
    }

    private static boolean in(String time, String from, String to) {
        return (from == null || time.compareTo(from) >= 0) && (to == null || time.compareTo(to) <= 0);
    }

    private static long secs(String from, String to) {
        try {
            return Duration.between(LocalDateTime.parse(from, PlatformServer.TIME), LocalDateTime.parse(to, PlatformServer.TIME)).getSeconds();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String num(double v) {
        return BigDecimal.valueOf(v).stripTrailingZeros().toPlainString();
    }

    private static String lower(String s) {
        return s == null ? "" : s.trim().toLowerCase(Locale.ROOT);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** One request: query parameters, JSON body, headers; a body value wins over a query value. */
    static final class Req {
        final HttpExchange ex;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final JsonObject body;
        String pathTail = "";

        Req(HttpExchange ex) throws IOException {
            this.ex = ex;
            path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery(), b = new String(ex.getRequestBody().readAllBytes(), UTF_8).trim();
            try {
                if (raw != null) for (String kv : raw.split("&")) {
                    int i = kv.indexOf('=');
                    if (i > 0) query.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
                }
                body = b.startsWith("{") ? JsonParser.parseString(b).getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fail(BAD_PARAM, "malformed query or body");
            }
        }

        String s(String k) {
            JsonElement e = body.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            return query.get(k);
        }

        String need(String k) {
            String v = s(k);
            if (v == null || v.isEmpty()) throw new Fail(BAD_PARAM, "missing " + k);
            return v;
        }

        String key() {
            String k = s("key");
            return k != null && !k.isEmpty() ? k : ex.getRequestHeaders().getFirst("_token");
        }

        /** A whole number; def when absent. */
        long l(String k, long def) {
            String v = s(k);
            try {
                return v == null || v.isEmpty() ? def : Long.parseLong(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(BAD_PARAM, "bad number " + k);
            }
        }

        int i(String k, int def) {
            return Math.toIntExact(l(k, def));
        }

        /** A time bound; a bare date is the start or end of that day; null when absent. */
        String time(String k, boolean end) {
            String v = s(k);
            if (v == null || v.isBlank()) return null;
            v = v.trim();
            if (v.length() == 10) v += end ? " 23:59:59" : " 00:00:00";
            if (!v.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d")) throw new Fail(BAD_PARAM, "bad time " + k);
            return v;
        }

        /** A JSON array, a string holding one ("[]"), or a single value. */
        List<String> list(String k) {
            JsonElement e = body.has(k) ? body.get(k) : query.containsKey(k) ? new JsonPrimitive(query.get(k)) : null;
            List<String> out = new ArrayList<>();
            try {
                if (e == null || e.isJsonNull()) return out;
                if (e.isJsonPrimitive() && e.getAsString().trim().startsWith("[")) e = JsonParser.parseString(e.getAsString());
                if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
                else if (!e.getAsString().isEmpty()) out.add(e.getAsString());
            } catch (RuntimeException x) {
                throw new Fail(BAD_PARAM, "bad list " + k);
            }
            return out;
        }

        List<Integer> ints(String k) {
            try {
                return list(k).stream().map(v -> Integer.valueOf(v.trim())).toList();
            } catch (NumberFormatException e) {
                throw new Fail(BAD_PARAM, "bad number in " + k);
            }
        }
    }
}
