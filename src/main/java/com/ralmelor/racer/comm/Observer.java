package com.ralmelor.racer.comm;

import com.ralmelor.racer.data.BleDevice;

/**
 * Told by ObserverManager when a car's connection drops.
 */
public interface Observer {

    void disConnected(BleDevice bleDevice);
}
