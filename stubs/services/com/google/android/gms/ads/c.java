// Stand-in for the ads SDK: no network, no ad content.
package com.google.android.gms.ads;

/**
 * Ad request. It carries nothing.
 */
public class c {
    private c() {
    }

    /**
     * Request builder; a() builds the request.
     */
    public static class a_2 {
        public c a() {
            return new c();
        }
    }
}
