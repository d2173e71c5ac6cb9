// Stand-in for the push notification SDK: no server, no registration.
package com.onesignal;

/**
 * Received-notification result handed to s.a(af). It holds nothing; s keeps the payload itself.
 */
public class af {
}
