/*
 * Small working replacement for EasyProtector's emulator check (com.lahm.library is not served).
 * It reads the device's build properties and hardware signs; three or more signs of an emulator
 * make the verdict, and the signs found are handed to the callback.
 */
package com.lahm.library;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.SystemProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Collects up to eight emulator signs and returns true once at least three are found, passing them
 * comma-joined to the callback. The signs are one hardware-name match, word matches in
 * fingerprint, model, product and brand (at most one each), qemu=1, no light sensor and no camera
 * flash. For example, a device with no light sensor and no camera flash needs only one more sign
 * to pass.
 */
public class EmulatorCheckUtil {
    private static final EmulatorCheckUtil INSTANCE = new EmulatorCheckUtil();
    private static final String[] EMULATOR_HARDWARE = {"goldfish", "ranchu", "vbox86", "nox", "ttvm"};
    private static final String[] EMULATOR_WORDS = {"generic", "emulator", "sdk_gphone", "google_sdk", "vbox", "genymotion"};
    private static final int SIGNS_NEEDED = 3;

    public static EmulatorCheckUtil getSingleInstance() {
        return INSTANCE;
    }

    public boolean readSysProperty(Context context, EmulatorCheckCallback callback) {
        List<String> signs = new ArrayList<String>();
        String hardware = Build.HARDWARE == null ? "" : Build.HARDWARE.toLowerCase(Locale.ROOT);
        for (String name : EMULATOR_HARDWARE) {
            if (hardware.contains(name)) {
                signs.add("hardware=" + Build.HARDWARE);
                break;
            }
        }
        checkWords(signs, "fingerprint", Build.FINGERPRINT);
        checkWords(signs, "model", Build.MODEL);
        checkWords(signs, "product", Build.PRODUCT);
        checkWords(signs, "brand", Build.BRAND);
        if ("1".equals(SystemProperties.get("ro.kernel.qemu"))) {
            signs.add("qemu=1");
        }
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensors == null || sensors.getDefaultSensor(Sensor.TYPE_LIGHT) == null) {
            signs.add("lightSensor=none");
        }
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            signs.add("cameraFlash=none");
        }
        if (signs.size() < SIGNS_NEEDED) {
            return false;
        }
        if (callback != null) {
            callback.findEmulator(String.join(",", signs));
        }
        return true;
    }

    private static void checkWords(List<String> signs, String name, String value) {
        String lower = value == null ? "" : value.toLowerCase(Locale.ROOT);
        for (String word : EMULATOR_WORDS) {
            if (lower.contains(word)) {
                signs.add(name + "=" + value);
                return;
            }
        }
    }
}
