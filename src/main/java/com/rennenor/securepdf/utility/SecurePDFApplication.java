/*
 * Performs process-wide setup in onCreate before any activity starts: it keeps the application
 * context, builds AdManager's shared object from it and initializes Prefs, alongside library setup
 * calls. Prefs.init throws on a second call, and Prefs reads throw before it.
 */
package com.rennenor.securepdf.utility;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.rennenor.securepdf.R;
import com.google.android.gms.ads.h;
import com.onesignal.al;

public class SecurePDFApplication extends Application {
    @SuppressLint("StaticFieldLeak")
    private static Context appContext;
    @Override
    public void onCreate() {
        super.onCreate();
        b.a.a.a.c.a(this, new com.crashlytics.android.a_2(), new com.crashlytics.android.ndk.c());
        appContext=getApplicationContext();
        h.a(this, getString(R.string.app_id));
        AdManager.getInstance().initAds(appContext);
        Prefs.init(this);
        al.b(this).a(al.l.None).a();

        // OneSignal Initialization
        al.b(this)
                .a(new NotificationReceiver())
                .a();

    }
}
