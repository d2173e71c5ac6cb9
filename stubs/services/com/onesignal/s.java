// Stand-in for the push notification SDK: no server, no registration.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification service. Started with a payload (string extras "title", "body", and "data" holding
 * a JSON object as text) it builds af and calls a(af); the subclass may then post the notification
 * through a(a_2). Tapping that notification starts this service again with the payload and an
 * opened mark, and the handler kept by al gets an aa whose d.f is the payload's data.
 */
public abstract class s extends Service {
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_BODY = "body";
    private static final String EXTRA_DATA = "data";
    private static final String EXTRA_OPENED = "com.onesignal.opened";
    private static final String CHANNEL_ID = "notifications";

    private static int nextId = 1;

    // The start intent being handled, so a(a_2) can read its payload.
    private Intent current;

    /**
     * Display settings. When set, the extender is applied to the notification builder.
     */
    public static class a_2 {
        public NotificationCompat.Extender a;
    }

    /**
     * What a(a_2) posted: a is the notification id.
     */
    public static class Posted {
        public int a;
    }

    protected abstract boolean a(af result);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Opens come back through this service here, while the SDK handles them with its own
            // open receiver and reports them to its server.
            if (intent.getBooleanExtra(EXTRA_OPENED, false)) {
                al.k handler = al.openedHandler;
                if (handler != null)
                    handler.a(new aa(readData(intent)));
            } else {
                current = intent;
                try {
                    // The boolean answer is ignored, so nothing is shown unless the subclass calls
                    // a(a_2), while with false the SDK would post the notification itself.
                    a(new af());
                } finally {
                    current = null;
                }
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Posts a notification for the current payload and returns its id.
     */
    protected Posted a(a_2 settings) {
        Intent payload = current != null ? current : new Intent();
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int id = nextId++;

        // Opening the notification starts this same service with the payload and the opened mark.
        Intent opened = new Intent(this, getClass());
        opened.putExtra(EXTRA_OPENED, true);
        opened.putExtra(EXTRA_TITLE, payload.getStringExtra(EXTRA_TITLE));
        opened.putExtra(EXTRA_BODY, payload.getStringExtra(EXTRA_BODY));
        opened.putExtra(EXTRA_DATA, payload.getStringExtra(EXTRA_DATA));
        // The id is the request code, so each notification keeps its own payload.
        PendingIntent contentIntent = PendingIntent.getService(this, id, opened,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // The icon is a fixed system one, while the SDK by default uses the app's own notification
        // icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(payload.getStringExtra(EXTRA_TITLE))
                .setContentText(payload.getStringExtra(EXTRA_BODY))
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        if (settings != null && settings.a != null)
            builder.extend(settings.a);
        manager.notify(id, builder.build());

        Posted posted = new Posted();
        posted.a = id;
        return posted;
    }

    // The "data" extra as a JSON object, or null when it is missing or not a JSON object.
    private static JSONObject readData(Intent intent) {
        String text = intent.getStringExtra(EXTRA_DATA);
        if (text == null)
            return null;
        try {
            return new JSONObject(text);
        } catch (JSONException ex) {
            return null;
        }
    }
}
