/*
 * Checks the home screen's scan list, car selection, connection failure, rescan on resume and back
 * handling. Every test first puts StandInCar devices in range of Robolectric's Bluetooth shadows,
 * then starts the launcher activity through Host.launch. Tests expect the cars listed in the order
 * they were put in range and address them by index. Host.cleanUp afterwards disconnects devices
 * and resets BaseApplication.isReScan.
 */
package com.ralmelor.racer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ralmelor.racer.BaseApplication;
import com.ralmelor.racer.Host;
import com.ralmelor.racer.R;
import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.stub.StandInCar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void cleanUp() {
        Host.cleanUp();
    }

    private static ListView cars(MainActivity home) {
        return home.findViewById(R.id.lvDevices);
    }

    @Test
    public void appStartsThroughBaseApplicationAndListsEachCarOnce() throws Exception {
        new StandInCar("Racer", "C0:FF:EE:00:00:01", 0);
        new StandInCar("Racer 2", "C0:FF:EE:00:00:02", 1);
        // A scanner reports a car again and again.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // An extra scan result for the first address, on top of the one StandInCar added, must not
        // add a row: two cars give a count of 2, not 3.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(adapter.getRemoteDevice("C0:FF:EE:00:00:01"), null, -60, 1));
        MainActivity home = Host.launch().get();

        // Launching through the manifest's launcher intent runs BaseApplication, whose activity
        // list must then hold the home screen.
        assertTrue(BaseApplication.activityLinkedList.contains(home));
        assertEquals(2, cars(home).getCount());
        // Each row reads the name, a newline, then the address.
        assertEquals("Racer 2\nC0:FF:EE:00:00:02", cars(home).getItemAtPosition(1).toString());
    }

    @Test
    public void tappingACarOpensTheControlScreenWithTheCarAndItsType() throws Exception {
        new StandInCar("Racer 0", "C0:FF:EE:00:00:01", 0);
        new StandInCar("Racer 1", "C0:FF:EE:00:00:02", 1);
        MainActivity home = Host.launch().get();

        for (int type = 0; type < 2; type++) {
            PlayActivity play = Host.drive(home, type).get();
            Intent intent = play.getIntent();
            // Here the tapped position equals the car's type, so position 1 must give type extra 1
            // and a BleDevice with address ending 02.
            assertEquals(type, intent.getIntExtra(PlayActivity.KEY_TYPE, -1));
            assertEquals("C0:FF:EE:00:00:0" + (type + 1), ((BleDevice) intent.getParcelableExtra(PlayActivity.KEY_DATA)).getMac());
        }
    }

    @Test
    public void aFailedConnectionSaysSoAndKeepsTheList() throws Exception {
        // Leaving range before launch keeps the car in the scan list but makes its connection
        // attempt fail.
        new StandInCar("Racer", "C0:FF:EE:00:00:01", 1).leaveRange();
        MainActivity home = Host.launch().get();

        shadowOf(cars(home)).performItemClick(0);
        Host.idle();

        assertEquals(home.getString(R.string.connect_fail), ShadowToast.getTextOfLatestToast());
        // After the failure no screen is started and the single row stays.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(1, cars(home).getCount());
    }

    @Test
    public void reScanFlagMakesTheHomeScreenScanAgain() throws Exception {
        new StandInCar("Racer", "C0:FF:EE:00:00:01", 1);
        ActivityController<MainActivity> home = Host.launch();
        // Once a car has been opened and the home screen paused, no scan callback may stay
        // registered.
        Host.drive(home.get(), 0);
        home.pause();
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());

        // Raising the flag before resume must make the home screen clear it, register exactly one
        // scan callback and list the car once, not twice.
        BaseApplication.isReScan = true;
        home.resume();

        assertFalse(BaseApplication.isReScan);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());
        assertEquals(1, cars(home.get()).getCount());
    }

    @Test
    public void backFinishesEveryLiveActivity() throws Exception {
        MainActivity home = Host.launch().get();
        home.findViewById(R.id.btnMenu).performClick();
        MenuActivity menu = Host.open(home, MenuActivity.class).get();

        // Back, sent to the home screen as a down and up pair, must finish the menu screen too,
        // since both are live.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));

        assertTrue(home.isFinishing());
        assertTrue(menu.isFinishing());
    }
}
