/*
 * Exercises ServerUtils requests end to end. Most tests start a local PlatformServer from a JSON
 * data file and log in through LoginActivityTest.logInAsAdmin, then issue a request and read its
 * HttpMsg from a listener. answer() turns that callback into a blocking wait of up to ten seconds
 * and requires what to be 0, while ids() pulls one field out of each entry of a page's data array.
 * The started platform is kept in a field so the @After method stops it even when a test fails.
 */
package com.symetia.ceibaii.utils;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import com.sun.net.httpserver.HttpServer;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.manager.STManager;
import com.symetia.platform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The platform calls after a login through the login screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerUtilsTest {
    private final ServerUtils server = ServerUtils.getInstance();
    private PlatformServer platform;

    @After
    public void stop() {
        if (platform != null) platform.stop();
    }

    @Test
    public void keysReachTheMiddlewareAfterLogin() throws Exception {
        // STManager keeps these keys in static state, so both are reset first; otherwise keys left
        // by an earlier test could satisfy the wait below.
        STManager.setDataEncryptKey(Map.of());
        STManager.setAllChannelAesInfo(0, false, false);
        Path cb3 = Files.createTempFile("platform-cb3", ".json");
        // This copy of the default data has its version string replaced, so the server reports a
        // different version to the app.
        Files.writeString(cb3, Files.readString(Path.of(PlatformServer.DEFAULT_DATA)).replace("\"2.6.7.1001\"", "\"3.1.0.1001\""));
        login(PlatformServer.start(0, 0, cb3));
        // CB3: the data keys of the key list; VersionBd: the channel AES key, Base64-decoded, 128 bits
        waitFor(() -> STManager.getDataEncryptKey().equals(Map.of("rsa-test-secret-1", "1"))
                && STManager.getAesKeys().equals(List.of("0123456789abcdef")));
        assertEquals(128, STManager.getAesType());
        // the keys themselves stay out of the log
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("rsa-test-secret-1") || l.msg.contains("MDOyRdD4Rri5LEIpX8ZkJn")));
    }

    @Test
    public void loadBalanceAsksForItsVideoType() throws Exception {
        // Capacity 1: a second request would make add throw inside the handler.
        BlockingQueue<String> queries = new ArrayBlockingQueue<>(1);
        // Port 0 lets the system pick a free port; the handler records the query string and
        // answers 200 with no body (length -1).
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            queries.add(ex.getRequestURI().getQuery());
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        http.start();
        server.loadBalance("http://127.0.0.1:" + http.getAddress().getPort(), "10001", "LIVE", msg -> { });
        // poll returns null after ten seconds without a request, which then fails the comparison.
        assertEquals("devid=10001&protocoltype=N9M&service=media&videoType=LIVE", queries.poll(10, TimeUnit.SECONDS));
        http.stop(0);
    }

    @Test
    public void alarmsComeFilteredAndPaged() throws Exception {
        login(PlatformServer.start(0));
        // untreated alarms of the two days, newest first, from the second on
        JSONObject page = answer(l -> server.searchRealTimeAlarmBySeg("2026-12-16 00:00:00", "2026-12-17 23:59:59", "0", new ArrayList<>(), 1, l));
        // total counts every match while data holds only the requested page, so a total of 3 with
        // two ids shows that one entry was skipped.
        assertEquals(3, page.getInt("total"));
        assertEquals("[\"A-1001\",\"A-1004\"]", ids(page, "alarmid"));
        // Filtering by alarm type 11 must return exactly these two ids, in this order.
        JSONObject overspeed = answer(l -> server.searchAlarmByOffSetDetail("2026-12-16 00:00:00", "2026-12-17 23:59:59", -1, List.of(11), 0, l));
        assertEquals("[\"A-1003\",\"A-1001\"]", ids(overspeed, "alarmid"));
    }

    @Test
    public void evidenceMarkedReadLeavesTheUnreadList() throws Exception {
        // the list asks for the last 360 days, so the data's days move to yesterday and today
        Path recent = Files.createTempFile("platform-recent", ".json");
        // replace works on the raw JSON text, so every occurrence of the two day strings moves,
        // whatever field holds it.
        Files.writeString(recent, Files.readString(Path.of(PlatformServer.DEFAULT_DATA))
                .replace("2026-12-17", LocalDate.now().toString()).replace("2026-12-16", LocalDate.now().minusDays(1).toString()));
        login(PlatformServer.start(0, 0, recent));
        assertEquals("[1]", ids(answer(l -> server.searchEvidenceList(new ArrayList<>(), "", false, 0, null, l)), "evidenceid"));
        answer(l -> server.uploadRedEvidence(1, l));
        assertEquals("[]", ids(answer(l -> server.searchEvidenceList(new ArrayList<>(), "", false, 0, null, l)), "evidenceid"));
    }

    private void login(PlatformServer started) throws Exception {
        platform = started;
        LoginActivityTest.logInAsAdmin(platform);
    }

    private static JSONObject answer(Consumer<ServerUtils.OnHttpListener> request) throws Exception {
        BlockingQueue<HttpMsg> answers = new ArrayBlockingQueue<>(1);
        request.accept(answers::add);
        HttpMsg msg = answers.poll(10, TimeUnit.SECONDS);
        // A null msg (no answer within the timeout) makes this throw a NullPointerException rather
        // than an assertion failure.
        assertEquals(0, msg.getWhat());
        return new JSONObject(msg.getMsg());
    }

    private static String ids(JSONObject page, String field) throws Exception {
        JSONArray data = page.getJSONArray("data"), ids = new JSONArray();
        for (int i = 0; i < data.length(); i++) ids.put(data.getJSONObject(i).get(field));
        return ids.toString();
    }
}
