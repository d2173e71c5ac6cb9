// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Initialisation entry point. There is no ad network to set up, so it does nothing.
 */
public class h {
    public static void a(Context context, String appId) {
    }
}
