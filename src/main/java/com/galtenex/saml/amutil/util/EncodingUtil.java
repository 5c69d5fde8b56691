/*
 * Converts between strings and UTF-8 bytes; invalid UTF-8 bytes decode to replacement characters
 * rather than failing.
 */
package com.galtenex.saml.amutil.util;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes and back, in UTF-8.
 */
public class EncodingUtil {
    private EncodingUtil() {
    }

    public static byte[] toBytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String toString(byte[] b) {
        return new String(b, StandardCharsets.UTF_8);
    }
}
