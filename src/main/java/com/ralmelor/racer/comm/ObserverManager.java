package com.ralmelor.racer.comm;

import com.ralmelor.racer.data.BleDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * The observers of dropped connections; BleManager tells them of every disconnect.
 */
public class ObserverManager {
    private static final ObserverManager INSTANCE = new ObserverManager();
    private final List<Observer> observers = new ArrayList<>();

    public static ObserverManager getInstance() {
        return INSTANCE;
    }

    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void deleteObserver(Observer observer) {
        observers.remove(observer);
    }

    public void notifyObserver(BleDevice bleDevice) {
        // A copy, so an observer may delete itself while it is told.
        for (Observer observer : new ArrayList<>(observers)) {
            observer.disConnected(bleDevice);
        }
    }
}
