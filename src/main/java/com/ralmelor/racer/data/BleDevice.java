package com.ralmelor.racer.data;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * A car found by the scan: its name and address. It travels to PlayActivity in an intent.
 */
public class BleDevice implements Parcelable {
    private final String name;
    private final String mac;

    public BleDevice(BluetoothDevice device) {
        this(device.getName(), device.getAddress());
    }

    private BleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    /** The key of the car's connection in BleManager: its address. */
    public String getKey() {
        return mac;
    }

    public String getMac() {
        return mac;
    }

    /** How the home screen lists the car. */
    @Override
    public String toString() {
        return name + "\n" + mac;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
    }

    public static final Creator<BleDevice> CREATOR = new Creator<BleDevice>() {
        @Override
        public BleDevice createFromParcel(Parcel in) {
            return new BleDevice(in.readString(), in.readString());
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
