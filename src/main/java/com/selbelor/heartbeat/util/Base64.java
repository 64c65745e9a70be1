package com.selbelor.heartbeat.util;

/**
 * Base64 text of bytes, on one line (the result is stored and sent as a form field).
 */
public class Base64 {

    public static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
