/*
 * Hosts the game as a Cocos2d-x activity and relays Android lifecycle, memory, result, permission,
 * intent and configuration events to the ActivityBridge and QuickInter singletons. onCreate
 * initialises both singletons with this activity before any later callback forwards to them. The
 * static isActive flag is shared by onResume and onStop, so the bridge hears one become-active or
 * become-background event per transition rather than one on every resume and stop.
 * isAppOnForeground decides whether a stop counts as leaving the foreground.
 */
package com.elvivo.yzg;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.elvivo.core.ActivityBridge;
import com.elvivo.core.SYNative;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class YZGMain extends Cocos2dxActivity {

    /**
     * True from the resume that reported the app active until a stop that finds no foreground
     * process of this package. It is static, so it survives recreation of the activity within the
     * same process.
     */
    public static boolean isActive;
    static {
        // Loads the native game library (libgame.so) once, when the class is first initialised, so
        // the native code is loaded before onCreate runs.
        System.loadLibrary("game");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The bridge receives this activity only after super.onCreate has set up the Cocos2d-x
        // base.
        ActivityBridge.getInstance().init(this);

        // keep the screen on
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        SYNative.setDeviceFullScrene();

        //全面屏手机刘海处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // From Android P on, short-edges mode lets the window draw into a display cutout on
            // the short edges. Older versions skip this because the field does not exist there.
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(params);
        }

        QuickInter.getInstance().init(this);
        // QuickInter is first given the activity and then the saved state, following the
        // activity's own onCreate order.
        QuickInter.getInstance().onCreate(savedInstanceState);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        ActivityBridge.getInstance().onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        ActivityBridge.getInstance().onTrimMemory(level);
    }

    @Override
    protected void onDestroy() {
        // The bridge is cleaned before the base activity is destroyed, and QuickInter after it.
        ActivityBridge.getInstance().Clean();
        super.onDestroy();
        QuickInter.getInstance().Clean();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityBridge.getInstance().onActivityResult(requestCode, resultCode, data);
        QuickInter.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityBridge.getInstance().activityOnResume();
        // Only the first resume after launch or after a background transition reports
        // appBecomeActive. For example, returning from another activity of this app resumes with
        // isActive still true, so nothing is reported.
        if (!isActive) {
            ActivityBridge.getInstance().appBecomeActive();
            System.out.println("isActive==" + isActive);
            isActive = true;
        }
        QuickInter.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If the process of this package is still foreground, for example because another of its
        // activities is on top, isActive stays true. The background transition is reported only
        // when no foreground process of this package remains.
        if (!isAppOnForeground()) {
            ActivityBridge.getInstance().appBecomeBackgroud();
            isActive = false;
            System.out.println("isActive==" + isActive);
        }
        QuickInter.getInstance().onStop();
    }

    /**
     * Returns true if the app is currently in foreground and false otherwise.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // getRunningAppProcesses can return null, and that case counts as not in foreground.
        if (appProcesses == null) {
            return false;
        }
        // A match needs the process name to equal the package name and the importance to be
        // foreground, so a separate process with a suffixed name does not count.
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onSoftKeyBoardChange(int height) {
        // Passes the soft keyboard height to native code unchanged.
        SYNative.KeyBoardStateChange(height);
    }

    @Override
    protected void onStart() {
        super.onStart();
        QuickInter.getInstance().onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        QuickInter.getInstance().onRestart();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        QuickInter.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        QuickInter.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        QuickInter.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityBridge.getInstance().activityOnPuase();
        QuickInter.getInstance().onPause();
    }
}
