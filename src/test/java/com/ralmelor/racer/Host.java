package com.ralmelor.racer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralmelor.racer.activity.MainActivity;
import com.ralmelor.racer.activity.PlayActivity;
import com.ralmelor.racer.comm.ObserverManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * What Android does around the app on a phone, played on Robolectric: the user allows Bluetooth,
 * the launcher starts the app, and each activity the app starts is opened.
 */
public final class Host {
    private static final List<PlayActivity> opened = new ArrayList<>();

    /** Starts the launcher activity named in the manifest. */
    @SuppressWarnings("unchecked")
    public static ActivityController<MainActivity> launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<MainActivity> launcher = (Class<MainActivity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Opens the activity that the given one started last, which must be of the given class. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    /** Taps the car listed at the position on the home screen and opens the control screen. */
    public static ActivityController<PlayActivity> drive(MainActivity home, int position) {
        ListView cars = home.findViewById(R.id.lvDevices);
        shadowOf(cars).performItemClick(position);
        idle();
        ActivityController<PlayActivity> play = open(home, PlayActivity.class);
        opened.add(play.get());
        return play;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clears what a test leaves in the app's static state. */
    public static void cleanUp() {
        for (PlayActivity play : opened) {
            ObserverManager.getInstance().deleteObserver(play);
        }
        opened.clear();
        BleManager.getInstance().disconnectAllDevice();
        BaseApplication.isReScan = false;
    }
}
