// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.a_2;

/**
 * Interstitial ad. A load marks it loaded and reports that through the listener's a(); showing a
 * loaded one displays nothing, clears the loaded state and reports closed through the listener's
 * b(). Both reports are posted on the main looper.
 */
public class e {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private a_2 listener;
    private boolean loaded;

    public e(Context context) {
    }

    // Sets the ad unit id. No ad is fetched, so the id is not used.
    public void a(String adUnitId) {
    }

    public void a(a_2 listener) {
        this.listener = listener;
    }

    /**
     * A load succeeds with or without an ad unit id, while the SDK's interstitial throws when the
     * id was not set first.
     */
    public void a(d request) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                // Read when the post runs, so a listener set right after the load is told too.
                if (listener != null)
                    listener.a();
            }
        });
    }

    public boolean a() {
        return loaded;
    }

    // Shows the ad. Does nothing unless one is loaded.
    public void b() {
        if (!loaded)
            return;
        loaded = false;
        // Closed is reported at once, while the SDK reports it only when the user dismisses the
        // full-screen ad.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.b();
            }
        });
    }
}
