/*
 * Receives broadcasts from the push service and acts on each one according to its intent action. A
 * registration id is posted on the EventBus as a PushToken. A non-empty custom message becomes a
 * local notification through sendNotification. An opened notification posts AlarmPush and launches
 * a main activity. Before any of this, every intent has its extras rendered by printBundle for the
 * debug log. The static notifID counter is shared by all receiver instances and supplies both the
 * notification id and the PendingIntent request code.
 */
package com.symetia.baidumapsdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.symetia.baidumapsdk.R;
import com.symetia.rmmapdemo.entity.MessageEvent;
import com.symetia.baselibary.utils.LogManager;

import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";
    /**
     * Id for the next posted notification. It is static so it persists across the short-lived
     * receiver instances. sendNotification keeps it in 0..9999.
     */
    private static int notifID = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any exception from a branch is logged and swallowed, so a bad broadcast is not rethrown
        // into the receiver framework. This includes a missing extras bundle, which fails inside
        // printBundle or the bundle lookups.
        try{
        Bundle bundle = intent.getExtras();
        LogManager.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));     
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // The token is forwarded unchanged to EventBus subscribers. If the extra is absent, a
            // PushToken with a null id is posted.
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            LogManager.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
            EventBus.getDefault().post(new MessageEvent.PushToken(regId));

        } else if("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
           String message = bundle.getString("cn.jpush.android.MESSAGE");
           LogManager.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + message);

            // A null or empty payload produces no notification. Only non-empty text reaches
            // sendNotification.
            if(null != message && message.length() >0 )
            {
                sendNotification(context,message);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            LogManager.d(TAG, "[MyReceiver] 接收到推送下来的通知");
            // Read with getInt because this key holds an int. Bundle.getInt returns 0 when the key
            // is missing.
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            LogManager.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            LogManager.d(TAG, "[MyReceiver] 用户点击打开了通知");
            // The AlarmPush event is posted before the activity is started, so subscribers see it
            // first.
            EventBus.getDefault().post(new MessageEvent.AlarmPush());
            ComponentName com = new  ComponentName("com.symetia.ceibaii","com.symetia.ceibaii.tab.view.MainActivity");

            Intent startIntent = new Intent();
            startIntent.setComponent(com);
            // NEW_TASK is required because a receiver's context is not an activity. CLEAR_TOP
            // reuses an existing instance of that activity and removes any activities above it.
            startIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(startIntent);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
           LogManager.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // Defaults to false when the extra is missing.
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            LogManager.d(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
        } else {
            LogManager.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
        }
        }catch (Exception e){
            LogManager.e(TAG, "[MyReceiver] onReceive failed - " + e);
        }
    }
	
	private void sendNotification(Context context, String message){
        final String ACTION_ALARM = "com.symetia.ceibaii.option.alarm.push";
        Intent intent = new Intent(ACTION_ALARM);
        // Tapping the notification sends the ACTION_ALARM broadcast and does not open an activity.
        // The request code is the notification's id, so each notification has its own one-shot
        // PendingIntent. From Android 12 a PendingIntent must state whether it is mutable.
        PendingIntent pIntent = PendingIntent.getBroadcast(context, notifID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        // The default notification sound is attached to both builder paths.
        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O a notification must belong to a channel, so the channel is created first.
        // Calling createNotificationChannel again with the same id does not add a second channel.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = "";

            NotificationChannel mChannel = new NotificationChannel(id,
                    context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW);

            manager.createNotificationChannel(mChannel);


            Notification notification = new Notification.Builder(context)
                    .setChannelId(mChannel.getId())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ceibaii_icon_small))
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pIntent)
                    .build();

            // Post-increment uses the current value as the id and then advances it. Each
            // notification therefore gets a distinct id and does not replace the previous one.
            manager.notify(notifID++, notification);

        }else{
            // Pre-O path: the same title, text, icons, sound and tap intent, built with
            // NotificationCompat and without a channel.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ceibaii_icon_small)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ceibaii_icon_small))
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setSound(soundUri)
                    .setContentIntent(pIntent);


            Notification notification = builder.build();

            manager.notify(notifID++, notification);

        }

        // Wraps the counter. After the notification with id 9999 is posted, notifID becomes 10000,
        // fails this check, and resets to 0. Ids are then reused, and an older notification with
        // the same id is replaced.
        if (notifID > 9999){
            notifID = 0;
        }


    }

    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        // Builds one line per extra, prefixed by a newline, for debug logging only. It reads each
        // value with the getter that matches how that key is stored.
        for (String key : bundle.keySet()) {

            if(key.equals("cn.jpush.android.NOTIFICATION_ID")){
            	sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")){
            	sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if(key.equals("cn.jpush.android.EXTRA")){
                // An empty or missing extra JSON string is skipped with an info log, so no lines
                // are added for it.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                	LogManager.i(TAG, "This message has no Extra data");
                    continue;
                }
                
                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();
                    
                    while (it.hasNext()) {
                        String myKey = it.next();
                        // One line per top-level JSON key, each labelled with the outer extra key.
                        // Nested objects are flattened to strings by optString.
                        sb.append("\nkey:" + key + ", value: [" + myKey + " - " +json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                	// Malformed JSON is logged, and the loop continues with the remaining keys.
                	LogManager.e(TAG, "Get message extra JSON error!");
                }
            } else{
                // All other keys are read as strings. Bundle.getString returns null for a value of
                // another type.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }
	
}
