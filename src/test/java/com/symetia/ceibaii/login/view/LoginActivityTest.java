/*
 * Exercises the login screen against a PlatformServer started fresh for each test. The cases are a
 * plain login, a wrong password, two-factor codes, permissions taken from the authority answer on
 * a CB3 server, an old-server login that loads the fleet tree, and a version newer than any known
 * one. Every login goes through submit, which fills the address, user and password fields and taps
 * connect. Success is judged by the next started activity being MainActivity. logInAsAdmin and
 * waitFor are shared with the other screen tests to reach a logged-in state.
 */
package com.symetia.ceibaii.login.view;

import static com.symetia.ceibaii.activity.AppStartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.symetia.ceibaii.R;
import com.symetia.ceibaii.common.UserPower;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.ceibaii.entity.Node;
import com.symetia.ceibaii.network.HttpApi;
import com.symetia.ceibaii.tab.utils.VersionUtil;
import com.symetia.ceibaii.tab.view.MainActivity;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.platform.PlatformServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private PlatformServer platform;
    private ActivityController<LoginActivity> controller;

    @Before
    public void startPlatform() throws Exception {
        platform = PlatformServer.start(0);
    }

    @After
    public void stop() {
        // Tears down only the last controller that login stored.
        controller.pause().stop().destroy();
        platform.stop();
    }

    @Test
    public void loginReachesTheMainScreen() throws Exception {
        waitForMainScreen(login("admin", "admin"));
    }

    @Test
    public void wrongPasswordShowsItsErrorAndStays() throws Exception {
        LoginActivity activity = login("admin", "nimda");
        waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        // No activity was started and the screen is not finishing, so the user can try again.
        assertNull(shadowOf(activity).peekNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void twoFactorRefusesAWrongCodeAndPassesTheRightOne() throws Exception {
        LoginActivity activity = login("twofa", "twofa");
        enterCode(activity, "000000");
        waitFor(() -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // Tapping connect again starts a second login, which brings the code dialog back for the
        // second code.
        activity.findViewById(R.id.login_connect).performClick();
        enterCode(activity, "123456");
        waitForMainScreen(activity);
    }

    @Test
    public void powersComeFromTheAuthorityAnswerWithTheCb3AlarmRule() throws Exception {
        // The default server is replaced by one loaded from a copy of the default data with a
        // different version string, so the login sees a CB3 server.
        platform.stop();
        Path cb3 = Files.createTempFile("platform-cb3", ".json");
        // Only the exact quoted version value is replaced in the JSON text; if the default data
        // lacks that string, the copy stays unchanged.
        Files.writeString(cb3, Files.readString(Path.of(PlatformServer.DEFAULT_DATA)).replace("\"2.6.7.1001\"", "\"3.1.0.1001\""));
        platform = PlatformServer.start(0, 0, cb3);
        // A sticky power event can remain from an earlier test in the same process; removing it
        // means the wait below sees only this login's event.
        EventBus.getDefault().removeStickyEvent(MsgEvent.PowerOption.class);

        waitForMainScreen(login("viewer", "viewer"));
        waitFor(() -> EventBus.getDefault().getStickyEvent(MsgEvent.PowerOption.class) != null);
        UserPower power = UserPower.getInstance();
        assertTrue(power.isRealTimeVideo() && power.isDevicePlay());
        assertFalse(power.isTalk() || power.isHandleAlarm());
        // viewer has "306" (see alarms) but not "306-1" (handle them): on CB3 the first follows the second
        assertFalse(power.isCheckAlarm());
    }

    @Test
    public void anOldServerLoginOpensTheMainScreenWithItsFleet() throws Exception {
        HttpApi.Companion.setBaseUrl(""); // as a new process has it: only a new-server login sets it
        // The old version is set before the login, so the client takes the old-server path.
        platform.setVersion("2.4.1.1001");
        LoginActivity activity = login("admin", "admin");
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ListView tree = main.get().findViewById(R.id.lv_car_tree);
        // The tree adapter is polled until it holds four nodes, since the fleet loads after the
        // main screen is set up.
        waitFor(() -> tree.getAdapter() != null && tree.getAdapter().getCount() == 4);
        assertEquals("North Fleet(3/4)", ((Node) tree.getAdapter().getItem(0)).getName());
        // This main screen is not kept in a field, so it is torn down here instead of in the
        // @After method.
        main.pause().stop().destroy();
    }

    @Test
    public void aNewerServerCountsAsTheNewest() throws Exception {
        platform.setVersion("4.0.0.1001");
        waitForMainScreen(login("admin", "admin"));
        // A version above every known one is treated as the 3.2.1 level, and getVersionType
        // returns 321 for it.
        assertTrue(ServerUtils.getInstance().isVersion321());
        assertEquals(321, VersionUtil.INSTANCE.getVersionType("4.0.0.1001"));
    }

    private LoginActivity login(String user, String password) {
        // Each call replaces the stored controller, so a test that logs in twice leaves only the
        // second screen to the teardown.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        return submit(controller.get(), platform, user, password);
    }

    /** Types the stand-in's address, the user and the password, and taps login. */
    private static LoginActivity submit(LoginActivity activity, PlatformServer platform, String user, String password) {
        ((EditText) activity.findViewById(R.id.login_serveraddress)).setText("127.0.0.1:" + platform.getPort());
        ((EditText) activity.findViewById(R.id.login_username)).setText(user);
        ((EditText) activity.findViewById(R.id.login_userpassword)).setText(password);
        // The click only starts the login; callers wait for its results with waitFor.
        activity.findViewById(R.id.login_connect).performClick();
        return activity;
    }

    /** Logs in as admin against the stand-in and gives the intent of the main screen that the login starts. */
    public static Intent logInAsAdmin(PlatformServer platform) throws Exception {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = submit(login.get(), platform, "admin", "admin");
        // The login answers asynchronously, so the next started activity is polled for.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // getNextStartedActivity consumes the intent, unlike the peek used in the wait.
        Intent main = shadowOf(activity).getNextStartedActivity();
        // The login screen is torn down here because no caller's teardown holds it.
        login.pause().stop().destroy();
        // The intent is returned unstarted; callers may build MainActivity from it or ignore it.
        return main;
    }

    private static void enterCode(LoginActivity activity, String code) throws Exception {
        // The two-factor dialog only exists after the server asks for a code, so the wait covers
        // both its creation and its being added.
        waitFor(() -> activity.getTwoFactoryDialog() != null && activity.getTwoFactoryDialog().isAdded());
        Dialog dialog = activity.getTwoFactoryDialog().getDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(code);
        // Tapping the verify icon submits the code typed into the dialog.
        dialog.findViewById(R.id.iv_verify_code).performClick();
    }

    private static void waitForMainScreen(LoginActivity activity) throws Exception {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // Consumes the started intent, so a later peek sees only intents started after this one.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
