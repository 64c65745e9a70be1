/*
 * Compresses a byte array into a zlib stream in one pass, draining the Deflater in 4 KB chunks
 * until it reports finished.
 */
package com.selbelor.heartbeat.util;

import java.io.ByteArrayOutputStream;
import java.util.zip.Deflater;

/**
 * zlib (RFC 1950) compression.
 */
public class ZLibUtils {

    public static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length / 2));
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            out.write(buf, 0, n);
        }
        // end() frees the Deflater's native memory right away.
        deflater.end();
        return out.toByteArray();
    }
}
