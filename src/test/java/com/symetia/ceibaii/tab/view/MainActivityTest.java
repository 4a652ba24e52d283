/*
 * Drives the main screen under Robolectric against a local PlatformServer. Before each test it
 * logs in as admin, builds MainActivity from the login's intent and waits for the tree to load.
 * The tests then work the tree, the search box, map markers, device messages and the vehicle
 * popup. Most effects arrive asynchronously, so checks poll through waitFor or run the main looper
 * before reading a popup. The helpers read everything through the tree's adapter and the map's
 * name-to-marker table. After each test the activity is destroyed and then the server is stopped.
 */
package com.symetia.ceibaii.tab.view;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.symetia.baidumapsdk.BDMapView;
import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.back.view.PlaybackActivity;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.ceibaii.real.view.RealVideoActivityCons;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.platform.PlatformServer;
import com.symetia.rmmiddleware.RMNetSDK;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;
    private ListView tree;
    private BDMapView map;

    /** Logs in as admin and opens the main screen that the login starts, with its tree loaded. */
    @Before
    public void logInAndOpen() throws Exception {
        platform = PlatformServer.start(0);
        Intent main = LoginActivityTest.logInAsAdmin(platform);

        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        tree = controller.get().findViewById(R.id.lv_car_tree);
        // The map view is taken as the first child of the map frame; the cast fails if anything
        // else sits there.
        map = (BDMapView) ((ViewGroup) controller.get().findViewById(R.id.fl_map)).getChildAt(0);
        // The tree loads asynchronously, so setup waits until the top group row shows its counts;
        // every test starts from this four-row list.
        waitFor(() -> rows().contains("North Fleet(3/4)"));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        platform.stop();
    }

    @Test
    public void searchCheckMoveAndTapAVehicle() throws Exception {
        assertEquals(List.of("North Fleet(3/4)", "City Buses(1/2)", "BUS-001", "TRUCK-004"), rows());
        // Position 1 is City Buses in the four-row list; opening it inserts its two vehicles right
        // after it, at positions 2 and 3, giving six rows.
        tree.performItemClick(null, 1, 1); // opens City Buses
        waitFor(() -> rows().size() == 6);
        assertEquals(List.of("BUS-002", "VAN-003"), rows().subList(2, 4));

        ((EditText) controller.get().findViewById(R.id.et_search)).setText("us-00");
        // The search matches BUS-001 and BUS-002 although the typed case differs, and the group
        // counts shrink to the filtered vehicles. BUS-001 lands in row 3.
        waitFor(() -> rows().equals(List.of("North Fleet(2/2)", "City Buses(1/1)", "BUS-002", "BUS-001")));
        // Checking BUS-001 in the filtered list puts its marker on the map.
        check(3);
        waitFor(() -> marker("BUS-001") != null);

        ((EditText) controller.get().findViewById(R.id.et_search)).setText("");
        // With the search cleared, the six rows come back as North Fleet, City Buses, BUS-002,
        // VAN-003, BUS-001 and TRUCK-004. So row 4 is BUS-001, and its check mark survives the
        // filter.
        waitFor(() -> rows().size() == 6 && node(4).isChecked());
        // A GPS push for device 10001 moves the BUS-001 marker, which ties that device to that
        // vehicle.
        platform.pushGps("10001", 22.5441, 113.9478, 50);
        waitFor(() -> marker("BUS-001").getPosition().latitude == 22.5441);

        // The marker's map position is projected to screen pixels so that the touch below lands on
        // it.
        Point p = map.getBaiduMap().getProjection().toScreenLocation(marker("BUS-001").getPosition());
        // A down and an up at the same point, 10 ms apart, make a tap on the marker.
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, p.x, p.y, 0));
        map.getMapView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, p.x, p.y, 0));
        ShadowLooper.idleMainLooper(); // the popup sets its texts through post()
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("BUS-001", ((TextView) popup.getContentView().findViewById(R.id.pop_title)).getText().toString());
        // A speed of 50 is shown with two decimals and its unit.
        assertEquals("50.00 km/h", ((TextView) popup.getContentView().findViewById(R.id.pop_speed_content)).getText().toString());
        // its untreated overspeed (type 11), not its handled emergency
        assertEquals("Overspeed", ((TextView) popup.getContentView().findViewById(R.id.pop_alarmtype_content)).getText().toString());
        popup.getContentView().findViewById(R.id.btn_realtime_play).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next check sees only the
        // playback start.
        assertEquals(RealVideoActivityCons.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        popup.getContentView().findViewById(R.id.lay_pop_playback).performClick();
        assertEquals(PlaybackActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());

        // A second tap on the same mark unchecks BUS-001 and removes its marker.
        check(4);
        waitFor(() -> marker("BUS-001") == null);
        assertFalse(node(4).isChecked());
    }

    @Test
    public void aSearchClearedBeforeItEndsLeavesTheTreeTappable() throws Exception {
        // The text is set and cleared without waiting, so the "us-00" filter may still be running
        // when the tap comes; the tap must still open City Buses.
        EditText search = controller.get().findViewById(R.id.et_search);
        search.setText("us-00");
        search.setText("");
        tree.performItemClick(null, 1, 1); // opens City Buses
        waitFor(() -> rows().size() == 6);
    }

    @Test
    public void onlineAndAlarmLinesUpdateTheTree() throws Exception {
        // An online line with online 0 for device 10001 takes BUS-001 offline and lowers North
        // Fleet's count from 3 to 2.
        message(STNetDevMsgType.NMSG_MSG_ONLINE, "{\"type\":\"online\",\"devIdno\":\"10001\",\"online\":0}");
        waitFor(() -> rows().get(0).equals("North Fleet(2/4)"));
        // BUS-001 still has an untreated alarm, so it stays before TRUCK-004
        assertEquals(List.of("BUS-001", "TRUCK-004"), rows().subList(2, 4));
        // A GPS line with alarm 0 moves BUS-001 behind TRUCK-004.
        message(STNetDevMsgType.NMSG_MSG_GPS, "{\"type\":\"gps\",\"devIdno\":\"10001\",\"lat\":22.5,\"lng\":113.9,"
                + "\"speed\":0,\"direction\":0,\"gpsTime\":\"2026-12-17 09:00:00\",\"alarm\":0}");
        waitFor(() -> rows().subList(2, 4).equals(List.of("TRUCK-004", "BUS-001")));
        // A new alarm line for the same device brings BUS-001 back in front and gives it the alarm
        // icon; node(2) is BUS-001 at that point.
        message(STNetDevMsgType.NMSG_MSG_ALARM, "{\"type\":\"alarm\",\"devIdno\":\"10001\",\"alarmType\":2,"
                + "\"alarmTime\":\"2026-12-17 09:01:00\"}");
        waitFor(() -> rows().subList(2, 4).equals(List.of("BUS-001", "TRUCK-004")));
        assertEquals(R.drawable.car_alarm, node(2).getLogo());
    }

    @Test
    public void vehicleStateListTakesTheBackKeyUntilItOpensAVehicle() {
        MainActivity activity = controller.get();
        boolean[] back = {false};
        // The handler records whether a back key reached it instead of the activity's own
        // handling.
        activity.setBackHandleKeyDown(() -> back[0] = true);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back[0]);

        // In the four-row list, row 3 is TRUCK-004. Posting the event opens its popup and centres
        // the map on the vehicle.
        EventBus.getDefault().post(new MsgEvent.AddOptionsFragment(node(3)));
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("TRUCK-004", ((TextView) popup.getContentView().findViewById(R.id.pop_title)).getText().toString());
        // TRUCK-004's only alarm is handled
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.alarmtime_layout).getVisibility());
        assertNotEquals(R.drawable.car_alarm, node(3).getLogo());
        assertEquals(22.6, map.getBaseInfoMapUtil().getMapCenter().latitude, 1e-9);
        // Once the popup is open, the back key no longer reaches the handler.
        back[0] = false;
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(back[0]);
    }

    @Test
    public void thePopupHidesCaptureWithoutTheCaptureRight() {
        // The right is switched off on the shared UserPower instance, and this test does not
        // switch it back on.
        UserPower.getInstance().setCapturePicture(false);
        EventBus.getDefault().post(new MsgEvent.AddOptionsFragment(node(3)));
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.lay_pop_capture).getVisibility());
    }

    /** A line of the message server, as the device SDK hands it over. */
    private static void message(STNetDevMsgType type, String line) {
        // The line goes in as UTF-8 bytes through the same entry point the SDK uses for incoming
        // messages.
        RMNetSDK.postDevMsg(type, line.getBytes(StandardCharsets.UTF_8), 0, 0);
    }

    private List<String> rows() {
        List<String> names = new ArrayList<>();
        // The adapter is checked on every pass, so before the tree has one this returns an empty
        // list rather than throwing; waitFor conditions may call it early.
        for (int i = 0; tree.getAdapter() != null && i < tree.getAdapter().getCount(); i++) names.add(node(i).getName());
        return names;
    }

    private Node node(int row) {
        return (Node) tree.getAdapter().getItem(row);
    }

    /** Taps the check mark of a row. */
    private void check(int row) {
        // A fresh row view is built from the adapter instead of being found among the list's
        // children, so the row need not be laid out on screen.
        tree.getAdapter().getView(row, null, tree).findViewById(R.id.tree_car_mark).performClick();
    }

    private Marker marker(String name) {
        // Returns null when the vehicle has no marker, which the tests use to see that a vehicle
        // is unchecked.
        return ((BaseMapBDUtil) map.getBaseInfoMapUtil()).allVehicleNameMarker.get(name);
    }
}
