// Stand-in for the push notification SDK: no server, no registration.
package com.onesignal;

import android.content.Context;

/**
 * Entry point. b(Context) gives a builder; its a() keeps the opened-handler, when one was set, for s
 * to call when a notification it posted is opened.
 */
public class al {
    // How notifications show while the app is in front. The stand-in's service posts every
    // notification itself, so the value changes nothing.
    public enum l {
        None
    }

    /**
     * Called when a notification is opened.
     */
    public interface k {
        void a(aa result);
    }

    // Kept by Builder.a() and read by s.
    static k openedHandler;

    /**
     * The context is ignored, while the SDK keeps it to register the device with the push server
     * at init.
     */
    public static Builder b(Context context) {
        return new Builder();
    }

    public static class Builder {
        private k handler;

        public Builder a(l displayOption) {
            return this;
        }

        public Builder a(k handler) {
            this.handler = handler;
            return this;
        }

        // Init. A builder without a handler leaves the kept one as it is.
        public void a() {
            if (handler != null)
                openedHandler = handler;
        }
    }
}
