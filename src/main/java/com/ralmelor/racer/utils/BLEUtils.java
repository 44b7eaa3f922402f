package com.ralmelor.racer.utils;

public class BLEUtils {

    /**
     * The frame a type 1 car takes before it obeys commands: the type 1 frame layout of BleManager
     * with the certify command 0xC0 and speed 0.
     */
    public static byte[] certification() {
        return new byte[]{0x5A, (byte) 0xC0, 0x00, (byte) 0xC0};
    }
}
