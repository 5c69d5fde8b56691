/*
 * Checks BinUtil's byte helpers: big-endian conversion between ints and byte arrays, slicing, xor,
 * join, trimming trailing zeros, counting bits and comparing ranges.
 */
package com.galtenex.saml.amutil.util;

import static org.junit.Assert.*;

import java.nio.BufferOverflowException;

import org.junit.Test;

public class BinUtilTest {

    @Test
    public void intAndBytes() {
        // Bytes are read big-endian: 1*65536 + 0*256 + 2 = 65538.
        assertEquals(65538, BinUtil.byteArrayToInt(new byte[]{1, 0, 2}));
        assertEquals(-1, BinUtil.byteArrayToInt(new byte[]{-1, -1, -1, -1}));
        // 258 is 0x0102, padded with a leading zero to fill three bytes.
        assertArrayEquals(new byte[]{0, 1, 2}, BinUtil.intToByteArray(258, 3));
        assertArrayEquals(new byte[]{1, 2}, BinUtil.intToByteArray(258, 2));
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0}, BinUtil.intToByteArray(0, 5));
        try {
            // 65536 is 0x010000 and needs three bytes, so two overflow.
            BinUtil.intToByteArray(65536, 2);
            fail();
        } catch (BufferOverflowException expected) {
        }
    }

    @Test
    public void slicesXorAndJoin() {
        // Slicing starts at offset 1 and takes lengths 2, 3 and 4 one after another.
        byte[][] slices = BinUtil.subBytesMultiple(new byte[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10}, 1, 2, 3, 4);
        assertArrayEquals(new byte[][]{{2, 3}, {4, 5, 6}, {7, 8, 9, 10}}, slices);
        // Bytes 1..2 of the first array, {1, 2}, are xored with {2, 2}: 1^2=3 and 2^2=0.
        assertArrayEquals(new byte[]{3, 0}, BinUtil.xor(new byte[]{9, 1, 2}, 1, new byte[]{2, 2}, 0, 2));
        assertArrayEquals(new byte[]{1, 2, 3}, BinUtil.join(new byte[]{1}, new byte[0], new byte[]{2, 3}));
    }

    @Test
    public void trailingZerosAndBits() {
        assertArrayEquals(new byte[]{1, 0, 4}, BinUtil.trimTrailingZeros(new byte[]{1, 0, 4, 0, 0}));
        assertEquals(0, BinUtil.trimTrailingZeros(new byte[3]).length);
        byte[] noZeros = {1, 2};
        // An array with no trailing zeros comes back as the same object.
        assertSame(noZeros, BinUtil.trimTrailingZeros(noZeros));
        assertEquals(8, BinUtil.count1bits((byte) -1));
        // 0x1FF has nine bits set but only eight are counted, so only the low byte is counted.
        assertEquals(8, BinUtil.count1bits(0x1FF));
        assertEquals(2, BinUtil.count1bits(5));
    }

    @Test
    public void byteArrayEqual() {
        assertTrue(BinUtil.byteArrayEqual(new byte[]{0, 1, 2}, 1, new byte[]{1, 2}, 0, 2));
        assertFalse(BinUtil.byteArrayEqual(new byte[]{0, 1, 2}, 0, new byte[]{1, 2}, 0, 2));
        // The test expects null to match an empty array even with length 5, but not to match a
        // non-empty one.
        assertTrue(BinUtil.byteArrayEqual(null, 0, new byte[0], 0, 5));
        assertFalse(BinUtil.byteArrayEqual(null, 0, new byte[]{1}, 0, 1));
    }
}
