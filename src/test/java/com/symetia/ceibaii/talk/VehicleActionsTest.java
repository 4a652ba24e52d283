/*
 * Exercises the vehicle popup's send-text, talk and remote-capture actions against a local
 * PlatformServer, after an admin login opens MainActivity. Each action posts an AddOptionsFragment
 * event for device 10004's node from NODE_STATE_MAP, taps a popup button and finds the resulting
 * DialogFragment by tag. The main looper is run on every lookup. Some tests change shared state:
 * the server version in ServerVersionUtil, RMNetSDK callbacks, RxJava's error handler and the
 * login of IBaseBiz.mNetDevice. They set it back later in the same test. Waits use waitFor, fixed
 * sleeps, or idling the looper by a span of time where a timer is involved.
 */
package com.symetia.ceibaii.talk;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.activity.CeibaiiApp;
import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.login.view.LoginActivityTest;
import com.symetia.ceibaii.tab.utils.ServerVersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.CeibaUtils;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.ceibaii.view.CaptureSaveDialogFragment;
import com.symetia.ceibaii.view.CaptureWindow;
import com.symetia.netdevice.STNetDeviceCallback;
import com.symetia.netdevice.devtype.STNetDevMsgType;
import com.symetia.platform.PlatformServer;
import com.symetia.rmmiddleware.RMNetSDK;

import io.reactivex.plugins.RxJavaPlugins;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** The vehicle popup's talk, capture and send-text actions, from a login on the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleActionsTest {
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;

    @Before
    public void logInAndOpen() throws Exception {
        platform = PlatformServer.start(0);
        Intent main = LoginActivityTest.logInAsAdmin(platform);
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        // this screen's tree (its load refills the vehicle map that an earlier test left), and
        // the vehicle's position, which the popup needs
        ListView tree = controller.get().findViewById(R.id.lv_car_tree);
        waitFor(() -> tree.getAdapter() != null && VehicleTreeUtils.getInstance().NODE_GPS_MAP.containsKey("10004"));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        platform.stop();
    }

    @Test
    public void aTextReachesTheVehicleAndAnEmptyOneIsNotSent() throws Exception {
        Dialog dialog = action("10004", R.id.lay_pop_issued, "SendTextDialogFragment");
        // Send is tapped while the text field is empty.
        dialog.findViewById(R.id.tv_send_text_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_send_text)).setText("Please call the office");
        dialog.findViewById(R.id.tv_send_text_send).performClick();
        // The toast is polled because the send finishes asynchronously.
        waitFor(() -> "Text sent".equals(ShadowToast.getTextOfLatestToast()));
        // The platform records texts per device, so the text reached 10004 only and nothing went
        // to 10001.
        assertEquals(List.of("Please call the office"), platform.textsSentTo("10004"));
        assertEquals(List.of(), platform.textsSentTo("10001"));
        // A successful send closes the dialog.
        assertNull(fragment("SendTextDialogFragment"));
    }

    @Test
    public void talkOpensAfterTheDeviceLoginAndStopClosesIt() throws Exception {
        Dialog dialog = action("10004", R.id.lay_pop_intercom, "TalkDialogFragment");
        // The intercom button stays disabled while a talk dialog is open.
        assertFalse(popupButton(R.id.lay_pop_intercom).isEnabled());
        waitFor(() -> IBaseBiz.mNetDevice.isTalking() && fragment("popTalkWindow") == null); // the wait ends
        // The shared device object is logged in to the tapped vehicle, not another one.
        assertEquals("10004", IBaseBiz.mNetDevice.getDevIdno());

        dialog.findViewById(R.id.btn_stop).performClick();
        // Stop must log the device out and close the dialog. Only then is the intercom button
        // enabled again.
        waitFor(() -> !IBaseBiz.mNetDevice.isLogin() && fragment("TalkDialogFragment") == null);
        assertFalse(IBaseBiz.mNetDevice.isTalking());
        assertTrue(popupButton(R.id.lay_pop_intercom).isEnabled());
    }

    @Test
    public void talkWithoutADeviceLoginShowsItsMessages() throws Exception {
        platform.stop(); // no load balance answer, so no device login and no online message
        Dialog dialog = action("10004", R.id.lay_pop_intercom, "TalkDialogFragment");
        // Each poll moves the looper's clock on by one second, so the timeout that raises this
        // toast can elapse without real waiting.
        waitFor(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return "TRUCK-004 did not come online in time".equals(ShadowToast.getTextOfLatestToast());
        });
        assertNull(fragment("popTalkWindow"));
        dialog.findViewById(R.id.btn_stop).performClick();
        waitFor(() -> fragment("TalkDialogFragment") == null);

        ServerVersionUtil.INSTANCE.setVersionType("2.6.4.1001"); // a 2.6.4 server talks without waiting
        // tap is used rather than action, since the dialog may close before a lookup could find
        // it.
        tap("10004", R.id.lay_pop_intercom);
        waitFor(() -> "Could not open talk with the vehicle".equals(ShadowToast.getTextOfLatestToast()));
        waitFor(() -> fragment("TalkDialogFragment") == null);
        assertTrue(popupButton(R.id.lay_pop_intercom).isEnabled());
        // The version is shared across tests, so the default is restored. It is reached only when
        // the checks above pass.
        ServerVersionUtil.INSTANCE.setVersionType("2.6.7.1001");
    }

    @Test
    public void talkStoppedBeforeTheVehicleCameOnlineDoesNotOpenWhenItDoes() throws Exception {
        platform.stop(); // no device login, so the only online message is the one posted below
        Dialog dialog = action("10004", R.id.lay_pop_intercom, "TalkDialogFragment");
        dialog.findViewById(R.id.btn_stop).performClick();
        waitFor(() -> fragment("TalkDialogFragment") == null);
        // The vehicle's online message is posted by hand after the talk was stopped.
        RMNetSDK.postDevMsg(STNetDevMsgType.NMSG_REG_ONLINE, "10004".getBytes(), 0, 0);
        // The pause gives the message time to be handled before the main looper runs what it
        // queued.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode()); // as no talk was opened
    }

    @Test
    public void theSaveDialogComesBackAfterTheScreenTurns() throws Exception {
        String path = capture(1).getImgPath();
        // recreate rebuilds the activity as on a rotation, so the save dialog must be restored
        // with the same image path and vehicle title.
        controller.recreate();
        CaptureSaveDialogFragment again = (CaptureSaveDialogFragment) fragment("CaptureSaveDialogFragment");
        assertEquals(path, again.getImgPath());
        assertEquals("TRUCK-004", ((TextView) again.getDialog().findViewById(R.id.pop_save_capture_title)).getText().toString());
    }

    @Test
    public void aCaptureOfChannel2IsSavedToTheMediaStoreOrDeleted() throws Exception {
        // Row 1 of the channel list is channel 2, as the file name below ends in _2.
        CaptureSaveDialogFragment saved = capture(1);
        File first = new File(saved.getImgPath());
        assertTrue(first.getPath(), first.getPath().matches(".*/remote_snapshot/TRUCK-004/\\d{14}_2\\.png"));
        assertTrue(first.exists());
        // Saving inserts exactly one MediaStore image row, whose display name is the file's name.
        saved.getDialog().findViewById(R.id.map_capture_save).performClick();
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        waitFor(() -> resolver.getInsertStatements().size() == 1);
        assertEquals(first.getName(), resolver.getInsertStatements().get(0).getContentValues().getAsString(MediaStore.Images.ImageColumns.DISPLAY_NAME));
        // The device login made for the capture has ended by the time the save dialog is used.
        assertFalse(IBaseBiz.mNetDevice.isLogin());

        CaptureSaveDialogFragment cancelled = capture(2);
        // Cancelling deletes only this capture's file; the saved first file stays and no second
        // row is inserted.
        cancelled.getDialog().findViewById(R.id.map_save_capture_cancle).performClick();
        assertFalse(new File(cancelled.getImgPath()).exists());
        assertTrue(first.exists());
        assertEquals(1, resolver.getInsertStatements().size());
    }

    // ---- capture windows: work off the main thread, leave no device callback behind ----

    @Test
    public void theMapCaptureWindowSnapshotsWhileTheMainThreadIsBusy() throws Exception {
        // The CaptureWindow shows its dialog on construction, which is why the latest dialog is
        // read right away.
        new CaptureWindow(controller.get(), "TRUCK-004", "10004", 15);
        int before = pictures();
        ShadowDialog.getLatestDialog().findViewById(R.id.map_mark_confirm).performClick();
        // The poll runs for at most 100 × 50 ms = 5 s.
        for (int i = 0; i < 100 && pictures() == before; i++) Thread.sleep(50); // the main looper is not run
        assertEquals(before + 1, pictures());
        waitFor(() -> !IBaseBiz.mNetDevice.isLogin());
    }

    @Test
    public void aCaptureThatDoesNotWaitForTheVehicleIgnoresItsLaterOnlineMessages() throws Exception {
        ServerVersionUtil.INSTANCE.setVersionType("2.6.4.1001"); // a 2.6.4 server captures without waiting
        // The capture runs without waiting for the vehicle to come online, and the default version
        // is restored at once.
        CaptureSaveDialogFragment cancelled = capture(1);
        ServerVersionUtil.INSTANCE.setVersionType("2.6.7.1001");
        cancelled.getDialog().findViewById(R.id.map_save_capture_cancle).performClick();
        IBaseBiz.mNetDevice.login("127.0.0.1", platform.getPort(), "", "", "10004", 0); // online 300 ms later
        // 800 ms is well past the 300 ms delay, so the online message has been delivered before
        // the looper runs.
        Thread.sleep(800);
        ShadowLooper.idleMainLooper();
        // The late online message must not write a new file at the cancelled capture's path.
        assertFalse(new File(cancelled.getImgPath()).exists());
        // The direct login is ended so that no device session carries over into other tests.
        IBaseBiz.mNetDevice.logout();
    }

    @Test
    public void aCaptureClosedWhileWaitingForTheVehicleDoesNothingAfterwards() throws Exception {
        AtomicBoolean sent = new AtomicBoolean();
        STNetDeviceCallback lost = (type, data, p2, p3) -> {
            // compareAndSet lets only the first online message throw, so the callback stays inert
            // for any later one.
            if (type == STNetDevMsgType.NMSG_REG_ONLINE && sent.compareAndSet(false, true)) {
                throw new ThreadDeath(); // ends its delivery: the vehicle never comes online
            }
        };
        // Registered before the capture, so it sees the online message that the capture waits for.
        RMNetSDK.registerDevMsgCallback(lost);
        List<Throwable> errors = new CopyOnWriteArrayList<>();
        // RxJava errors that would go to the default handler are collected, so any late failure of
        // the closed capture shows up as a list entry.
        RxJavaPlugins.setErrorHandler(errors::add);
        Dialog dialog = action("10004", R.id.lay_pop_capture, "RemoteCaptureWindow");
        dialog.findViewById(R.id.map_mark_confirm).performClick();
        waitFor(sent::get);
        // The dialog is cancelled while the capture is still waiting for the vehicle.
        dialog.findViewById(R.id.map_mark_cancel).performClick();
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS); // past the 60 s wait
        // The handler, callback and device login are reset before the assertion, so a failure
        // leaves no shared state behind.
        RxJavaPlugins.reset();
        RMNetSDK.unregisterDevMsgCallback(lost);
        IBaseBiz.mNetDevice.logout();
        assertEquals(List.of(), errors);
    }

    /** How many remote snapshots of TRUCK-004 are on file. */
    private int pictures() {
        // File.list returns null when the folder does not exist yet, which counts as no pictures.
        String[] names = new File(CeibaUtils.getFileBasePath(controller.get()), CeibaiiApp.getInstance().getAppName() + "/remote_snapshot/TRUCK-004").list();
        return names == null ? 0 : names.length;
    }

    /** Picks the channel of a row in the vehicle's capture dialog, confirms and returns the save dialog that follows. */
    private CaptureSaveDialogFragment capture(int row) throws Exception {
        Dialog dialog = action("10004", R.id.lay_pop_capture, "RemoteCaptureWindow");
        ((ListView) dialog.findViewById(R.id.pop_capture_listview)).performItemClick(null, row, row);
        dialog.findViewById(R.id.map_mark_confirm).performClick();
        // The save dialog must be present and the capture dialog gone, showing the one replaced
        // the other.
        waitFor(() -> fragment("CaptureSaveDialogFragment") != null && fragment("RemoteCaptureWindow") == null);
        // The capture's device login ends asynchronously, so it is awaited too. Later code then
        // starts from a logged-out device.
        waitFor(() -> !IBaseBiz.mNetDevice.isLogin());
        return (CaptureSaveDialogFragment) fragment("CaptureSaveDialogFragment");
    }

    private View popupButton(int id) {
        // Only the most recent popup is read, which is the one opened by the latest tap.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    /** Opens the vehicle's popup, taps one of its actions and returns the dialog that it opens. */
    private Dialog action(String devIdno, int button, String tag) throws Exception {
        tap(devIdno, button);
        // getDialog stays null until the fragment has created its dialog, so both are awaited.
        waitFor(() -> fragment(tag) != null && fragment(tag).getDialog() != null);
        return fragment(tag).getDialog();
    }

    private void tap(String devIdno, int button) {
        EventBus.getDefault().post(new MsgEvent.AddOptionsFragment(node(devIdno)));
        // The looper is run so the popup is showing before its button is looked up.
        ShadowLooper.idleMainLooper();
        popupButton(button).performClick();
    }

    private DialogFragment fragment(String tag) {
        // Pending main-thread work runs first, so fragments committed just before are found.
        ShadowLooper.idleMainLooper();
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Node node(String devIdno) {
        // NODE_STATE_MAP is keyed by device id and is filled by the tree load that setup waits
        // for.
        return VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(devIdno);
    }
}
