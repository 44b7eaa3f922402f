package com.ralmelor.racer;

import android.widget.ListView;

import com.ralmelor.racer.activity.MainActivity;
import com.ralmelor.racer.stub.StandInCar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here, where Robolectric is its host (the README's start command; the name keeps
 * it out of the plain test run): puts a stand-in car in range, starts the launcher activity as
 * Android would, lets the home screen scan and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void start() throws Exception {
        new StandInCar("Racer", "C0:FF:EE:00:00:01", 1);
        MainActivity home = Host.launch().get();
        System.out.println("Screen: " + home.getTitle());
        ListView cars = home.findViewById(R.id.lvDevices);
        for (int i = 0; i < cars.getCount(); i++) {
            System.out.println("Car: " + cars.getItemAtPosition(i).toString().replace('\n', ' '));
        }
    }
}
