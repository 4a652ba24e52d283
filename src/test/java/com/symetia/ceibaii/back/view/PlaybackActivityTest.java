/*
 * Drives the playback screen for one vehicle after an admin login against a locally started
 * PlatformServer. It covers the day strip and recording list for old and CB3 servers, track
 * playback on the map with play, pause and a jump to a chosen recording, and the empty-day and
 * failed-query messages. The open helper logs in, calls PlaybackActivity.start from a plain host
 * activity, builds the screen from the intent that call started, and records both controllers.
 * Every test must go through open, which sets the platform field that the @After method stops.
 */
package com.symetia.ceibaii.back.view;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.symetia.baidumapsdk.BDMapView;
import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.platform.PlatformServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Playback of vehicle 10001's 2026-12-17 (recordings 07:00-08:30, track 07:00-08:30) after a login, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {
    private PlatformServer platform;
    /**
     * Controllers of every activity a test opens; playback is inserted at index 0, so it is paused
     * and destroyed before its host.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();

    @After
    public void stop() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        // Only open sets platform, so each test must call open before this teardown runs.
        platform.stop();
    }

    @Test
    public void aDayListsItsRecordingsFromAnOldServer() throws Exception {
        assertRecordings(open(PlatformServer.start(0)));
    }

    @Test
    public void aDayListsItsRecordingsFromACb3Server() throws Exception {
        PlatformServer cb3 = PlatformServer.start(0);
        // The version is changed before open, so the login that follows sees a CB3 server, as the
        // next assertion checks.
        cb3.setVersion("3.2.1.1001");
        PlaybackActivity a = open(cb3);
        assertTrue(ServerUtils.getInstance().isCb3Server());
        assertRecordings(a);
    }

    @Test
    public void theTrackPlaysPausesAndMovesToAChosenRecording() throws Exception {
        PlaybackActivity a = open(PlatformServer.start(0));
        TextView time = a.findViewById(R.id.tv_playback_time);
        // The time label fills once the track has loaded, which the marker checks below depend on.
        waitFor(() -> time.getText().length() > 0);
        BDMapView map = (BDMapView) ((FrameLayout) a.findViewById(R.id.fl_playback_map)).getChildAt(0);
        // The map view is the first child of the map frame, and the vehicle's marker is looked up
        // by its id in the helper's name-marker map.
        Marker vehicle = ((BaseMapBDUtil) map.getBaseInfoMapUtil()).allVehicleNameMarker.get("10001");
        // Before play, the marker sits at the track's first point.
        assertEquals(22.53, vehicle.getPosition().latitude, 1e-9);

        View play = a.findViewById(R.id.btn_playback_play);
        play.performClick();
        waitFor(() -> vehicle.getPosition().latitude > 22.53); // along the track, one point a second
        play.performClick(); // pause
        double paused = vehicle.getPosition().latitude;
        // Fifteen rounds of idling and 100 ms sleeps, about 1.5 s, would have moved the marker if
        // playback were still running at one point a second.
        for (int i = 0; i < 15; i++, Thread.sleep(100)) ShadowLooper.idleMainLooper();
        assertEquals(paused, vehicle.getPosition().latitude, 1e-9);

        ListView files = a.findViewById(R.id.lv_playback_files);
        // Position 3 is the fourth row, which is the 08:00 recording in the order that
        // assertRecordings checks.
        files.performItemClick(null, 3, 0); // the 08:00 recording: plays from its start, one point on
        SeekBar seek = a.findViewById(R.id.sb_playback);
        // Progress counts seconds from the start of the track: 08:00 is 3600 s after 07:00.
        assertEquals(3600, seek.getProgress());
        assertEquals(22.5415, vehicle.getPosition().latitude, 1e-9);
        assertEquals(a.getString(R.string.playback_pause), ((TextView) play).getText().toString());

        // The button text turns back to play when the track reaches its end, so that change is
        // polled rather than slept for.
        waitFor(() -> a.getString(R.string.playback_play).equals(((TextView) play).getText().toString())); // the end, 08:30
        // 5400 s after 07:00 is 08:30, the end of the track.
        assertEquals(5400, seek.getProgress());
        play.performClick(); // again from the start, one point on
        // Play after the end restarts the track, and the marker is placed one point past the
        // first.
        assertEquals(22.532, vehicle.getPosition().latitude, 1e-9);
        assertEquals(a.getString(R.string.playback_pause), ((TextView) play).getText().toString());
    }

    @Test
    public void aDayWithNothingSaysSoAndAFailedQuerySaysConnectFail() throws Exception {
        PlaybackActivity a = open(PlatformServer.start(0));
        ListView files = a.findViewById(R.id.lv_playback_files);
        // Four rows show that the opening day has loaded before another day is picked.
        waitFor(() -> files.getCount() == 4);
        LinearLayout days = a.findViewById(R.id.ll_playback_days);
        // Day buttons carry their date string as a tag, which is how they are found here.
        days.findViewWithTag("2026-12-16").performClick();
        TextView empty = a.findViewById(R.id.tv_playback_files_empty), track = a.findViewById(R.id.tv_playback_track);
        // The wait covers both the empty-recordings text and the no-track label becoming visible.
        waitFor(() -> empty.getText().toString().equals(a.getString(R.string.playback_no_recordings)) && track.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(a.getString(R.string.playback_no_track), track.getText().toString());

        // With the server stopped, the next day query cannot connect; the list is expected to be
        // emptied and a connect-fail toast shown.
        platform.stop();
        days.findViewWithTag("2026-12-17").performClick();
        waitFor(() -> a.getString(R.string.playback_connect_fail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, files.getCount());
    }

    private static void assertRecordings(PlaybackActivity a) throws Exception {
        ListView files = a.findViewById(R.id.lv_playback_files);
        LinearLayout days = a.findViewById(R.id.ll_playback_days);
        // Waits for the four rows and for the requested day's button to be activated, that day
        // coming from the GPS time passed to start.
        waitFor(() -> files.getCount() == 4 && days.findViewWithTag("2026-12-17").isActivated());
        StringBuilder rows = new StringBuilder();
        // Rows are compared through their toString, one per line.
        for (int i = 0; i < 4; i++) rows.append(files.getItemAtPosition(i)).append('\n');
        assertEquals("CH1 07:00:00 – 07:30:00\nCH2 07:00:00 – 07:30:00\nCH1 07:30:00 – 08:00:00\nCH1 08:00:00 – 08:30:00\n", rows.toString());
        // The strip is expected to hold 31 day buttons, with the day before not activated and the
        // requested day selected.
        assertEquals(31, days.getChildCount());
        assertFalse(days.findViewWithTag("2026-12-16").isActivated());
        assertTrue(days.findViewWithTag("2026-12-17").isSelected());
    }

    /** Logs in as admin, then opens playback the way the popup's join does: vehicle 10001 at its GPS time. */
    private PlaybackActivity open(PlatformServer started) throws Exception {
        // Kept in the field so that stop() can shut this server down.
        platform = started;
        // The main-screen intent that the login returns is not used; only the logged-in state is
        // needed.
        LoginActivityTest.logInAsAdmin(platform);
        // A plain Activity calls PlaybackActivity.start, and its shadow captures the started
        // intent.
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        controllers.add(host);
        Activity activity = host.get();

        ConnectedCarInfoEntity info = new ConnectedCarInfoEntity();
        info.setId("10001");
        info.setName("BUS-001");
        info.setVehicleId(1);
        // The GPS time passed here decides which day the screen opens on.
        PlaybackActivity.start(activity, info, "2026-12-17 08:30:00");
        ActivityController<PlaybackActivity> playback = Robolectric.buildActivity(PlaybackActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Placed first so that the @After method tears playback down before its host.
        controllers.add(0, playback);
        return playback.get();
    }
}
