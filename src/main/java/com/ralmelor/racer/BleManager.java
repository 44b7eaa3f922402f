package com.ralmelor.racer;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralmelor.racer.callback.BleGattCallback;
import com.ralmelor.racer.callback.BleNotifyCallback;
import com.ralmelor.racer.comm.ObserverManager;
import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.exception.BleException;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;
import java.util.UUID;

/**
 * Finds, connects and drives the cars over Bluetooth LE, one connection per car. Every callback
 * reaches the app on the main thread, where all of this class's state is kept.
 */
public class BleManager {
    // The car's own service, with the characteristic that takes the frames and the one on which a
    // type 1 car reports its battery.
    private static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    private static final String NOTIFY_UUID = "0000ffe2-0000-1000-8000-00805f9b34fb";
    /** A type 0 frame is {0xA5, command, speed}. */
    private static final byte HEAD_TYPE0 = (byte) 0xA5;
    /** A type 1 frame is {0x5A, command, speed, command + speed}. */
    private static final byte HEAD_TYPE1 = 0x5A;
    /** The client configuration descriptor, which turns a characteristic's notifications on. */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final BleManager INSTANCE = new BleManager();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Connection> connections = new HashMap<>();
    private Context context;
    private BluetoothAdapter adapter;
    private int type;

    public static BleManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        context = application;
        adapter = ((BluetoothManager) application.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
    }

    /** Scans for cars while Bluetooth is on; each result reaches the callback. */
    public void scan(ScanCallback callback) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.startScan(callback);
        }
    }

    public void stopScan(ScanCallback callback) {
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(callback);
        }
    }

    /** The layout of the frames sendSignal writes: 0 or 1. */
    public void setType(int type) {
        this.type = type;
    }

    public String getServiceUUID() {
        return SERVICE_UUID;
    }

    /** The characteristic on which a type 1 car reports its battery. */
    public String getDescriptorUUID() {
        return NOTIFY_UUID;
    }

    /** Connects the car and discovers its services; an older connection to it is closed first. */
    public void connect(String mac, BleGattCallback callback) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        Connection old = connections.remove(mac);
        if (old != null) {
            old.gatt.close();
        }
        Connection connection = new Connection(new BleDevice(device), callback);
        connections.put(connection.bleDevice.getKey(), connection);
        callback.onStartConnect();
        connection.gatt = device.connectGatt(context, false, connection);
    }

    /** Writes one command frame, laid out for the type set last, carrying the speed. */
    public void sendSignal(String command, int speed, BleDevice bleDevice) {
        byte cmd = (byte) Integer.parseInt(command, 16);
        byte sp = (byte) speed;
        sendSignal2(type == 1 ? new byte[]{HEAD_TYPE1, cmd, sp, (byte) (cmd + sp)}
                : new byte[]{HEAD_TYPE0, cmd, sp}, bleDevice);
    }

    /** Writes the bytes as they are; nothing for a car with no connection. */
    public void sendSignal2(byte[] data, BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic write = connection == null ? null : connection.characteristic(SERVICE_UUID, WRITE_UUID);
        if (write == null) {
            return;
        }
        connection.enqueue(() -> {
            write.setValue(data);
            if (!connection.gatt.writeCharacteristic(write)) {
                connection.writeNext();
            }
        });
    }

    /** Turns on the characteristic's notifications and hands each value to the callback. */
    public void notify(BleDevice bleDevice, String serviceUUID, String characteristicUUID, BleNotifyCallback callback) {
        Connection connection = connection(bleDevice);
        BluetoothGattCharacteristic characteristic = connection == null ? null : connection.characteristic(serviceUUID, characteristicUUID);
        BluetoothGattDescriptor descriptor = characteristic == null ? null : characteristic.getDescriptor(CLIENT_CONFIG);
        BleException failure = new BleException("notify failed: " + characteristicUUID);
        if (descriptor == null || !connection.gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onNotifyFailure(failure);
            return;
        }
        connection.notifyCallbacks.put(characteristic.getUuid(), callback);
        connection.enqueue(() -> {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            if (!connection.gatt.writeDescriptor(descriptor)) {
                callback.onNotifyFailure(failure);
                connection.writeNext();
            }
        });
    }

    /** Drops the car's notify callbacks. */
    public void clearCharacterCallback(BleDevice bleDevice) {
        Connection connection = connection(bleDevice);
        if (connection != null) {
            connection.notifyCallbacks.clear();
        }
    }

    public void disconnectAllDevice() {
        for (Connection connection : new ArrayList<>(connections.values())) {
            connection.gatt.disconnect();
            connection.drop(true, BluetoothGatt.GATT_SUCCESS);
        }
    }

    private Connection connection(BleDevice bleDevice) {
        return bleDevice == null ? null : connections.get(bleDevice.getKey());
    }

    /**
     * One car's connection. The stack calls it on its own threads; each call moves to the main
     * thread, where a call for a connection already closed is dropped.
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice bleDevice;
        final BleGattCallback callback;
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        /** GATT takes one write at a time: the others wait here until the last one is done. */
        final Queue<Runnable> writes = new ArrayDeque<>();
        BluetoothGatt gatt;
        boolean connected;
        boolean writing;

        Connection(BleDevice bleDevice, BleGattCallback callback) {
            this.bleDevice = bleDevice;
            this.callback = callback;
        }

        BluetoothGattCharacteristic characteristic(String serviceUUID, String characteristicUUID) {
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUUID));
            return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUUID));
        }

        void enqueue(Runnable write) {
            writes.add(write);
            if (!writing) {
                writeNext();
            }
        }

        void writeNext() {
            Runnable write = writes.poll();
            writing = write != null;
            if (writing) {
                write.run();
            }
        }

        /** Closes the connection: one still being made fails, a live one is disconnected. */
        void drop(boolean active, int status) {
            connections.remove(bleDevice.getKey());
            gatt.close();
            if (connected) {
                callback.onDisConnected(active, bleDevice, gatt, status);
                ObserverManager.getInstance().notifyObserver(bleDevice);
            } else {
                callback.onConnectFail(bleDevice, new BleException("connection failed, status " + status));
            }
        }

        private void onMain(Runnable action) {
            mainHandler.post(() -> {
                if (connections.get(bleDevice.getKey()) == this) {
                    action.run();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            onMain(() -> {
                if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                    drop(false, status);
                } else if (newState == BluetoothProfile.STATE_CONNECTED && !gatt.discoverServices()) {
                    drop(false, BluetoothGatt.GATT_FAILURE);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            onMain(() -> {
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    drop(false, status);
                    return;
                }
                connected = true;
                callback.onConnectSuccess(bleDevice, gatt, status);
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            onMain(this::writeNext);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            onMain(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(descriptor.getCharacteristic().getUuid());
                if (notifyCallback != null && status == BluetoothGatt.GATT_SUCCESS) {
                    notifyCallback.onNotifySuccess();
                } else if (notifyCallback != null) {
                    notifyCallback.onNotifyFailure(new BleException("notify failed, status " + status));
                }
                writeNext();
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue().clone();
            onMain(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(characteristic.getUuid());
                if (notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }
}
