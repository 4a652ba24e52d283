/*
 * Drives the live-video screen for vehicle 10001 with four channels after an admin login. It
 * checks, through IBaseBiz.mNetDevice, which channels are open, which play sound and whether talk
 * runs, and checks through the server's operation logs what was recorded. openScreen builds the
 * screen from the same extras the popup's live-video button passes, waits for the device login,
 * calls surfaceCreated on each shown tile, and waits for all four channels to open, so every test
 * starts from that state. The helpers click and idle, send a double tap as raw touch events, and
 * collect the shown VideoSurfaceViews from the view tree in layout order.
 */
package com.symetia.ceibaii.real.view;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import com.symetia.baidumapsdk.BaseMapBDUtil;
import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.common.Constant;
import com.symetia.ceibaii.common.VideoFrameType;
import com.symetia.ceibaii.entity.ConnectedCarInfoEntity;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.platform.PlatformServer;
import com.symetia.rmmapdemo.api.RmMapView;
import com.symetia.rmmapdemo.entity.RMGPSData;
import com.symetia.rmmapdemo.entity.RMGPSPoint;
import com.symetia.rmsurface.VideoSurfaceView;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.IntStream;

/** The live video screen of vehicle 10001 (4 channels), the device SDK stand-in playing the device. */
@RunWith(RobolectricTestRunner.class)
public class RealVideoActivityConsTest {
    private PlatformServer platform;
    private ActivityController<RealVideoActivityCons> screen;
    private RealVideoActivityCons activity;

    @Before
    public void openScreen() throws Exception {
        CeibaiiApp.getInstance().setVideoFrameType(VideoFrameType.GROUP); // as the last screen's back left it
        platform = PlatformServer.start(0);
        // The returned main-screen intent is not used; only the logged-in state is needed.
        LoginActivityTest.logInAsAdmin(platform);

        // as the popup's live-video button opens it
        ConnectedCarInfoEntity entity = new ConnectedCarInfoEntity();
        entity.setId("10001");
        entity.setName("BUS-001");
        entity.setChannelCount(4);
        entity.setVisibleChannels(15);
        // 15 has the low four bits set, one for each of channels 0 to 3, which matches the four
        // open channels waited for below.
        entity.setSelectedChannelBits(15);
        entity.setTransmitIp("127.0.0.1");
        // Video is fetched from the PlatformServer's own port.
        entity.setTransmitPort(platform.getPort());
        Bundle bundle = new Bundle();
        // The entity goes in as a serializable extra under its class-name key.
        bundle.putSerializable("ConnectedCarInfoEntity", entity);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RealVideoActivityCons.class).putExtras(bundle);
        screen = Robolectric.buildActivity(RealVideoActivityCons.class, intent).setup();
        activity = screen.get();
        // The device must be logged in before the surfaces are created.
        waitFor(IBaseBiz.mNetDevice::isLogin);
        // Surfaces are created first, and only then is the test's wait for the four open channels
        // started.
        createSurfaces();
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().equals(Set.of(0, 1, 2, 3)));
    }

    @After
    public void stop() {
        screen.pause().stop().destroy();
        platform.stop();
        // mNetDevice is a static shared by every test in the process, so its login is ended here.
        IBaseBiz.mNetDevice.logout();
    }

    @Test
    public void openingTheScreenOpensTheSelectedChannelsAndLogsIt() throws Exception {
        // Four log entries are expected once the four channels are open; the log numbers channels
        // from 1, so device index 3 appears as channel 4.
        waitFor(() -> platform.optLogs().size() == 4);
        assertTrue(platform.optLogs().toString().contains("Open video - Channel : 4"));
    }

    @Test
    public void aChannelBoxAndOpenAllCloseAndReopenStreams() throws Exception {
        LinearLayout boxes = activity.findViewById(R.id.video_channelcount_contianer);
        // The second box toggles channel index 1: closing it leaves 0, 2 and 3 open, and a second
        // tap opens it again.
        boxes.getChildAt(1).performClick();
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().equals(Set.of(0, 2, 3)));
        boxes.getChildAt(1).performClick();
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().equals(Set.of(0, 1, 2, 3)));

        // All four channels are open, so the first press of open-all closes every channel and the
        // second reopens them.
        click(R.id.video_open_all_icon_cons);
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().isEmpty());
        click(R.id.video_open_all_icon_cons);
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().equals(Set.of(0, 1, 2, 3)));
    }

    @Test
    public void aChannelBoxTappedTwiceQuicklyIsClosedAndOpenedAgain() throws Exception {
        LinearLayout boxes = activity.findViewById(R.id.video_channelcount_contianer);
        boxes.getChildAt(1).performClick();
        boxes.getChildAt(1).performClick(); // before the first tap's delay ends
        // The wait lets any delayed work from both taps run; afterwards all four boxes must be
        // checked, including box 1.
        Thread.sleep(500);
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < 4; i++) {
            assertTrue("channel " + i, ((CheckBox) boxes.getChildAt(i).findViewById(R.id.video_channel_cb)).isChecked());
        }
    }

    @Test
    public void aStreamMessageWhoseParamIsNotAVideoSizeIsDropped() {
        FragmentVideoView video = (FragmentVideoView) activity.getSupportFragmentManager().findFragmentByTag("fragmentvideo");
        // The frame-size message carries a PARAM that is not a size; the test passes as long as no
        // exception is thrown.
        video.netstreamCallback(STNetDevMsgType.NMSG_STREAM_FRAME_SIZE, "{\"PARAM\":\"busy\"}".getBytes(StandardCharsets.UTF_8), 0, 0);
    }

    @Test
    public void aSnapshotWritesAPictureOfEachOpenChannelAndDeleteRemovesThem() throws Exception {
        click(R.id.video_snapshot_icon_cons);
        // The snapshot popup appears asynchronously, so it is polled for.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        ViewGroup thumbnails = latestPopup().getContentView().findViewById(R.id.capture_layout_imgThumbnail);
        // One thumbnail per open channel: four.
        assertEquals(4, thumbnails.getChildCount());
        // Pictures are written under the external cache directory in per-day folders; the first
        // folder is expected to hold one picture per channel.
        File[] days = new File(activity.getExternalCacheDir(), "CEIBA II/snapshot").listFiles();
        File[] pictures = days[0].listFiles();
        assertEquals(4, pictures.length);

        // Delete is checked without waiting: the popup must close and the folder must be empty
        // right after the click.
        latestPopup().getContentView().findViewById(R.id.capture_deleteImg).performClick();
        assertFalse(latestPopup().isShowing());
        assertEquals(0, days[0].listFiles().length);
    }

    @Test
    public void backClosesEveryStreamAndLeaves() throws Exception {
        click(R.id.header_left_iv);
        waitFor(activity::isFinishing);
        assertTrue(IBaseBiz.mNetDevice.getOpenChannels().isEmpty());
        // The close is logged with the same channel numbering as the open.
        waitFor(() -> platform.optLogs().toString().contains("Close video - Channel : 4"));
    }

    @Test
    public void muteSilencesTheFocusChannelUntilUnmuted() throws Exception {
        // only the focus channel plays its sound
        waitFor(() -> IBaseBiz.mNetDevice.isVoiceOn(Constant.focusChannel));
        // Exactly one of the four channel indexes has its sound on.
        assertEquals(1, IntStream.range(0, 4).filter(IBaseBiz.mNetDevice::isVoiceOn).count());
        click(R.id.video_mute_icon_cons);
        waitFor(() -> !IBaseBiz.mNetDevice.isVoiceOn(Constant.focusChannel));
        click(R.id.video_mute_icon_cons);
        waitFor(() -> IBaseBiz.mNetDevice.isVoiceOn(Constant.focusChannel));
    }

    @Test
    public void doubleTapShowsTheChannelAloneAndBack() throws Exception {
        // The third shown tile is double-tapped, which should switch to the single view on page 2.
        doubleTap(surfaces(activity.getWindow().getDecorView(), new ArrayList<>()).get(2));
        waitFor(() -> CeibaiiApp.getInstance().getVideoFrameType() == VideoFrameType.SINGLE);
        // The single view has new tiles, whose surfaces must be created again.
        createSurfaces();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.video_single_pager)).getCurrentItem());
        // The tips group is expected to hold one button for each of the four channels.
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.rg_realvideo_tips)).getChildCount());

        doubleTap(surfaces(activity.getWindow().getDecorView(), new ArrayList<>()).get(0));
        waitFor(() -> CeibaiiApp.getInstance().getVideoFrameType() == VideoFrameType.GROUP);
        createSurfaces();
        // Back in the group view, all four channels must be open again.
        waitFor(() -> IBaseBiz.mNetDevice.getOpenChannels().equals(Set.of(0, 1, 2, 3)));
    }

    @Test
    public void theMiniMapShowsTheVehicleFromItsGps() throws Exception {
        click(R.id.video_map_icon_cons);
        View map = activity.findViewById(R.id.video_map_layout);
        // After the click, the map layout must be visible on screen.
        assertTrue(map.isShown());
        RMGPSData gps = new RMGPSData.RMGPSDataBuild().setVehicleID("10001").setRMGPSPoint(new RMGPSPoint(22.5431, 113.9468)).build();
        // The GPS fix reaches the mini-map only through this EventBus event.
        EventBus.getDefault().post(new MsgEvent.GpsInfoByVideo(gps));
        BaseMapBDUtil mapUtil = (BaseMapBDUtil) ((RmMapView) ((ViewGroup) map).getChildAt(0)).getBaseInfoMapUtil();
        // A marker keyed by the vehicle id shows that the fix was drawn.
        waitFor(() -> mapUtil.allVehicleNameMarker.containsKey("10001"));
    }

    @Test
    public void theTalkBoxAsksForTheMicrophoneTalksMutedAndStopsWhenUncheckedOrLeft() throws Exception {
        click(R.id.video_talk_icon_cons);
        // Without the permission, the first tap asks for the microphone instead of talking.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The granted result is delivered by hand, as the system would after the user allows it.
        activity.onRequestPermissionsResult(Constant.PERMISSONS_REQUEST_RECORD_AUDIO,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        waitFor(IBaseBiz.mNetDevice::isTalking);
        assertFalse(IBaseBiz.mNetDevice.isVoiceOn(Constant.focusChannel));
        // While talking, the focus channel is muted and the mute button is disabled.
        assertFalse(activity.findViewById(R.id.video_mute_icon_cons).isEnabled());

        click(R.id.video_talk_icon_cons);
        // Unchecking the box stops talk and brings back the focus channel's sound.
        waitFor(() -> !IBaseBiz.mNetDevice.isTalking() && IBaseBiz.mNetDevice.isVoiceOn(Constant.focusChannel));

        click(R.id.video_talk_icon_cons); // granted now: talks at once
        waitFor(IBaseBiz.mNetDevice::isTalking);
        screen.pause().resume();
        // Pausing the screen stops talk, and the talk box is unchecked afterwards.
        waitFor(() -> !IBaseBiz.mNetDevice.isTalking());
        assertFalse(((CheckBox) activity.findViewById(R.id.video_talk_icon_cons)).isChecked());
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idling lets the work the click posted run before the test checks anything.
        ShadowLooper.idleMainLooper();
    }

    private static void doubleTap(View view) {
        // Down at 0 ms, up at 50, down at 150 and up at 200: two taps 100 ms apart, all at point
        // (10, 10).
        for (long t : new long[]{0, 50, 150, 200}) {
            int action = t == 0 || t == 150 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP;
            // Every event shares down time 0.
            view.dispatchTouchEvent(MotionEvent.obtain(0, t, action, 10, 10, 0));
        }
        // Runs the handlers the gesture posted before the caller checks the frame type.
        ShadowLooper.idleMainLooper();
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** What Android does once the tiles are on screen: their surfaces are created. */
    private void createSurfaces() {
        ShadowLooper.idleMainLooper();
        for (VideoSurfaceView surface : surfaces(activity.getWindow().getDecorView(), new ArrayList<>())) {
            surface.surfaceCreated(surface.getHolder());
        }
    }

    private static List<VideoSurfaceView> surfaces(View view, List<VideoSurfaceView> found) {
        // Adds only shown surfaces; other views are searched depth first, so the list follows the
        // tiles' layout order.
        if (view instanceof VideoSurfaceView && view.isShown()) {
            found.add((VideoSurfaceView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                surfaces(((ViewGroup) view).getChildAt(i), found);
            }
        }
        // Returns the same list it was given, so a recursive call adds its results to its caller's
        // list.
        return found;
    }
}
