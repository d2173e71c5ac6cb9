package com.rennenor.securepdf.Services;

import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.onesignal.af;
import com.onesignal.s;

import java.math.BigInteger;

/**
 * A class which represents an example of how to receive data from OneSignal.
 *
 */

public class NotificationExtenderExample extends s {
    @Override
    protected boolean a(af oSNotificationReceivedResult) {

        s.a_2 overrideSettings = new s.a_2();
        // The color goes through BigInteger because Integer.parseInt rejects FFFF0000 as too large
        // for an int. intValue keeps the low 32 bits, giving -65536.
        overrideSettings.a = new NotificationCompat.Extender() {
            @Override
            public NotificationCompat.Builder extend(NotificationCompat.Builder notificationBuilder) {
                // Passes opaque red (0xFFFF0000) to the notification builder.
                return notificationBuilder.setColor(new BigInteger("FFFF0000", 16).intValue());
            }
        };

        Log.d("OneSignalExample", "Notification displayed with id: " + a(overrideSettings).a);

        return true;
    }
}
