// Stand-in for the platform server, used by runs and tests: the fleet data it answers from,
// read by Gson from stubs/platform/data.json (field names here are the names in that file).
package com.symetia.platform;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;

final class PlatformData {
    /** Balance-server version; "3.x.y.z" makes the app treat the server as CB3, "2.6.7.x" as a 2.67 server
     * (the app reads versions of at least 9 characters only, like "2.6.7.1001"). */
    String version = "2.6.7.1001";
    /** Map keys given by the system config and checked by the reverse-geocoding paths. */
    String baidukey = "", googlekey = "";
    /** type, EncryptionKey, AESKey (old path) and rsaSecretKey, aesSecretKey lists (CB3 path). */
    JsonObject encryption = new JsonObject();
    /** Channel AES keys: keyType, key (Base64), channels. */
    List<JsonObject> channelAes = new ArrayList<>();
    /** Every power key the authority answer lists; a user's "powers" say which are granted ("*" = all). */
    List<String> powerKeys = new ArrayList<>();
    List<User> users = new ArrayList<>();
    List<Group> groups = new ArrayList<>();
    List<Vehicle> vehicles = new ArrayList<>();
    List<Trip> trips = new ArrayList<>();
    List<Io> io = new ArrayList<>();
    List<Alarm> alarms = new ArrayList<>();
    List<Evidence> evidence = new ArrayList<>();
    List<Recording> recordings = new ArrayList<>();
    List<Point> track = new ArrayList<>();
    List<Place> places = new ArrayList<>();

    /** groups: the ids of the groups whose vehicles the user sees; empty = all. */
    static final class User {
        int id;
        String name, password, code = "";
        boolean twoFactor;
        List<String> powers = new ArrayList<>();
        List<Integer> groups = new ArrayList<>();

        boolean has(String power) {
            return powers.contains("*") || powers.contains(power);
        }
    }

    static final class Group {
        int id, parent;
        String name;
    }

    static final class Vehicle {
        String devIdno, name, gpsTime = "";
        int vehicleId, group, channels, linkType, online, direction;
        double lat, lng, speed;
    }

    static final class Trip {
        String devIdno, start, end;
        double lat, lng, distance, maxspeed;
        int overspeed, stops;
        List<Door> doors = new ArrayList<>();
    }

    static final class Door {
        int iousage, open, close;
    }

    static final class Io {
        String devIdno, state, name;
        int num, usage;
    }

    /** deal: 0 untreated, 1 treated. evidence: id of the linked evidence or "". */
    static final class Alarm {
        String guid, devIdno, time, desc = "", dealUser = "", dealTime = "", evidence = "";
        int type, deal, direction;
        double lat, lng, speed;
    }

    /** read: 0 unread, 1 read, 2 red-flagged. */
    static final class Evidence {
        int id, alarmType, read;
        String devIdno, time, name = "";
        List<Media> pictures = new ArrayList<>(), videos = new ArrayList<>();
    }

    /** A picture uses start as its time and has no end. */
    static final class Media {
        int chn;
        String start, end = "", file;
    }

    /** chn is 0-based; storage MASTER, BACKUP or CENTER; type is the file type (0 normal, 1 alarm). */
    static final class Recording {
        String devIdno, start, end, file, storage = "MASTER";
        int chn, type;
        long size;
    }

    static final class Point {
        String devIdno, time;
        double lat, lng, speed;
        int direction;
    }

    static final class Place {
        double lat, lng;
        String address;
    }

    static PlatformData load(Path path) throws IOException {
        PlatformData d = new Gson().fromJson(Files.readString(path, StandardCharsets.UTF_8), PlatformData.class);
        if (d == null) throw new IOException("empty data file " + path);
        return d;
    }

    Vehicle vehicle(String devIdno) {
        for (Vehicle v : vehicles) if (v.devIdno.equals(devIdno)) return v;
        return null;
    }

    /** True when allowed (a user's groups) is empty or holds the group. */
    static boolean inGroups(int group, List<Integer> allowed) {
        return allowed.isEmpty() || allowed.contains(group);
    }
}
