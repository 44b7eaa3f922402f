package com.ralmelor.racer.callback;

import com.ralmelor.racer.exception.BleException;

/**
 * Notifications turned on by BleManager.notify; called on the main thread.
 */
public abstract class BleNotifyCallback {

    public abstract void onNotifySuccess();

    public abstract void onNotifyFailure(BleException exception);

    /** Each value the car reports on the characteristic. */
    public abstract void onCharacteristicChanged(byte[] data);
}
