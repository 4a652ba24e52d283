package com.symetia.ceibaii.talk;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.login.view.LoginActivity;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.VehicleTreeUtils;
import com.symetia.platform.PlatformServer;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The vehicle popup's talk, capture and send-text actions, from a login on the platform stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VehicleActionsTest {
    private PlatformServer platform;
    private ActivityController<MainActivity> controller;

    @Before
    public void logInAndOpen() throws Exception {
        platform = PlatformServer.start(0);
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.login_serveraddress)).setText("127.0.0.1:" + platform.getPort());
        ((EditText) activity.findViewById(R.id.login_username)).setText("admin");
        ((EditText) activity.findViewById(R.id.login_userpassword)).setText("admin");
        activity.findViewById(R.id.login_connect).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent main = shadowOf(activity).getNextStartedActivity();
        login.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class, main).setup();
        waitFor(() -> VehicleTreeUtils.getInstance().NODE_STATE_MAP.containsKey("10004"));
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
        platform.stop();
    }

    @Test
    public void aTextReachesTheVehicleAndAnEmptyOneIsNotSent() throws Exception {
        Dialog dialog = action("10004", R.id.lay_pop_issued, "SendTextDialogFragment");
        dialog.findViewById(R.id.tv_send_text_send).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Type a text first", ShadowToast.getTextOfLatestToast());

        ((EditText) dialog.findViewById(R.id.et_send_text)).setText("Please call the office");
        dialog.findViewById(R.id.tv_send_text_send).performClick();
        waitFor(() -> "Text sent".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("Please call the office"), platform.textsSentTo("10004"));
        assertEquals(List.of(), platform.textsSentTo("10001"));
        assertNull(fragment("SendTextDialogFragment"));
    }

    /** Opens the vehicle's popup, taps one of its actions and returns the dialog that it opens. */
    private Dialog action(String devIdno, int button, String tag) throws Exception {
        EventBus.getDefault().post(new MsgEvent.AddOptionsFragment(node(devIdno)));
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        waitFor(() -> fragment(tag) != null && fragment(tag).getDialog() != null);
        return fragment(tag).getDialog();
    }

    private DialogFragment fragment(String tag) {
        ShadowLooper.idleMainLooper();
        return (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag(tag);
    }

    private static Node node(String devIdno) {
        return VehicleTreeUtils.getInstance().NODE_STATE_MAP.get(devIdno);
    }
}
