// Stand-in for the push notification SDK: no server, no registration.
package com.onesignal;

import org.json.JSONObject;

/**
 * Result handed to the opened-handler. d.f is the opened notification's data (null when it had none).
 */
public class aa {
    /**
     * Only the notification data is carried, while the SDK's result also holds the action taken
     * and the full payload.
     */
    public final Payload d;

    aa(JSONObject data) {
        d = new Payload(data);
    }

    public static class Payload {
        public final JSONObject f;

        Payload(JSONObject data) {
            f = data;
        }
    }
}
