/*
 * Exercises the control screen against StandInCar devices of both types, reading what the app
 * sends from the frames each car decodes as {command, speed}. The field initializer puts a fresh
 * pair of cars in range for each test. The home screen is launched on the first play call of a
 * test, and each call taps a car there through Host.drive. Pads and the slider are worked by
 * dispatching touch events and advancing the main looper clock, so repeat rates show up as frame
 * counts over a set time.
 */
package com.ralmelor.racer.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.ralmelor.racer.BaseApplication;
import com.ralmelor.racer.BleManager;
import com.ralmelor.racer.Host;
import com.ralmelor.racer.R;
import com.ralmelor.racer.comm.ObserverManager;
import com.ralmelor.racer.stub.StandInCar;
import com.ralmelor.racer.utils.HexUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
    /** The cars in range: cars[type] is a car of that type, listed at that position. */
    private final StandInCar[] cars = {
            new StandInCar("Racer 0", "C0:FF:EE:00:00:01", 0), new StandInCar("Racer 1", "C0:FF:EE:00:00:02", 1)};
    /**
     * Null until play first runs; later calls in the same test reuse this home screen and its
     * list.
     */
    private MainActivity home;

    @After
    public void cleanUp() {
        Host.cleanUp();
    }

    /** Opens the control screen from the home screen for the car of the given type. */
    private PlayActivity play(int type) throws Exception {
        if (home == null) {
            home = Host.launch().get();
        }
        return Host.drive(home, type).get();
    }

    private static void touch(PlayActivity play, int id, int action, float y) {
        // x is fixed at 1 and only y matters, for the slider's zones; idling afterwards runs
        // posted work before the next step.
        play.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, y, 0));
        Host.idle();
    }

    private static int background(PlayActivity play, int id) {
        return shadowOf(play.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int[] last(StandInCar car) {
        // Throws if the car has received no frame yet.
        return car.frames.get(car.frames.size() - 1);
    }

    /** How many frames the car gets while the up pad is held for the given time, then let go. */
    private static int framesWhileHeld(PlayActivity play, StandInCar car, int millis) {
        int before = car.frames.size();
        touch(play, R.id.llTop, MotionEvent.ACTION_DOWN, 1);
        // Advancing the clock runs every repeat due within the time, so the count reflects the
        // repeat interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        // Counted before the release, so whatever letting go sends is left out.
        int held = car.frames.size() - before;
        touch(play, R.id.llTop, MotionEvent.ACTION_UP, 1);
        return held;
    }

    private static boolean connected(StandInCar car) {
        int before = car.frames.size();
        // A probe: the frame reaches the car only while the connection stands, so a larger frame
        // count means still connected.
        BleManager.getInstance().sendSignal(HexUtil.hex(0x00), 1, PlayActivity.bleDevice);
        Host.idle();
        return car.frames.size() > before;
    }

    @Test
    public void opensForEitherTypeAndClosesWithoutACar() throws Exception {
        PlayActivity play = play(1);
        // A type 1 car's first frame is the certification frame, so held frames start at index 1:
        // holding 150 ms gives four frames at indexes 1 to 4, and the last one checked is {0x01,
        // 8}.
        assertArrayEquals(new int[]{StandInCar.CERTIFY, 0}, cars[1].frames.get(0));
        assertEquals(4, framesWhileHeld(play, cars[1], 150));
        assertArrayEquals(new int[]{0x01, 8}, cars[1].frames.get(4));

        play = play(0);
        // A type 0 car gets no certification frame and needs 600 ms for the same four frames, a
        // slower repeat than type 1; its frames carry speed 1.
        assertTrue(cars[0].frames.isEmpty());
        assertEquals(4, framesWhileHeld(play, cars[0], 600));
        assertArrayEquals(new int[]{0x01, 1}, cars[0].frames.get(3));

        // An intent without car data must make the screen finish; it is removed from
        // ObserverManager here because Host.cleanUp only removes screens opened through drive.
        PlayActivity noCar = Robolectric.buildActivity(PlayActivity.class, new Intent()).setup().get();
        ObserverManager.getInstance().deleteObserver(noCar);
        assertTrue(noCar.isFinishing());
    }

    @Test
    public void theBatteryGaugeFollowsTheCarsReports() throws Exception {
        for (int type = 0; type < 2; type++) {
            ProgressBar battery = play(type).findViewById(R.id.horizontalBattery);
            // Type 0 reports 100 as a plain level byte, type 1 reports 50 as 5 tens; the gauge
            // must show the level either way.
            cars[type].reportBattery(100 - 50 * type);
            Host.idle();
            assertEquals(100 - 50 * type, battery.getProgress());
        }
    }

    @Test
    public void aHeldPadRepeatsItsCommandAloneAndLettingGoStops() throws Exception {
        PlayActivity play = play(0);
        touch(play, R.id.llLeft, MotionEvent.ACTION_DOWN, 1);
        // A touched pad swaps its image to the pressed mipmap.
        assertEquals(R.mipmap.z2, background(play, R.id.ivLeft));
        // Pressing right while left is held must not mix commands: over 400 ms the car gets three
        // frames, all {0x03, 1}.
        touch(play, R.id.llRight, MotionEvent.ACTION_DOWN, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, cars[0].frames.size());
        for (int[] frame : cars[0].frames) {
            assertArrayEquals(new int[]{0x03, 1}, frame);
        }

        // Releasing left restores its image to l1, and seven more frames arrive over the next 400
        // ms, the last being {0x00, 1}.
        touch(play, R.id.llLeft, MotionEvent.ACTION_UP, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(R.mipmap.l1, background(play, R.id.ivLeft));
        assertEquals(10, cars[0].frames.size());
        assertArrayEquals(new int[]{0x00, 1}, last(cars[0]));
    }

    @Test
    public void draggingInTheSlidersBottomZoneSetsTheSpeed() throws Exception {
        PlayActivity play = play(1);
        // The zone is taken from the slider's own height: a press at half height, then moved up,
        // leaves the up pad sending speed 8.
        int height = play.findViewById(R.id.fakeLayout).getHeight();
        touch(play, R.id.fakeLayout, MotionEvent.ACTION_DOWN, height * 0.5f);
        touch(play, R.id.fakeLayout, MotionEvent.ACTION_MOVE, 0);
        touch(play, R.id.llTop, MotionEvent.ACTION_DOWN, 1);
        assertArrayEquals(new int[]{0x01, 8}, last(cars[1]));

        // A press in the last pixel row is in the bottom zone; with the up pad still held from
        // before, the next frame within 50 ms carries speed 19.
        touch(play, R.id.fakeLayout, MotionEvent.ACTION_DOWN, height - 1);
        touch(play, R.id.fakeLayout, MotionEvent.ACTION_MOVE, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertArrayEquals(new int[]{0x01, 19}, last(cars[1]));

        // Lifting the finger from the slider brings the speed back to 8.
        touch(play, R.id.fakeLayout, MotionEvent.ACTION_UP, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertArrayEquals(new int[]{0x01, 8}, last(cars[1]));
    }

    @Test
    public void theGuideAndHomeButtonsDisconnectAndOpenTheirScreens() throws Exception {
        int[] buttons = {R.id.llGuide, R.id.llHome};
        Class<?>[] screens = {GuideActivity.class, MainActivity.class};
        // Each pass opens a new control screen from the same home screen. The button must start
        // its screen, finish the control screen and break the connection, so the probe afterwards
        // fails.
        for (int i = 0; i < 2; i++) {
            PlayActivity play = play(1);
            play.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
            assertTrue(play.isFinishing());
            assertFalse(connected(cars[1]));
        }
    }

    @Test
    public void backAsksBeforeItDisconnectsAndCloses() throws Exception {
        PlayActivity play = play(0);
        // Negative first: the screen stays open, the flag stays unset and the car connected. Then
        // positive finishes the screen, sets isReScan for the home screen and disconnects.
        for (int button : new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.getButton(button).performClick();
            Host.idle();
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, play.isFinishing());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE, BaseApplication.isReScan);
            assertEquals(button == DialogInterface.BUTTON_NEGATIVE, connected(cars[0]));
        }
    }

    @Test
    public void aDroppedConnectionIsMadeAgainAndAFailureSaysSo() throws Exception {
        PlayActivity play = play(1);
        // After a drop the screen reconnects on its own. The car, still in range, accepts and gets
        // the certification frame again, making two frames in all.
        cars[1].dropConnection();
        Host.idle();
        assertEquals(play.getString(R.string.reconnect_success), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(new int[]{StandInCar.CERTIFY, 0}, last(cars[1]));
        assertEquals(2, cars[1].frames.size());

        // Once the car has left range the reconnection fails and the screen shows the failure
        // text.
        cars[1].leaveRange();
        Host.idle();
        assertEquals(play.getString(R.string.reconnect_fail), ShadowToast.getTextOfLatestToast());
    }
}
