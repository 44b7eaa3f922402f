package com.ralmelor.racer.base;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the control screen.
 */
public class BaseActivity extends AppCompatActivity {
}
