package com.rennenor.securepdf.utility;

/**
 * Handler message codes
 */
public class MessageCodes {
    /**
     * Not final, so reassigning it changes the code that every sender uses.
     */
    public static int WHAT_SUCCESS=1;
}
