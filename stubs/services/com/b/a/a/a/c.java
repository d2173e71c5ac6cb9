// Stand-in for the in-app billing library: no store, no purchases, no key checks.
package com.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Billing processor. Every callback is posted on the main looper, never run inside the call that
 * causes it. Nothing is purchased unless a test sets it with setPurchasedForTests.
 */
public class c {
    /**
     * Billing callbacks.
     */
    public interface b {
        // Billing is initialised.
        void a();

        // A product was purchased.
        void a(String productId, h details);

        // Purchase history was restored.
        void b();

        // Billing error.
        void a(int errorCode, Throwable error);
    }

    // Error code handed to the handler when a purchase is asked for: billing is not available.
    private static final int BILLING_UNAVAILABLE = 3;

    // Shared by all instances; it is only changed through setPurchasedForTests.
    private static final Set<String> purchased = new LinkedHashSet<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    // Set to null by c(), so callbacks still queued then are dropped.
    private b handler;

    /**
     * For tests only: marks a product as purchased or not. Main code never calls it. The state is
     * static, so a test that sets it should clear it again.
     */
    public static void setPurchasedForTests(String productId, boolean isPurchased) {
        if (isPurchased)
            purchased.add(productId);
        else
            purchased.remove(productId);
    }

    // The key and merchant id are neither made nor checked.
    public c(Context context, String licenseKey, String merchantId, b handler) {
        // The library binds the store's billing service here and reports ready only once it is
        // bound, and fails when no store is present.
        this.handler = handler;
        // Posted, not called here: the caller's handler may read the field this object is
        // assigned to, which is only set once the constructor returns.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (c.this.handler != null)
                    c.this.handler.a();
            }
        });
    }

    // Whether the billing service is available.
    public static boolean a(Context context) {
        // Always true here, while the library checks whether the device has a store billing
        // service it can bind.
        return true;
    }

    // Whether the product is purchased.
    public boolean a(String productId) {
        return purchased.contains(productId);
    }

    // Starts a purchase. No store is there, so it answers unpaid through the handler's error callback.
    public void a(Activity activity, String productId) {
        // The library opens the store's purchase screen here and later reports the purchase or the
        // user's cancel.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null)
                    handler.a(BILLING_UNAVAILABLE, null);
            }
        });
    }

    // Whether the activity result was a billing result. It never is.
    public boolean a(int requestCode, int resultCode, Intent data) {
        // The library returns true for its own request code and records the purchase from the
        // result.
        return false;
    }

    // Owned products: those set purchased.
    public List<String> e() {
        return new ArrayList<>(purchased);
    }

    // Owned subscriptions: none.
    public List<String> f() {
        return new ArrayList<>();
    }

    // Releases the processor. Callbacks not yet delivered are dropped.
    public void c() {
        // The library also unbinds the billing service here.
        handler = null;
    }
}
