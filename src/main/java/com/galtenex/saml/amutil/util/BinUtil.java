package com.galtenex.saml.amutil.util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Static byte helpers. None of them check bounds, so a bad offset or length throws an index
 * exception.
 */
public class BinUtil {
    private BinUtil() {
    }

    /**
     * Convert byte[4] to an int. byte[4] shall follow big endian convention. if the length of b is 4, the first element
     * of the byte array will be treated as the most significant 8 bits of the returning int. If the length of b is
     * shorter then 4, the most significant bits of returning int will be 0.
     */

    public static final int byteArrayToInt(byte[] b) {
        int out = 0;
        for (int i = b.length - 1; i >= 0; i--) {
            // Big endian. For example, {0x01,0x00,0x02} gives 0x010002 = 65538.
            out += (b[b.length - 1 - i] & 0xFF) << (8 * i);
        }
        return out;
    }

    /**
     * Convert int i to expectedNumOfBytes bytes, from most significant to least significant
     */

    public static final byte[] intToByteArray(int i, int expectedNumOfBytes) {
        // Leading zero bytes are dropped only while the result would still be longer than
        // expected. For example, 258 with 3 expected gives {0,1,2}, and with 2 expected gives
        // {1,2}. If the value needs more bytes than expected, or is negative with fewer than 4
        // expected, BufferOverflowException is thrown.
        byte[] b = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN).putInt(i).array();
        ByteBuffer buf = ByteBuffer.allocate(expectedNumOfBytes);
        boolean zeroLead = true;
        int numOfBytes = 4;
        for (byte c : b) {
            if (zeroLead) {
                // skip leading zero bytes beyond the expected length
                if (c == 0 && numOfBytes > expectedNumOfBytes) {
                    numOfBytes--;
                    continue;
                }
                zeroLead = false;
            }
            numOfBytes--;
            buf.put(c);
        }
        return buf.array();
    }

    /**
     *
     * @param length an array of positive integers indicates the length of each output arrays
     * @return sub array from a start at offset to b.length - 1 e.g. subBytesMultiple({1,2,3,4,5,6,7,8,9,10},
     *         1,{2,3,4}) returns {{2,3},{4,5,6},{7,8,9,10}}
     */
    public static byte[][] subBytesMultiple(byte[] b, int offset, int... length) {
        byte[][] out = new byte[length.length][];
        for (int i = 0; i < out.length; i++) {
            out[i] = subBytes(b, offset, length[i]);
            // Slices are consecutive: each one starts where the previous one ended.
            offset += length[i];
        }
        return out;
    }

    public static byte[] subBytes(byte[] b, int offset, int length) {
        byte[] out = new byte[length];
        System.arraycopy(b, offset, out, 0, length);
        return out;
    }

    public static byte[] xor(byte[] a, int a_index, byte[] b, int b_index, int length) {
        byte[] xor = new byte[length];
        for (int i = 0; i < length; i++)
            xor[i] = (byte) (a[a_index + i] ^ b[b_index + i]);
        return xor;
    }

    public static byte[] join(byte[]... bs) {
        int length = 0;
        for (byte[] b : bs) {
            // A null element throws NullPointerException.
            length += b.length;
        }
        byte[] out = new byte[length];
        int offset = 0;
        for (byte[] b : bs) {
            System.arraycopy(b, 0, out, offset, b.length);
            offset += b.length;
        }
        return out;
    }

    /**
     * If last digits of input byte array are 0's, drop such 0's e.g. {1,2,3,4,0,0,0} -> {1,2,3,4} return the input
     * array itself if there is no trailing 0's
     */

    public static byte[] trimTrailingZeros(byte[] b) {

        int i = b.length - 1;
        // An all-zero input becomes an empty array.
        while (i >= 0 && b[i] == 0)
            i--;

        if (b.length > i + 1) {
            byte[] b2 = new byte[i + 1];
            System.arraycopy(b, 0, b2, 0, i + 1);
            b = b2;
        }
        return b;
    }

    public static int count1bits(byte b) {
        // Masking with 0xff stops a negative byte from sign-extending. For example, (byte) -1
        // becomes 255, which has 8 ones.
        return count1bits(b & 0xff);
    }

    public static int count1bits(int k) {
        int j = 0;
        int ones = 0;
        // Only the low 8 bits are counted. For example, 0x1FF gives 8.
        while (j < 8) {
            ones += 0x01 & k;
            k >>= 1;
            j++;
        }
        return ones;
    }

    public static boolean byteArrayEqual(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        // Null and empty arrays count as equal to each other whatever the length. A single null
        // array compares unequal.
        if ((src == null || src.length == 0) && (dest == null || dest.length == 0))
            return true;
        if (src == null || dest == null)
            return false;
        for (int i = 0; i < length; i++) {
            if (src[srcPos + i] != dest[destPos + i])
                return false;
        }
        return true;
    }
}
