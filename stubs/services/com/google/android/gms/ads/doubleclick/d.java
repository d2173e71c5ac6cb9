// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads.doubleclick;

/**
 * Publisher ad request. It carries nothing.
 */
public class d {
    private d() {
    }

    /**
     * Request builder; a() builds the request.
     */
    public static class a_2 {
        public d a() {
            return new d();
        }
    }
}
