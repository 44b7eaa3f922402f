/*
 * Drives a BLE toy vehicle from a control screen. Four direction pads set a command code, a
 * vertical seek bar sets a speed, and a Handler sends both to the connected device through
 * BleManager. Pressing a pad stores its code and sends message 1. The handler sends the signal
 * and, while the code is nonzero, reposts a task that sends it again after delay ms, so holding a
 * pad keeps repeating it. Releasing sets the code to zero, which the handler sends seven times
 * before it stops repeating. The device type from the intent picks the speed range, the repeat
 * delay, the left and right codes and the battery notification source.
 */
package com.ralmelor.racer.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

import com.ralmelor.racer.BaseApplication;
import com.ralmelor.racer.BleManager;
import com.ralmelor.racer.R;
import com.ralmelor.racer.base.BaseActivity;
import com.ralmelor.racer.callback.BleGattCallback;
import com.ralmelor.racer.callback.BleNotifyCallback;
import com.ralmelor.racer.comm.Observer;
import com.ralmelor.racer.comm.ObserverManager;
import com.ralmelor.racer.data.BleDevice;
import com.ralmelor.racer.exception.BleException;
import com.ralmelor.racer.utils.BLEUtils;
import com.ralmelor.racer.utils.HexUtil;
import com.ralmelor.racer.utils.StrUtils;
import com.ralmelor.racer.widget.BatteryView;
import com.ralmelor.racer.widget.MyLinearLayout;
import com.ralmelor.racer.widget.VerticalSeekBar;

import java.lang.ref.WeakReference;

/**
 * 控制界面
 */
public class PlayActivity extends BaseActivity implements Observer, VerticalSeekBar.SlideChangeListener, View.OnTouchListener, MyLinearLayout.LinearChangeListener {
    public static final String TAG = "PlayActivity";
    public static final String KEY_TYPE = "key_type";
    public static final String KEY_DATA = "key_data";
    /**
     * Static so the static PlayHandler can read it directly; it is set in onCreate from the
     * KEY_DATA extra.
     */
    public static BleDevice bleDevice;
    private BluetoothGattService bluetoothGattService;
    private BluetoothGattCharacteristic characteristic;
    private int charaProp;
    private VerticalSeekBar seekbar;
    private BatteryView battery;
    private Switch fakeLayout;
    /**
     * Speed sent with every signal. It starts at start, follows the seek bar while dragging and
     * drops back to start on release.
     */
    private int speed = 0;
    private int direc_flag = -1;
    private String bak_grea = "00";
    private String grea = "00";
    /**
     * Code of the pad being held: 0x01 for llTop, 0x02 for llBottom, and type-dependent values for
     * left and right; 0 when no pad is held.
     */
    private int cmd = 0;
    private ImageView ivTop, ivBotton, ivLeft, ivRight;
    private MyLinearLayout llTop, llBotton, llLeft, llRight;
    private LinearLayout llGuide;
    private LinearLayout llHome;
    /**
     * The seek bar's lower bound; onStop also resets the bar to it.
     */
    private static int SPEED_MIN = 0x00;
    /**
     * Overwritten in onCreate (19 for type 1, 0x06 otherwise) before initView passes it to the
     * seek bar.
     */
    private static int SPEED_MAX = 0x10;

    /**
     * Device type from the KEY_TYPE extra, default 0. Type 1 changes the timing, speed range,
     * direction codes and battery source.
     */
    int mouse_type = 0;

    // Standard BLE battery service and battery level characteristic
    private String readServiceUUID = "0000180f-0000-1000-8000-00805f9b34fb";
    private String readCharacteristicUUID = "00002a19-0000-1000-8000-00805f9b34fb";

    /**
     * Updated by the disconnect and reconnect callbacks to track whether the link is up.
     */
    private boolean isConnect = true;

    /**
     * Lowest speed ever sent: 0x08 for type 1, 0x01 otherwise.
     */
    private int start = 0x00;

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_operation2);
        bleDevice = getIntent().getParcelableExtra(KEY_DATA);

        mouse_type = getIntent().getIntExtra(KEY_TYPE, 0);

        // BleManager gets the type before the type-1 certification signal below is sent.
        BleManager.getInstance().setType(mouse_type);
        Log.e(TAG, "onCreate: ================" + mouse_type);
        // Type 1 repeats every 50 ms instead of 200 and uses speeds 8 to 19; it also needs a
        // certification signal before driving.
        if (mouse_type == 1) {
            delay = 50;
            start = 0x08;
            SPEED_MAX = 19;
            BleManager.getInstance().sendSignal2(BLEUtils.certification(),bleDevice);
        } else {
            start = 0x01;
            SPEED_MAX = 0x06;
        }
        // Seeding speed with the floor makes a pad pressed before any slider drag send a valid
        // speed.
        speed = start;

        if (bleDevice == null) {
            finish();
        }

        // The handler must exist before any pad callback or destoryBlueTooth can run, since both
        // use it unguarded.
        playHandler = new PlayHandler(this);

        initView();
        //订阅消息
        subscribeBattery();
        // Registration makes disConnected fire for this screen. It is undone in both onDestroy and
        // destoryBlueTooth.
        ObserverManager.getInstance().addObserver(this);
    }

    /**
     * Type 0 listens on the standard battery level characteristic. Other types listen on
     * BleManager's service and descriptor UUIDs and parse a five-byte packet.
     */
    private void subscribeBattery() {
        if (mouse_type == 0) {
            BleManager.getInstance().notify(
                    bleDevice,
                    readServiceUUID,
                    readCharacteristicUUID,
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {

                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {

                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            int progress = 0;
                            // The level is a percentage, shown in steps of ten: 75 gives 70.
                            if (StrUtils.isNotEmpty(HexUtil.toHexString1(data))) {
                                // The hex string is parsed base 16. Any reading of 100 or more,
                                // such as 0x64, gives power 10 and clamps to 100. An empty string
                                // leaves progress at 0.
                                int power = Integer.parseInt(HexUtil.toHexString1(data), 16) / 10;
                                if (power >= 10) {
                                    progress = 100;
                                } else {
                                    progress = power * 10;
                                }
                            }
                            battery.setPower(progress);
                            Log.e(TAG, "onCharacteristicChanged: =============" + progress);
                        }
                    });
        } else {
            BleManager.getInstance().notify(
                    bleDevice,
                    BleManager.getInstance().getServiceUUID(),
                    BleManager.getInstance().getDescriptorUUID(),
                    new BleNotifyCallback() {

                        @Override
                        public void onNotifySuccess() {

                        }

                        @Override
                        public void onNotifyFailure(final BleException exception) {

                        }

                        @Override
                        public void onCharacteristicChanged(byte[] data) {
                            // A packet that is not five bytes or does not start with 0x4b shows a
                            // level of 1.
                            int progress = 1;
                            if (data.length == 5 && data[0] == 0x4b) {
                                // The second byte is read unsigned and scaled by ten, so 0x07
                                // shows 70.
                                progress = (data[1] & 0xFF) * 10;
                            }

                            battery.setPower(progress);
                            Log.e(TAG, "onCharacteristicChanged: =============" + progress);
                        }
                    });
        }
    }

    private void initView() {
        battery = this.findViewById(R.id.horizontalBattery);
        seekbar = this.findViewById(R.id.verticalSeekBar);
        // SPEED_MAX must already hold the type-specific value here, which onCreate guarantees by
        // setting it first.
        seekbar.setProgress(SPEED_MIN);
        seekbar.setMaxProgress(SPEED_MAX);
        seekbar.setOnSlideChangeListener(this);


        fakeLayout = this.findViewById(R.id.fakeLayout);

        // The switch takes the touches meant for the seek bar, and its checked state marks a drag
        // in progress (see onTouch).
        fakeLayout.setOnTouchListener(this);

        llTop = this.findViewById(R.id.llTop);
        llBotton = findViewById(R.id.llBottom);
        llLeft = findViewById(R.id.llLeft);
        llRight = findViewById(R.id.llRight);


        // All four pads report here. Pressing one detaches the other three until it is released,
        // so only one command is active at a time.
        llTop.setOnLinearChangeListener(this);
        llBotton.setOnLinearChangeListener(this);
        llLeft.setOnLinearChangeListener(this);
        llRight.setOnLinearChangeListener(this);

        ivTop = findViewById(R.id.ivUp);
        ivBotton = findViewById(R.id.ivDown);
        ivLeft = findViewById(R.id.ivLeft);
        ivRight = findViewById(R.id.ivRight);

        llGuide = findViewById(R.id.llGuide);
        llGuide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, GuideActivity.class);
                startActivity(intent);
                // Connections and callbacks are torn down before leaving, so the next screen
                // starts without a live link.
                destoryBlueTooth();
                finish();
            }
        });

        llHome = findViewById(R.id.llHome);
        llHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PlayActivity.this, MainActivity.class);
                startActivity(intent);
                destoryBlueTooth();
                finish();
            }
        });


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        ObserverManager.getInstance().deleteObserver(this);
        // Dropping queued messages and reposted tasks stops signals from being sent after the
        // screen is gone.
        playHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void disConnected(BleDevice device) {
        isConnect = false;
        // In debug builds a dropped link simply closes the screen instead of reconnecting.
        if (BaseApplication.isDebug) {
            finish();
        } else {
            // Only a drop of this screen's device, matched by key, triggers a reconnect by MAC
            // address.
            if (device != null && bleDevice != null && device.getKey().equals(bleDevice.getKey())) {
                BleManager.getInstance().connect(bleDevice.getMac(), new BleGattCallback() {
                    @Override
                    public void onStartConnect() {

                    }

                    @Override
                    public void onConnectFail(BleDevice bleDevice, BleException exception) {
                        Toast.makeText(PlayActivity.this, getString(R.string.reconnect_fail), Toast.LENGTH_LONG).show();

                    }

                    @Override
                    public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                        isConnect = true;
                        if (mouse_type == 1) {
                            // After a reconnect, type 1 needs the certification signal again, just
                            // as in onCreate.
                            BleManager.getInstance().sendSignal2(BLEUtils.certification(), bleDevice);
                        }
                        Toast.makeText(PlayActivity.this, getString(R.string.reconnect_success), Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                        isConnect = false;
                        Toast.makeText(PlayActivity.this, getString(R.string.disconnected), Toast.LENGTH_LONG).show();

                    }
                });
            }
        }
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public BluetoothGattService getBluetoothGattService() {
        return bluetoothGattService;
    }

    public void setBluetoothGattService(BluetoothGattService bluetoothGattService) {
        this.bluetoothGattService = bluetoothGattService;
    }

    public BluetoothGattCharacteristic getCharacteristic() {
        return characteristic;
    }

    public void setCharacteristic(BluetoothGattCharacteristic characteristic) {
        this.characteristic = characteristic;
    }

    public int getCharaProp() {
        return charaProp;
    }

    public void setCharaProp(int charaProp) {
        this.charaProp = charaProp;
    }

    @Override
    public void onStart(VerticalSeekBar cVerticalSeekBar, float progress) {
    }

    @Override
    public void onProgress(VerticalSeekBar cVerticalSeekBar, float progress) {
        // A zero or negative position leaves the speed unchanged. A position below the range floor,
        // such as 0.5 or, for type 1, 3, is raised to the floor (1 or 8).
        if (progress > 0) {
            // The float position is truncated, so 5.9 gives speed 5.
            speed = (int) progress;
            if (speed < start) {
                speed = start;
            }
        }
    }

    @Override
    public void onStop(VerticalSeekBar cVerticalSeekBar, float progress) {
        // On release the speed snaps to the floor while the bar shows SPEED_MIN, so a held pad
        // keeps driving at the lowest speed.
        speed = start;
        cVerticalSeekBar.setProgress(SPEED_MIN);
        Log.e(TAG, "onStop:" + progress);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //按下时，判断一下坐标
                if (event.getY() >= v.getHeight() * 8 / 10) {
                    seekbar.onTouchEvent(event);
                    // Marking the switch checked lets the following MOVE and UP events reach the
                    // seek bar; touches that start higher are ignored.
                    fakeLayout.setChecked(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (fakeLayout.isChecked()) {
                    seekbar.onTouchEvent(event);
                }
                break;
            //松开事件
            case MotionEvent.ACTION_UP:
                if (fakeLayout.isChecked()) {
                    seekbar.onTouchEvent(event);
                    fakeLayout.setChecked(false);
                }
                break;
            default:
                break;
        }
        // Every event is consumed, so the switch never toggles itself from touches.
        return true;
    }

    @Override
    public void onStart(MyLinearLayout layout) {
        // Cancelling the pending repeat first keeps two send loops from running at once.
        playHandler.removeCallbacks(task);
        switch (layout.getId()) {
            case R.id.llTop:
                cmd = 0x01;
                ivTop.setBackgroundResource(R.mipmap.s2);
                llLeft.setOnLinearChangeListener(null);
                llRight.setOnLinearChangeListener(null);
                llBotton.setOnLinearChangeListener(null);
                break;
            case R.id.llLeft:
                // Left is 0x04 for type 1 and 0x03 otherwise; right is 0x08 for type 1 and 0x04
                // otherwise.
                cmd = mouse_type == 1 ? 0x04 : 0x03;
                ivLeft.setBackgroundResource(R.mipmap.z2);
                llTop.setOnLinearChangeListener(null);
                llRight.setOnLinearChangeListener(null);
                llBotton.setOnLinearChangeListener(null);
                break;
            case R.id.llRight:
                cmd = mouse_type == 1 ? 0x08 : 0x04;
                ivRight.setBackgroundResource(R.mipmap.y2);
                llTop.setOnLinearChangeListener(null);
                llLeft.setOnLinearChangeListener(null);
                llBotton.setOnLinearChangeListener(null);
                break;
            case R.id.llBottom:
                cmd = 0x02;
                ivBotton.setBackgroundResource(R.mipmap.x2);
                llTop.setOnLinearChangeListener(null);
                llLeft.setOnLinearChangeListener(null);
                llRight.setOnLinearChangeListener(null);
                break;
            default:
                break;
        }
        // Sends the first signal at once; the handler then keeps repeating while cmd stays
        // nonzero.
        playHandler.sendEmptyMessage(1);
    }

    @Override
    public void onStop(MyLinearLayout layout) {
        // The repeat is cancelled before cmd is cleared, so no further non-stop signal is queued.
        playHandler.removeCallbacks(task);
        switch (layout.getId()) {
            case R.id.llTop:
                ivTop.setBackgroundResource(R.mipmap.s1);
                // Listeners are restored only for the pads that were detached when this pad was
                // pressed.
                llLeft.setOnLinearChangeListener(this);
                llRight.setOnLinearChangeListener(this);
                llBotton.setOnLinearChangeListener(this);
                break;
            case R.id.llLeft:
                ivLeft.setBackgroundResource(R.mipmap.l1);
                llTop.setOnLinearChangeListener(this);
                llRight.setOnLinearChangeListener(this);
                llBotton.setOnLinearChangeListener(this);
                break;
            case R.id.llRight:
                ivRight.setBackgroundResource(R.mipmap.r1);
                llTop.setOnLinearChangeListener(this);
                llLeft.setOnLinearChangeListener(this);
                llBotton.setOnLinearChangeListener(this);
                break;
            case R.id.llBottom:
                ivBotton.setBackgroundResource(R.mipmap.x1);
                llTop.setOnLinearChangeListener(this);
                llLeft.setOnLinearChangeListener(this);
                llRight.setOnLinearChangeListener(this);
                break;
            default:
                break;
        }
        // cmd is zeroed last, so the message below sends the stop code rather than the released
        // direction.
        cmd = 0x00;
        playHandler.sendEmptyMessage(1);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event opens the dialog; key repeats are ignored. Confirming
        // disconnects, sets isReScan and closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            new AlertDialog.Builder(this).setMessage(getString(R.string.bluetooth_quit_tips))
                    .setPositiveButton(getString(R.string.sure_s),
                            (dialog, which) -> {
                                destoryBlueTooth();
                                BaseApplication.isReScan = true;
                                finish();
                            }).setNegativeButton(getString(R.string.cancel_s),
                    (dialog, which) -> {
                        dialog.dismiss();
                    }).setCancelable(false).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Back presses routed here do nothing, because onKeyDown already handles the back key with its
     * dialog.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Posted by the handler every delay ms while a pad is held; each run sends one more message 1.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            playHandler.sendEmptyMessage(1);
        }
    };

    private final Runnable connTask = new Runnable() {
        @Override
        public void run() {
            playHandler.sendEmptyMessage(0);
        }
    };

    private PlayHandler playHandler;
    /**
     * Milliseconds between repeated signals while a pad is held: 200 by default, 50 for type 1.
     */
    private int delay = 200;

    /**
     * Stops the send loop, clears the device's characteristic callbacks, unregisters the observer
     * and disconnects every device.
     */
    private void destoryBlueTooth() {
        if (playHandler != null) {
            playHandler.removeCallbacks(task);
            playHandler.removeCallbacksAndMessages(task);

            playHandler.removeCallbacks(connTask);
            playHandler.removeCallbacksAndMessages(connTask);
        }

        BleManager.getInstance().clearCharacterCallback(bleDevice);
        ObserverManager.getInstance().deleteObserver(PlayActivity.this);
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * Static with a WeakReference so queued messages do not keep the activity alive; messages
     * arriving after it is collected are dropped.
     */
    public static class PlayHandler extends Handler {
        WeakReference<PlayActivity> activityReference;

        PlayHandler(PlayActivity activity) {
            activityReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PlayActivity activity = activityReference.get();
            if (activity == null) {
                return;
            }

            if (msg.what == 1) {
                Log.e(TAG, "handleMessage: " + activity.cmd + " | " + activity.speed);
                // Every message 1 sends the current cmd as hex together with the current speed.
                BleManager.getInstance().sendSignal(HexUtil.hex(activity.cmd), activity.speed, bleDevice);
                if (activity.cmd != 0) {
                    activity.playHandler.postDelayed(activity.task, activity.delay);
                } else {
                    // With cmd 0 the stop code is sent six more times, seven in total, and nothing
                    // is reposted, which ends the loop.
                    for (int i = 0; i < 6; i++) {
                        BleManager.getInstance().sendSignal(HexUtil.hex(0x00), activity.speed, bleDevice);
                    }
                }
            }
        }
    }
}
