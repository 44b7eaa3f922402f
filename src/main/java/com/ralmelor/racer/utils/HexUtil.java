package com.ralmelor.racer.utils;

/**
 * Hex strings for the car's commands and reports.
 */
public class HexUtil {

    /** The command as a two-digit hex string: 1 gives "01". */
    public static String hex(int value) {
        return String.format("%02x", value & 0xFF);
    }

    /** Each byte in hex with no leading zero: {7, 0x1f} gives "71f". */
    public static String toHexString1(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(Integer.toHexString(b & 0xFF));
        }
        return builder.toString();
    }
}
