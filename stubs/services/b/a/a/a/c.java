// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a;

import android.content.Context;

import b.a.a.a.a.b.r;

import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The framework object. a(Context, i...) sorts the kits so each comes after the kits it depends
 * on, hands each its context, this object, a callback and the id manager, then starts them.
 */
public class c {
    // One background thread, shared by every c; daemon so it never keeps the process alive.
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "kit-start");
            thread.setDaemon(true);
            return thread;
        }
    });

    // The kits in start order, read by h.c() to find a kit's dependencies.
    i[] kits = new i[0];

    private c() {
    }

    @SuppressWarnings("unchecked")
    public static c a(Context context, i... kits) {
        c fabric = new c();
        fabric.kits = kits.clone();
        Arrays.sort(fabric.kits);
        r idManager = new r();
        for (i kit : fabric.kits) {
            kit.a(context, fabric, new f() {
            }, idManager);
        }
        for (i kit : fabric.kits) {
            kit.p();
        }
        return fabric;
    }

    public Executor e() {
        return executor;
    }
}
