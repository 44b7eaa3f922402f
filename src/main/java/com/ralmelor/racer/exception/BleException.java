package com.ralmelor.racer.exception;

/**
 * A Bluetooth operation that failed, as the callbacks report it.
 */
public class BleException extends Exception {

    public BleException(String description) {
        super(description);
    }
}
