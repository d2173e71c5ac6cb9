// Stand-in for the native crash reporting kit: no reports are sent anywhere.
package com.crashlytics.android.ndk;

import b.a.a.a.a.c.d;
import b.a.a.a.i;
import com.crashlytics.android.a_2;

/**
 * Native crash reporting kit, depending on the crash reporting kit. Starting it does nothing.
 */
@d(a = {a_2.class})
public class c extends i<Void> {
    @Override
    public String a() {
        // A fixed string here, not the native kit's release version.
        return "0.0.0-stand-in";
    }

    @Override
    public String b() {
        return "com.crashlytics.android.ndk";
    }

    @Override
    protected Void e() {
        return null;
    }
}
