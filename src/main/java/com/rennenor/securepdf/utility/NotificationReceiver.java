/*
 * Callback that logs the customkey string from a result's d.f JSON object, skipping the log when
 * that object or the key is missing.
 */
package com.rennenor.securepdf.utility;

import android.util.Log;

import com.onesignal.aa;
import com.onesignal.al;

import org.json.JSONObject;

public class NotificationReceiver implements al.k {
    @Override
    public void a(aa result) {
        JSONObject data = result.d.f;
        if (data != null) {
            String customKey = data.optString("customkey", null);
            if (customKey != null)
                Log.i("OneSignalExample", "customkey set with value: " + customKey);
        }
    }
}
