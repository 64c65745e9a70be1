/*
 * Static helpers that resize or fill byte arrays and build unsigned 16-bit and 24-bit integers
 * from single bytes in little-endian or big-endian order.
 */
package com.torvovik.util;

import java.util.Arrays;

public class ByteUtils {
    private final static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();


    /**
     * 调整数组长度 只取低位数据
     *
     * @param length 目标长度
     * @param values 数组
     * @return 调整后的数组
     */
    public static byte[] resize(int length, byte... values) {
        if (length <= 0) {
            throw new IllegalArgumentException("length must be > 0");
        }
        byte[] bytes;
        // A null input yields an all-zero array of the requested length.
        if (values == null) {
            bytes = new byte[length];
            return bytes;
        }

        bytes = new byte[length];
        // Extra bytes at the end are dropped, so resize(2, 1, 2, 3) gives {1, 2}. A shorter input
        // is zero-padded at the end, so resize(4, 1, 2) gives {1, 2, 0, 0}.
        if (values.length > length) {
            return Arrays.copyOf(values, length);
        } else {
            System.arraycopy(values, 0, bytes, 0, values.length);
        }
        return bytes;
    }

    /**
     * 字节数组填充
     *
     * @param length 长度
     * @param value  填充值
     * @return 字节数组
     */
    public static byte[] fill(int length, byte value) {
        // A negative length makes the array allocation throw NegativeArraySizeException.
        byte[] bytes = new byte[length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = value;
        }
        return bytes;
    }


    public static int bytesToShortLE(byte byte1, byte byte2) {
        // Masking with 0xFF stops sign extension, so the result stays between 0 and 65535. For
        // example, (0x34, 0x12) gives 0x1234 = 4660.
        return ((byte2 & 0xFF) << 8) + (byte1 & 0xFF);
    }

    public static int bytesToInt24LE(byte byte1, byte byte2, byte byte3) {
        // The first byte is the least significant, so (0x56, 0x34, 0x12) gives 0x123456.
        return ((byte3 & 0xFF) << 16) + ((byte2 & 0xFF) << 8) + (byte1 & 0xFF);
    }


    public static int bytesToShortBE(byte byte1, byte byte2) {
        // The first byte is the most significant, so (0x12, 0x34) gives 0x1234.
        return ((byte1 & 0xFF) << 8) + ((byte2 & 0xFF));
    }

    public static int bytesToInt24BE(byte byte1, byte byte2, byte byte3) {
        return ((byte1 & 0xFF) << 16) + ((byte2 & 0xFF) << 8) + (byte3 & 0xFF) ;
    }


}
