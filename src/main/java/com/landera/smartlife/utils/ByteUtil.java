/*
 * Converts between big-endian byte arrays and int or short values, so byteArrayToInt reverses
 * intToByteArray.
 */
package com.landera.smartlife.utils;

/**
 * 字节与数字的转换，都按大端（高位在前）
 */
public class ByteUtil {

    /**
     * 把1到4个字节按大端拼成一个int
     */
    public static int byteArrayToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            // The mask stops sign extension: bytes {0x01, 0xFF} give 1 first, then (1 << 8) | 255
            // = 511.
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    public static byte[] shortToByteArrayBigEndian(short value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }
}
