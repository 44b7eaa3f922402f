/*
 * Lists the cars a Bluetooth LE scan finds, one row per address, and connects the tapped one
 * through BleManager. Once the car's services are discovered it opens PlayActivity with the device
 * and its frame type. Scanning needs every permission in PERMISSIONS: scan() asks for any that are
 * missing, and onRequestPermissionsResult starts the scan once all are granted. After a tap the
 * scan restarts only from onResume, and only when BaseApplication.isReScan is set, which also
 * empties the list.
 */
package com.ralmelor.racer.activity;

import android.Manifest;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.ralmelor.racer.BaseApplication;
import com.ralmelor.racer.BleManager;
import com.ralmelor.racer.R;
import com.ralmelor.racer.callback.BleGattCallback;
import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.exception.BleException;

import java.util.UUID;

/**
 * The home screen: lists the cars in range; tapping one connects it and opens the control screen.
 */
public class MainActivity extends AppCompatActivity {
    private static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    /**
     * From API 31, scanning and connecting need BLUETOOTH_SCAN and BLUETOOTH_CONNECT; before that,
     * scan results need fine location. permitted() demands every entry.
     */
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= 31
            ? new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT}
            : new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    /**
     * With simple_list_item_1, ArrayAdapter shows each BleDevice through its toString, so each row
     * is the name above the address.
     */
    private ArrayAdapter<BleDevice> devices;

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            BleDevice found = new BleDevice(result.getDevice());
            // The scanner reports the same car many times. A linear search by key, the address,
            // keeps one row per car, so each result costs a pass over the list.
            for (int i = 0; i < devices.getCount(); i++) {
                if (devices.getItem(i).getKey().equals(found.getKey())) {
                    return;
                }
            }
            devices.add(found);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // BleManager.scan reads the adapter that init stores, so init must come before the first
        // scan() below.
        BleManager.getInstance().init(getApplication());

        devices = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView lvDevices = findViewById(R.id.lvDevices);
        lvDevices.setAdapter(devices);
        lvDevices.setOnItemClickListener((parent, view, position, id) -> connect(devices.getItem(position)));
        findViewById(R.id.btnGuide).setOnClickListener(v -> startActivity(new Intent(this, GuideActivity.class)));
        findViewById(R.id.btnMenu).setOnClickListener(v -> startActivity(new Intent(this, MenuActivity.class)));
        scan();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set when the user left the control screen through Back.
        if (BaseApplication.isReScan) {
            BaseApplication.isReScan = false;
            // Clearing first drops cars no longer in range. The check in scanCallback looks only
            // at this list, so cars still nearby are added again.
            devices.clear();
            scan();
        }
    }

    private boolean permitted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void scan() {
        if (permitted()) {
            BleManager.getInstance().scan(scanCallback);
        } else {
            ActivityCompat.requestPermissions(this, PERMISSIONS, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // It rechecks every permission instead of reading grantResults. If any is denied nothing
        // happens, and no new request is made until scan() runs again.
        if (permitted()) {
            BleManager.getInstance().scan(scanCallback);
        }
    }

    private void connect(BleDevice device) {
        // The list stops growing during the connect. A failed connect leaves the rows in place, so
        // the car can be tapped again, and BleManager.connect closes any earlier connection to
        // that address.
        BleManager.getInstance().stopScan(scanCallback);
        BleManager.getInstance().connect(device.getMac(), new BleGattCallback() {
            @Override
            public void onStartConnect() {
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {
                Toast.makeText(MainActivity.this, getString(R.string.connect_fail), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A car that offers the standard battery service is type 0, any other type 1.
                Intent intent = new Intent(MainActivity.this, PlayActivity.class);
                intent.putExtra(PlayActivity.KEY_DATA, bleDevice);
                // This gatt has finished discovery, since BleManager reports success only from
                // onServicesDiscovered, so getService answers from the discovered services.
                intent.putExtra(PlayActivity.KEY_TYPE, gatt.getService(BATTERY_SERVICE) != null ? 0 : 1);
                startActivity(intent);
            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Ends the results to scanCallback, which adds to this activity's list.
        BleManager.getInstance().stopScan(scanCallback);
        super.onDestroy();
    }

    /**
     * Back leaves the whole app through BaseApplication instead of only finishing this screen.
     */
    @Override
    public void onBackPressed() {
        ((BaseApplication) getApplication()).exitApp();
    }
}
