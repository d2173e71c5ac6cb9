// Stand-in for the crash reporting framework: no reports are sent anywhere.
package b.a.a.a;

import android.os.Handler;
import android.os.Looper;

import b.a.a.a.a.c.l;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A kit's start task. a(Executor, Void...) asks the kit's d_(); when true it runs the kit's e() on
 * the executor and hands the result to the kit's a(Result) on the main thread, otherwise it calls
 * the kit's b(null).
 */
public class h<Result> implements l {
    private final i<Result> kit;

    public h(i<Result> kit) {
        this.kit = kit;
    }

    public void a(Executor executor, Void... params) {
        // An exception from d_() goes up to the caller here, while the framework's own start task
        // logs it, treats it as false and cancels the start.
        if (!kit.d_()) {
            kit.b((Result) null);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = kit.e();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        kit.a(result);
                    }
                });
            }
        });
    }

    // The start tasks of the kits this kit depends on, among those the framework started.
    public Collection<l> c() {
        List<l> dependencies = new ArrayList<>();
        c fabric = kit.s();
        if (fabric != null) {
            for (i other : fabric.kits) {
                if (other != kit && kit.b(other))
                    dependencies.add(other.f);
            }
        }
        return dependencies;
    }
}
