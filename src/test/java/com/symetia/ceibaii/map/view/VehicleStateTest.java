/*
 * Tests the vehicle-state list and the vehicle detail dialog of the main screen after an admin
 * login against a local PlatformServer. open points each geocoder URL in HttpApi either at that
 * server or at DEAD, clears the shared GPS map, logs in, and waits until the tree and four GPS
 * positions have loaded. The list tests sort, filter and rebind rows, and check how address
 * lookups are shown, retried or dropped; the dialog test walks its four tabs. The tap, row and tab
 * helpers do what a user's touch and Android's layout would do, so that asynchronous results reach
 * the views.
 */
package com.symetia.ceibaii.map.view;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.ceibaii.map.entity.DetailCommon;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.platform.PlatformServer;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/** The vehicle-state list and the vehicle detail dialog on the main screen, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleStateTest {
    /**
     * Port 1 on the loopback address, used for geocoders that a test does not want answered.
     */
    private static final String DEAD = "http://127.0.0.1:1/";
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;

    @After
    public void stop() {
        controller.pause().stop().destroy();
        platform.stop();
        // Restores RxJava's default error handling, which one test replaces, so later tests are
        // not affected.
        RxJavaPlugins.reset();
    }

    @Test
    public void theListSortsByTimeAndPlateFiltersByNameAndOpensAVehicle() throws Exception {
        MainActivity a = open(PlatformServer.start(0), "bd");
        a.findViewById(R.id.iv_vehicle_state).performClick(); // the right-side icon
        ShadowLooper.idleMainLooper();
        ListView list = a.findViewById(R.id.lv_vehicle_state);
        // names skips the header row at position 0; the default order puts the newest position
        // time first.
        assertEquals(List.of("BUS-001", "BUS-002", "TRUCK-004", "VAN-003"), names(list)); // newest first
        // The time button reverses the order to oldest first. The plate row button then gives the
        // same order, which is also descending by plate, and the plate icon flips it to ascending.
        tap(a, R.id.tv_time_sort_btn);
        assertEquals(List.of("VAN-003", "TRUCK-004", "BUS-002", "BUS-001"), names(list));
        tap(a, R.id.ll_plate_sort_btn);
        assertEquals(List.of("VAN-003", "TRUCK-004", "BUS-002", "BUS-001"), names(list));
        tap(a, R.id.iv_plate_sort_btn);
        assertEquals(List.of("BUS-001", "BUS-002", "TRUCK-004", "VAN-003"), names(list));

        // Row 1 is the first vehicle, because row 0 is the header.
        TextView location = row(list, 1).findViewById(R.id.tv_state_location);
        waitFor(() -> location.getText().toString().equals("1 Science Park Road, Nanshan, Shenzhen")); // Baidu, with the key
        // The name line joins the plate and the speed, formatted with two decimals.
        assertEquals("BUS-001 -- 36.50 km/h", ((TextView) row(list, 1).findViewById(R.id.tv_state_name)).getText().toString());
        assertEquals("2026-12-17 08:30:00", ((TextView) row(list, 1).findViewById(R.id.tv_state_time)).getText().toString());

        ((EditText) a.findViewById(R.id.et_carstate_search)).setText("us-00");
        // The lowercase filter matches BUS-001 and BUS-002, so matching ignores case and finds the
        // text anywhere in the name.
        tap(a, R.id.tv_search_btn);
        assertEquals(List.of("BUS-001", "BUS-002"), names(list));
        // Position 2 in the filtered list is BUS-002; tapping it opens that vehicle's popup, and
        // the options fragment stays absent.
        list.performItemClick(row(list, 2), 2, 2);
        ShadowLooper.idleMainLooper();
        assertNull(a.getSupportFragmentManager().findFragmentById(R.id.fl_options));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("BUS-002", ((TextView) popup.getContentView().findViewById(R.id.pop_title)).getText().toString());
    }

    @Test
    public void theAddressFallsBackToOpenStreetMapWithNoKeys() throws Exception {
        // A copy of the default data with both map keys emptied, so only the osm geocoder that
        // open points at the server can answer.
        Path data = Files.createTempFile("platform", ".json");
        JsonObject json = JsonParser.parseString(Files.readString(Path.of(PlatformServer.DEFAULT_DATA))).getAsJsonObject();
        json.addProperty("baidukey", "");
        json.addProperty("googlekey", "");
        Files.writeString(data, json.toString());
        MainActivity a = open(PlatformServer.start(0, 0, data), "osm");
        a.findViewById(R.id.iv_vehicle_state).performClick();
        ShadowLooper.idleMainLooper();
        TextView location = row(a.findViewById(R.id.lv_vehicle_state), 1).findViewById(R.id.tv_state_location);
        waitFor(() -> location.getText().toString().equals("1 Science Park Road, Nanshan, Shenzhen"));
    }

    @Test
    public void aRowReboundToAVehicleWithNoGpsShowsOnlyItsName() throws Exception {
        MainActivity a = open(PlatformServer.start(0), "bd");
        tap(a, R.id.iv_vehicle_state);
        ListView list = a.findViewById(R.id.lv_vehicle_state);
        // In the default newest-first order, row 4 is the last vehicle.
        TextView location = row(list, 4).findViewById(R.id.tv_state_location); // VAN-003, the oldest
        // Waiting for an address first means the row is rebound after it has already shown one.
        waitFor(() -> location.getText().length() > 0);
        VehicleTreeUtils.getInstance().NODE_GPS_MAP.remove("10001"); // BUS-001 has no position now
        tap(a, R.id.tv_time_sort_btn); // oldest first: BUS-001, with no time, takes VAN-003's row
        assertEquals("BUS-001", ((TextView) row(list, 4).findViewById(R.id.tv_state_name)).getText().toString());
        // The reused row must show an empty address, not the one VAN-003 had.
        assertEquals("", ((TextView) row(list, 4).findViewById(R.id.tv_state_location)).getText().toString());
    }

    @Test
    public void anAnswerWithNoAddressIsAskedAgainNotShownAsNull() throws Exception {
        // A local HttpServer on a free loopback port answers every path with status 0, a message
        // and a null result.
        HttpServer geocoder = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        geocoder.createContext("/", x -> {
            byte[] body = "{\"status\":0,\"message\":\"No address\",\"result\":null}".getBytes();
            x.sendResponseHeaders(200, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        geocoder.start();
        MainActivity a = open(PlatformServer.start(0), "bd");
        // Set after open, replacing the geocoder URL that open pointed at the platform server.
        HttpApi.Companion.setBdMapUrl("http://127.0.0.1:" + geocoder.getAddress().getPort() + "/");
        tap(a, R.id.iv_vehicle_state);
        ListView list = a.findViewById(R.id.lv_vehicle_state);
        // The message text is shown in place of the missing address rather than the word null.
        waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.tv_state_location)).getText().toString().equals("No address"));
        tap(a, R.id.tv_time_sort_btn); // the rows are bound again, from what was kept
        // The rebind must show the message again, not null or an empty text.
        waitFor(() -> ((TextView) row(list, 1).findViewById(R.id.tv_state_location)).getText().toString().equals("No address"));
        // stop(0) shuts the server down without waiting.
        geocoder.stop(0);
    }

    @Test
    public void anAddressLookupThatFailsAfterTheListClosedIsDropped() throws Exception {
        MainActivity a = open(PlatformServer.start(0), "bd");
        List<Throwable> crashes = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(crashes::add); // what would reach the app's uncaught-exception handler
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) { // takes lookups, answers none
            HttpApi.Companion.setBdMapUrl("http://127.0.0.1:" + silent.getLocalPort() + "/");
            tap(a, R.id.iv_vehicle_state);
            row(a.findViewById(R.id.lv_vehicle_state), 1); // the rows ask for their addresses
            // The list is closed while its lookups are still waiting on the silent socket.
            tap(a, R.id.iv_back_previous);
        } // closed: the lookups still running fail now
        // The sleep gives the failing lookups time to deliver their errors, and the idle runs any
        // main-thread callbacks they posted.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        // The list must stay empty: no error from the dropped lookups reached RxJava's global
        // handler.
        assertEquals(List.of(), crashes);
    }

    @Test
    public void theDetailDialogWalksItsFourTabs() throws Exception {
        MainActivity a = open(PlatformServer.start(0), "bd");
        // the popup's detail button (shown with a 3.2.1 server and a version that shows it)
        EventBus.getDefault().post(new MsgEvent.AddOptionsFragment(VehicleTreeUtils.getInstance().NODE_STATE_MAP.get("10001")));
        ShadowLooper.idleMainLooper();
        // The latest popup window is the one this event opened, and its detail button opens the
        // dialog.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pop_vehicle_detail).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog fragment is found by its tag, and the list is read from the decor view of its
        // window.
        View dialog = ((FragmentDetailDialog) a.getSupportFragmentManager().findFragmentByTag("FragmentDetailDialog"))
                .requireDialog().getWindow().getDecorView();
        ListView list = dialog.findViewById(R.id.lv_vehicle_detail);
        // On the first tab, row 0 holds the address and row 2 the speed.
        TextView address = list.getChildAt(0).findViewById(R.id.tv_detail_right);
        waitFor(() -> address.getText().toString().equals("1 Science Park Road, Nanshan, Shenzhen"));
        assertEquals("36.50 km/h", ((TextView) list.getChildAt(2).findViewById(R.id.tv_detail_right)).getText().toString());

        tab(dialog, R.id.rb_detail_trip);
        // The trip tab is expected to load seven rows, checked below as one joined string.
        waitFor(() -> list.getAdapter().getCount() == 7);
        assertEquals("Start time 2026-12-17 08:00:00|End time 2026-12-17 08:30:00|Start address (22.54,113.94)|"
                + "Duration 00:30:00|Distance 8.10 km|Overspeeds 0|Front door opened/closed 2/2", rows(list));
        tab(dialog, R.id.rb_detail_day);
        // The day and sensor tabs are polled by their full joined text, since their loads finish
        // after the tap.
        waitFor(() -> rows(list).equals("Driving time 01:10:00|Distance 20.50 km|Stops 3|Overspeeds 1|Max speed 62.00 km/h"));
        tab(dialog, R.id.rb_detail_sensors);
        waitFor(() -> rows(list).equals("Front door On|Rear door Off|Headlights On"));

        platform.stop(); // a failed load empties the list
        tab(dialog, R.id.rb_detail_trip);
        // After the server is stopped, the trip load fails and the list is expected to become
        // empty.
        waitFor(() -> list.getAdapter().getCount() == 0);
        dialog.findViewById(R.id.iv_close).performClick();
        ShadowLooper.idleMainLooper();
        // Closing must remove the dialog fragment from the fragment manager.
        assertNull(a.getSupportFragmentManager().findFragmentByTag("FragmentDetailDialog"));
    }

    /** Logs in as admin and opens the main screen with the fleet's positions; geocoder "bd" or "osm" is the stand-in, the rest answer nothing. */
    private MainActivity open(PlatformServer server, String geocoder) throws Exception {
        platform = server;
        // With "bd", Baidu-style lookups go to the platform server; with anything else they go to
        // DEAD. The same rule is applied to OpenStreetMap with "osm".
        HttpApi.Companion.setBdMapUrl(geocoder.equals("bd") ? server.baseUrl() + "/" : DEAD);
        HttpApi.Companion.setOpenStreetUrl(geocoder.equals("osm") ? server.baseUrl() + "/" : DEAD);
        HttpApi.Companion.setGoogleMapUrl(DEAD);
        // The GPS map is a shared singleton, so it is cleared to make the wait below count only
        // positions loaded here.
        VehicleTreeUtils.getInstance().NODE_GPS_MAP.clear();
        Intent main = LoginActivityTest.logInAsAdmin(server);
        // The main screen is built from the intent that the login started.
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // Four GPS positions and a tree adapter mark the fleet as loaded before any test taps.
        waitFor(() -> ((ListView) controller.get().findViewById(R.id.lv_car_tree)).getAdapter() != null
                && VehicleTreeUtils.getInstance().NODE_GPS_MAP.size() == 4);
        return controller.get();
    }

    private static void tap(MainActivity a, int id) {
        a.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(); // the debounced buttons take the next tap after this
    }

    /** A user's tap on a tab: pressed while it is checked. */
    private static void tab(View dialog, int id) {
        RadioButton tab = dialog.findViewById(id);
        tab.setPressed(true);
        tab.performClick();
        tab.setPressed(false);
    }

    /** The row views of the list, laid out; 0 is the header. */
    private static View row(ListView list, int position) {
        ShadowLooper.idleMainLooper();
        // The list is measured at exactly 480 by 800 and laid out, so it creates its child views;
        // without layout, getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Position counts laid-out children, not adapter items, so it only reaches rows that fit
        // in 800 pixels.
        return list.getChildAt(position);
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // Starts at 1 to skip the header item.
        for (int i = 1; i < adapter.getCount(); i++) names.add(((Node) adapter.getItem(i)).getName());
        return names;
    }

    /** "title value" of each row, joined by "|". */
    private static String rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each item of the detail adapter is expected to be a DetailCommon.
            DetailCommon d = (DetailCommon) list.getAdapter().getItem(i);
            rows.add(d.getTitle() + " " + d.getValue());
        }
        return String.join("|", rows);
    }
}
