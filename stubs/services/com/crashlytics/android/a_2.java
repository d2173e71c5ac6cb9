// Stand-in for the crash reporting kit: no reports are sent anywhere.
package com.crashlytics.android;

import b.a.a.a.i;

/**
 * Crash reporting kit. Starting it does nothing.
 */
public class a_2 extends i<Void> {
    @Override
    public String a() {
        // A fixed string here, not the kit's release version.
        return "0.0.0-stand-in";
    }

    @Override
    public String b() {
        return "com.crashlytics.android";
    }

    @Override
    protected Void e() {
        return null;
    }
}
