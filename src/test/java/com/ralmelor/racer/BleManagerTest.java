/*
 * Drives the BleManager singleton under Robolectric against a StandInCar at MAC, checking the
 * frames that reach the car and the order of events recorded in heard. Each test first calls
 * connectedCar, whose device, stored in connected, is the handle the later calls pass. BleManager
 * and ObserverManager are singletons that outlive each test, and the type set by one test stays
 * for the next.
 */
package com.ralmelor.racer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothGatt;

import com.ralmelor.racer.callback.BleGattCallback;
import com.ralmelor.racer.callback.BleNotifyCallback;
import com.ralmelor.racer.comm.Observer;
import com.ralmelor.racer.comm.ObserverManager;
import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.exception.BleException;
import com.ralmelor.racer.stub.StandInCar;
import com.ralmelor.racer.utils.BLEUtils;
import com.ralmelor.racer.utils.HexUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BleManagerTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private final BleManager manager = BleManager.getInstance();
    /** What the callbacks heard, in order. */
    private final List<String> heard = new ArrayList<>();
    private final Observer observer = device -> heard.add("observer: " + device.getMac());
    private BleDevice connected;

    private final BleGattCallback gattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            heard.add("fail");
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            connected = bleDevice;
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
            heard.add("disconnected, asked for: " + isActiveDisConnected);
        }
    };

    private final BleNotifyCallback notifyCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            heard.add("notifying");
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            heard.add("notify failed");
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
        }
    };

    @Before
    public void startBluetooth() {
        manager.init(RuntimeEnvironment.getApplication());
        // Removed again in cleanUp; otherwise observers from finished tests would stay in the
        // shared list.
        ObserverManager.getInstance().addObserver(observer);
    }

    @After
    public void cleanUp() {
        ObserverManager.getInstance().deleteObserver(observer);
        Host.cleanUp();
    }

    /**
     * connected is set only in onConnectSuccess, which BleManager posts to the main thread after
     * discovery, hence Host.idle() before the car is returned.
     */
    private StandInCar connectedCar(int type) {
        StandInCar car = new StandInCar("Racer", MAC, type);
        manager.connect(MAC, gattCallback);
        Host.idle();
        return car;
    }

    @Test
    public void aCommandFrameReachesTheCarAsPlayActivitySendsIt() {
        StandInCar car = connectedCar(1);
        manager.setType(1);
        // The certification frame goes first, ahead of any command for a type 1 car. Each write
        // waits in the connection's queue until the one before it is done.
        manager.sendSignal2(BLEUtils.certification(), connected);
        // hex(0x08) gives "08", so with type 1 the frame is {0x5A, 0x08, 19, 27}, the last byte
        // being 8 + 19.
        manager.sendSignal(HexUtil.hex(0x08), 19, connected);
        Host.idle();

        // The car's frames hold the command and speed in the order written: certification first
        // with speed 0, then 0x08 with 19.
        assertArrayEquals(new int[]{StandInCar.CERTIFY, 0}, car.frames.get(0));
        assertArrayEquals(new int[]{0x08, 19}, car.frames.get(1));
    }

    @Test
    public void callsForNoConnectionOrANullDeviceDoNothingOrFailThroughTheCallback() {
        StandInCar car = connectedCar(0);
        // disconnectAllDevice removes the connection at once, so the calls below find no
        // connection for either device. Clearing heard leaves only what those calls cause.
        manager.disconnectAllDevice();
        heard.clear();

        for (BleDevice device : new BleDevice[]{connected, null}) {
            manager.sendSignal(HexUtil.hex(0x01), 1, device);
            manager.sendSignal2(BLEUtils.certification(), device);
            manager.clearCharacterCallback(device);
            manager.notify(device, manager.getServiceUUID(), manager.getDescriptorUUID(), notifyCallback);
        }
        Host.idle();

        assertTrue(car.frames.isEmpty());
        // Only notify reports anything: the sends and clearCharacterCallback return silently, and
        // notify fails through its callback once for the old device and once for null. A later
        // disconnect event from the stack is ignored because the connection is no longer in the
        // map.
        assertEquals(2, heard.size());
        assertEquals("notify failed", heard.get(1));
    }

    @Test
    public void dropsAndAskedForDisconnectsReachTheCallbackAndTheObservers() {
        StandInCar car = connectedCar(1);
        car.dropConnection();
        Host.idle();
        manager.connect(MAC, gattCallback);
        Host.idle();
        // disconnectAllDevice calls drop directly, so its events are in heard without idling.
        manager.disconnectAllDevice();

        // drop calls onDisConnected before the observers, so each pair is callback then observer.
        // The car's own drop gives false, the asked-for one true.
        assertEquals("[disconnected, asked for: false, observer: " + MAC
                + ", disconnected, asked for: true, observer: " + MAC + "]", heard.toString());
    }
}
