/*
 * Robolectric tests of the app's push receiver, driven by broadcasts that carry the push library's
 * action strings. The first test checks that a message with text posts a notification showing that
 * text, that an empty message posts none, and that opening a notification starts MainActivity. The
 * second test checks that two messages give two notifications whose tap intents can each be sent.
 */
package com.symetia.baidumapsdk.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    private static Intent push(Application app, String action) {
        // Limits delivery to this app's package and adds the package name as a category.
        return new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName());
    }

    @Test
    public void customMessagePostsNotificationAndOpeningItStartsMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears any leftover notification so that the counts start from zero.
        manager.cancelAll();

        app.sendBroadcast(push(app, "cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "overspeed"));
        app.sendBroadcast(push(app, "cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", ""));
        // Broadcasts are delivered on the main looper, so it has to run before the results are
        // checked.
        ShadowLooper.idleMainLooper();
        // Two broadcasts give only one notification, because the empty message posts none.
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("overspeed", shadowOf(notification).getContentText());

        // Drops earlier started activities so that the next one read is the one that opening the
        // notification starts.
        shadowOf(app).clearNextStartedActivities();
        app.sendBroadcast(push(app, "cn.jpush.android.intent.NOTIFICATION_OPENED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 1));
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals("com.symetia.ceibaii.tab.view.MainActivity", started.getComponent().getClassName());
    }

    @Test
    public void eachMessageNotificationSendsItsOwnTap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        for (String message : new String[] {"overspeed", "fatigue"}) {
            app.sendBroadcast(push(app, "cn.jpush.android.intent.MESSAGE_RECEIVED").putExtra("cn.jpush.android.MESSAGE", message));
        }
        ShadowLooper.idleMainLooper();
        assertEquals(2, shadowOf(manager).size());
        // send throws PendingIntent.CanceledException if an intent was cancelled, which fails the
        // test.
        for (Notification notification : shadowOf(manager).getAllNotifications()) notification.contentIntent.send();
    }
}
