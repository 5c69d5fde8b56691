/*
 * Encodes and decodes standard Base64 by way of java.util.Base64; decode throws
 * IllegalArgumentException on characters outside its alphabet.
 */
package com.galtenex.saml.amutil.util;

/**
 * Standard Base64, handed on to java.util.Base64.
 */
public class Base64 {
    private Base64() {
    }

    public static byte[] encode(byte[] b) {
        return java.util.Base64.getEncoder().encode(b);
    }

    public static byte[] decode(byte[] b) {
        return java.util.Base64.getDecoder().decode(b);
    }
}
