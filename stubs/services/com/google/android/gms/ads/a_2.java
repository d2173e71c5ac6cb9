// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads;

/**
 * Ad listener. Both callbacks do nothing until overridden.
 */
public class a_2 {
    // Called when an ad has loaded.
    public void a() {
    }

    // Called when a shown ad is closed.
    public void b() {
    }
}
