/*
 * Sets up crash reporting when the process starts and keeps a static list of every activity that
 * has been created and not yet destroyed, so exitApp can finish them all. onCreate reads this
 * process's name from /proc through getProcessName and compares it with the package name to decide
 * whether this process uploads crash reports, then initialises the reporter. The lifecycle
 * callbacks registered there add activities to activityLinkedList on creation and remove them on
 * destruction; exitApp walks that same list.
 */
package com.ralmelor.racer;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.bugly.crashreport.CrashReport;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.LinkedList;

public class BaseApplication extends Application {
    /**
     * Live activities in creation order; the list is only created in onCreate, so reading it
     * before the application has started gives null.
     */
    public static LinkedList<Activity> activityLinkedList;//容器
    public static boolean isDebug = false;
    public static boolean isReScan = false;

    @Override
    public void onCreate() {
        super.onCreate();
// 获取当前包名
        Context context = getApplicationContext();
        String packageName = context.getPackageName();
// 获取当前进程名
        String processName = getProcessName(android.os.Process.myPid());
// 设置是否为上报进程
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(context);
        // Upload only from the main process, whose name equals the package name, or when the name
        // could not be read; a secondary process such as com.ralmelor.racer:remote gets false.
        strategy.setUploadProcess(processName == null || processName.equals(packageName));
// 初始化Bugly
        //debug模式将isDebug改为true
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", isDebug, strategy);

        activityLinkedList = new LinkedList<>();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("PlayActivity", "onActivityCreated: " + activity.getLocalClassName());
                activityLinkedList.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("PlayActivity", "onActivityDestroyed: " + activity.getLocalClassName());
                activityLinkedList.remove(activity);
            }
        });
    }

    public void exitApp() {
        Log.d("PlayActivity", "容器内的Activity列表如下 ");
        for (Activity activity : activityLinkedList) {
            Log.d("PlayActivity", activity.getLocalClassName());
        }
        Log.d("PlayActivity", "正逐步退出容器内所有Activity");
        for (Activity activity : activityLinkedList) {
            // Each finish() leads, through onActivityDestroyed, to that activity leaving the list.
            activity.finish();
        }
    }

    private static String getProcessName(int pid) {
        BufferedReader reader = null;
        try {
            // cmdline holds the process name as its first NUL-terminated entry; readLine stops
            // only at line breaks, so trim(), which drops characters up to U+0020, is what strips
            // the trailing NULs.
            reader = new BufferedReader(new FileReader("/proc/" + pid + "/cmdline"));
            String processName = reader.readLine();
            if (!TextUtils.isEmpty(processName)) {
                processName = processName.trim();
            }
            return processName;
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }
}
