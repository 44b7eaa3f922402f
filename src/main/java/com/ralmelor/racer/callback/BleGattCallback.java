package com.ralmelor.racer.callback;

import android.bluetooth.BluetoothGatt;

import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.exception.BleException;

/**
 * How a connection made by BleManager.connect goes; called on the main thread.
 */
public abstract class BleGattCallback {

    public abstract void onStartConnect();

    public abstract void onConnectFail(BleDevice bleDevice, BleException exception);

    /** The car is connected and its services are discovered. */
    public abstract void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status);

    /** isActiveDisConnected is true when the app asked for the disconnect. */
    public abstract void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status);
}
