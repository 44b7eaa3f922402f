package com.ralmelor.racer.stub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;

import com.ralmelor.racer.BleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the toy car, a Bluetooth LE device that can't be had here. It puts a car in range of
 * Robolectric's Bluetooth shadows under a name and address, as a type 0 car (the standard battery
 * service, and BleManager's service with the write characteristic) or a type 1 car (BleManager's
 * service with the write and notify characteristics). It accepts each connection while in range,
 * keeps every frame written to it decoded into {command, speed}, reports its battery and can drop
 * the connection.
 */
public class StandInCar {
    /** The command of the certification frame a type 1 car takes first. */
    public static final int CERTIFY = 0xC0;
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    private static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /** Every frame written to the car, in order, as {command, speed}. */
    public final List<int[]> frames = new ArrayList<>();
    private final int type;
    private final BluetoothDevice device;
    private boolean inRange = true;
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic report;

    public StandInCar(String name, String address, int type) {
        this.type = type;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
    }

    private void accept(BluetoothGatt gatt) {
        if (!inRange) {
            shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService car = new BluetoothGattService(UUID.fromString(BleManager.getInstance().getServiceUUID()),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        car.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(BleManager.WRITE_UUID),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE) {
            @Override
            public boolean setValue(byte[] value) {
                frames.add(decode(value));
                return super.setValue(value);
            }
        });
        BluetoothGattService reportService = type == 0
                ? new BluetoothGattService(BATTERY_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY) : car;
        report = new BluetoothGattCharacteristic(type == 0 ? BATTERY_LEVEL : UUID.fromString(BleManager.getInstance().getDescriptorUUID()),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        report.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        reportService.addCharacteristic(report);
        shadowOf(gatt).addDiscoverableService(car);
        shadowOf(gatt).addDiscoverableService(reportService);
        shadowOf(gatt).allowCharacteristicNotification(report);
        this.gatt = gatt;
        gatt.connect();
    }

    private int[] decode(byte[] frame) {
        boolean valid = type == 0 ? frame.length == 3 && frame[0] == (byte) 0xA5
                : frame.length == 4 && frame[0] == 0x5A && frame[3] == (byte) (frame[1] + frame[2]);
        if (!valid) {
            throw new IllegalArgumentException("not a type " + type + " frame: " + Arrays.toString(frame));
        }
        return new int[]{frame[1] & 0xFF, frame[2] & 0xFF};
    }

    /**
     * Reports the level, 0 to 100, once the app has turned notifications on: type 0 as the standard
     * battery level byte, type 1 in tens.
     */
    public void reportBattery(int level) {
        report.setValue(type == 0 ? new byte[]{(byte) level} : new byte[]{0x4b, (byte) (level / 10), 0, 0, 0});
        if (Arrays.equals(report.getDescriptor(CLIENT_CONFIG).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, report);
        }
    }

    /** The connection drops, as when the car goes briefly out of reach; it accepts the next one. */
    public void dropConnection() {
        shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** The car leaves range: the connection drops and the next ones fail. */
    public void leaveRange() {
        inRange = false;
        dropConnection();
    }
}
