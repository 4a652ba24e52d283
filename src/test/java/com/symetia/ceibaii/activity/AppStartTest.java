/*
 * Checks under Robolectric that the manifest's application object sets up its manager, resolves
 * and binds the talk service, and saves the push registration ID in its preferences. It then
 * drives the talk service with EventBus open and close events and checks that destroying the
 * service unregisters it. The shared waitFor helper, which the other screen tests import, polls a
 * condition while idling the main looper, so that posted callbacks and background work can finish
 * between checks.
 */
package com.symetia.ceibaii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import cn.jpush.android.api.JPushInterface;

import com.symetia.ceibaii.biz.IBaseBiz;
import com.symetia.ceibaii.entity.MsgEvent;
import com.symetia.manager.STManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsFromItsManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof CeibaiiApp);
        assertTrue(STManager.isInit());

        // The service is looked up by its action, limited to the app's own package; get(0) throws
        // if the manifest resolves nothing.
        List<ResolveInfo> services = app.getPackageManager()
                .queryIntentServices(new Intent("com.symetia.ceibaii.CEIBAII_SERVICE").setPackage(app.getPackageName()), 0);
        assertEquals(TalkService.class.getName(), services.get(0).serviceInfo.name);
        // The application is expected to have bound exactly one service connection while it was
        // created.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());

        String token = JPushInterface.getRegistrationID(app);
        assertFalse(token.isEmpty());
        // The same ID must be stored under push_token in ceibaii_config; the null default makes a
        // missing key fail this equality.
        assertEquals(token, app.getSharedPreferences("ceibaii_config", Context.MODE_PRIVATE).getString("push_token", null));
    }

    @Test
    public void talkServiceOpensAndClosesTalk() throws Exception {
        ServiceController<TalkService> service = Robolectric.buildService(TalkService.class).create();
        // The device login must return 0 before any talk event is posted.
        assertEquals(0, IBaseBiz.mNetDevice.login("127.0.0.1", 6608, "admin", "", "D1001", 0));

        EventBus.getDefault().post(new MsgEvent.OpenTalk());
        // Talk starts asynchronously after the event, so the state is polled rather than asserted
        // at once.
        waitFor(IBaseBiz.mNetDevice::isTalking);
        EventBus.getDefault().post(new MsgEvent.CloseTalk());
        waitFor(() -> !IBaseBiz.mNetDevice.isTalking());

        service.destroy();
        // After destroy the service must no longer be subscribed to the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(service.get()));
    }

    /**
     * Checks up to 100 times, idling the main looper and sleeping 50 ms after each failed check,
     * so it gives up after about 5 s. The final call asserts, so a condition that never holds
     * fails the test instead of returning quietly. Exceptions thrown by the condition propagate to
     * the caller.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.call());
    }
}
