/*
 * Checks the static SYNative bridge against a Robolectric host whose services each test stubs
 * first: memory, battery, location, storage, traffic and CPU figures, screen and cutout sizes, the
 * accelerometer rotation listener, permission requests, settings intents, image-type mapping,
 * notification-string parsing and time parsing. Each test sets shadow state and then reads
 * SYNative's string or int answer, so every assertion pins both the value and its text format.
 * Pushes to Lua are checked with the inherited lua helper, under the id given to the matching
 * listener setter.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;

import com.elvivo.yzg.GameTest;

import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTrafficStats;

public class SYNativeTest extends GameTest {
    @Test
    public void deviceFacts() {
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // 512L << 20 is 536870912 bytes, 512 MiB, which both memory strings must print as the
        // middle field "512.00". The first field is any positive total with two decimals. The
        // third is "0.00" in the short form and any two-decimal number in the full form.
        mi.availMem = 512L << 20;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(mi);
        assertTrue(SYNative.getMemoryInfo().matches("[1-9]\\d*\\.\\d\\d,512\\.00,0\\.00"));
        assertTrue(SYNative.getFullMemoryInfo().matches("[1-9]\\d*\\.\\d\\d,512\\.00,\\d+\\.\\d\\d"));
        assertEquals(Build.MODEL, SYNative.getDeviceName());
        assertEquals(35, SYNative.getDeviceVer());
        assertEquals(35, SYNative.getSystemVer());
        // The battery text is "level,status". Charging reads as 2 and full as 3, so the second
        // field is SYNative's own code and not BatteryManager's constant, since
        // BATTERY_STATUS_FULL is 5.
        battery(85, BatteryManager.BATTERY_STATUS_CHARGING);
        assertEquals("85,2", SYNative.getBatteryInfo());
        battery(100, BatteryManager.BATTERY_STATUS_FULL);
        assertEquals("100,3", SYNative.getBatteryInfo());
        // Values come back as strings, such as versionCode 1 as "1", and an unknown key returns
        // the second argument unchanged.
        assertEquals("1.0", SYNative.getAppChannelInfo("versionName", "-"));
        assertEquals("1", SYNative.getAppChannelInfo("versionCode", "-"));
        assertEquals("true", SYNative.getAppChannelInfo("showPrivaceDialog", "-"));
        assertEquals("-", SYNative.getAppChannelInfo("noSuchKey", "-"));

        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // With GPS disabled the location is the single string "0". Once the provider is enabled
        // with a last fix, it becomes "longitude,latitude" with six decimals, longitude first.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals("0", SYNative.getLocation());
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(116.4);
        fix.setLatitude(39.9);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        assertEquals("116.400000,39.900000", SYNative.getLocation());

        // registerStats takes total, free and available block counts. The hold size is total
        // blocks times BLOCK_SIZE, and the available size uses the available count of 10, not the
        // free count of 20.
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 20, 10);
        assertEquals(String.valueOf(100 * ShadowStatFs.BLOCK_SIZE), SYNative.getSystemStoreHoldSize());
        assertEquals(String.valueOf(10 * ShadowStatFs.BLOCK_SIZE), SYNative.getSystemStoreAvailableSize());
        // While external storage is not mounted, the SD path falls back to the app's files
        // directory and both SD sizes read "0".
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertEquals(activity.getFilesDir().getAbsolutePath(), SYNative.getSDCardPath());
        assertEquals("0", SYNative.getSdcardStoreHoldSzie());
        assertEquals("0", SYNative.getSdcardStoreAvailableSzie());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // After mounting, stats registered on the external directory feed the SD sizes the same
        // way, from 50 total and 5 available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 50, 8, 5);
        assertEquals(Environment.getExternalStorageDirectory().toString(), SYNative.getSDCardPath());
        assertEquals(String.valueOf(50 * ShadowStatFs.BLOCK_SIZE), SYNative.getSdcardStoreHoldSzie());
        assertEquals(String.valueOf(5 * ShadowStatFs.BLOCK_SIZE), SYNative.getSdcardStoreAvailableSzie());

        // The traffic counters come back as plain decimal strings of the shadow's byte totals.
        ShadowTrafficStats.setTotalRxBytes(1234);
        ShadowTrafficStats.setTotalTxBytes(567);
        assertEquals("1234", SYNative.getInternetTotalRxBytes());
        assertEquals("567", SYNative.getInternetTotalTxBytes());
        assertTrue(Integer.parseInt(SYNative.getProcessorCount()) > 0);
        // The frequency regex accepts either "-1" or a positive integer without a leading zero,
        // since the value depends on the machine running the test.
        assertTrue(SYNative.getProcessorFrequency().matches("-1|[1-9]\\d*"));
        assertEquals(Build.SUPPORTED_64_BIT_ABIS.length > 0 ? "1" : "0", SYNative.getIs64bit());
        // The id must survive a parse-and-format round trip, which makes it a canonical lowercase
        // UUID string, and a second call must give a different id.
        String id = SYNative.getAndroidOpenUUID();
        assertEquals(id, UUID.fromString(id).toString());
        assertNotEquals(id, SYNative.getAndroidOpenUUID());
    }

    @Test
    public void screenFacts() {
        // With no cutout or rotation, the width values match the activity's DisplayMetrics, while
        // the ContainBar sizes match the display's real size.
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        Point real = new Point();
        ShadowDisplay.getDefaultDisplay().getRealSize(real);
        assertEquals(dm.widthPixels, SYNative.getDisplayWidth());
        assertEquals(dm.heightPixels, SYNative.getDisplayHeight());
        assertEquals(dm.widthPixels, SYNative.getDisplayMaxWidth());
        assertEquals(dm.widthPixels, SYNative.getDisplayContentWidth());
        assertEquals(real.x, SYNative.getDisplayWidthContainBar());
        assertEquals(real.y, SYNative.getDisplayHeightContainBar());
        // The status bar height is 24 dp rounded to pixels, so at density 2.0 it is 48.
        assertEquals(Math.round(24 * dm.density), SYNative.getStatusBarHeight());
        assertEquals("0", SYNative.hasDeviceNavigationBar());
        assertEquals("0", SYNative.isAndroidHasNotch());

        // The host reports a top cutout to the window, as a notched device's system does.
        View decor = activity.getWindow().getDecorView();
        // Insets.of takes left, top, right and bottom, so the safe insets are 30 left, 80 top and
        // 10 bottom, with the bounding rect on the top edge.
        decor.getViewRootImpl().getInsetsController().getState().setDisplayCutout(
                new DisplayCutout(Insets.of(30, 80, 0, 10), null, new Rect(100, 0, 220, 80), null, null));
        decor.requestApplyInsets();
        // This lets the insets pass requested on the decor view run before SYNative reads the
        // cutout.
        idle();
        assertEquals("1", SYNative.isAndroidHasNotch());
        assertEquals(80, SYNative.getNotchTopHeight("{}"));
        assertEquals(10, SYNative.getNotchBottomHeight());
        // After a quarter turn the top notch height reads 30, the left inset, so getNotchTopHeight
        // follows whichever edge is on top in the current rotation.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(1);
        assertEquals(1, SYNative.getDisplayRotation());
        assertEquals(30, SYNative.getNotchTopHeight("{}"));
    }

    @Test
    public void rotationListener() throws Exception {
        SensorManager sm = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Listener id 7 receives the change. State 1 registers mSensorEventListener with the
        // SensorManager, and state 0 unregisters it again.
        SYNative.setDeviceRotationListener(7);
        SYNative.setDeviceOrantationListenerState(1);
        assertTrue(shadowOf(sm).hasListener(SYNative.getInstance().mSensorEventListener));
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(2);
        // The accelerometer reading is sent after the display rotation is set to 2. It makes
        // SYNative push the old and new values to Lua as a table literal.
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, -9.8f, 0}).build());
        assertEquals(" return {old = 1, new = 2}", lua(7));
        SYNative.setDeviceOrantationListenerState(0);
        assertFalse(shadowOf(sm).hasListener(SYNative.getInstance().mSensorEventListener));
    }

    @Test
    public void permissions() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Code 26 requests CAMERA. While it is not granted, the first two checks return 3 and the
        // first one starts the request. The third check returns 1, and after the grant the result
        // is 0.
        assertEquals(3, SYNative.checkPerMission(26));
        assertEquals("android.permission.CAMERA", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(3, SYNative.checkPerMission(26));
        assertEquals(1, SYNative.checkPerMission(26));
        app.grantPermissions("android.permission.CAMERA");
        assertEquals(0, SYNative.checkPerMission(26));
        // addPermissionKV registers a new code, 40 for fine location, which then follows the same
        // results: 3 before the grant and 0 after.
        SYNative.addPermissionKV(40, "android.permission.ACCESS_FINE_LOCATION");
        assertEquals(3, SYNative.checkPerMission(40));
        app.grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        assertEquals(0, SYNative.checkPerMission(40));
    }

    @Test
    public void systemViewImageTypesAndReservedCalls() {
        // openSystenView starts an activity with the given action string and answers "1".
        assertEquals("1", SYNative.openSystenView("android.settings.SETTINGS"));
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // The JSON array maps a key to an extension in NORMAL_IMG_TYPE. An entry with an empty
        // value removes the key, and null input returns "0".
        assertEquals("1", SYNative.setImgExtendWitheName("[{\"key\":\"47494638\",\"value\":\"gif\"}]"));
        assertEquals("gif", SYNative.NORMAL_IMG_TYPE.get("47494638"));
        SYNative.setImgExtendWitheName("[{\"key\":\"47494638\",\"value\":\"\"}]");
        assertFalse(SYNative.NORMAL_IMG_TYPE.containsKey("47494638"));
        assertEquals("0", SYNative.setImgExtendWitheName(null));
        // canPlayCG and createSettingNotification are checked only for their return values.
        assertEquals("1", SYNative.canPlayCG());
        assertEquals("OK", SYNative.createSettingNotification("1,2"));
    }

    @Test
    public void collectionParsingAndPaserTime() {
        ShadowApplication app = shadowOf(activity.getApplication());
        // Records in the input are separated by "###" and fields by ":::". "nil", a blank string
        // and this batch all start no service.
        SYNative.createLocalNotificationInCollection("nil");
        SYNative.createLocalNotificationInCollection(" ");
        SYNative.createLocalNotificationInCollection("a:::b:::0###c:::d:::0:::0######e:::f:::0:::1:::2");
        assertNull(app.getNextStartedService());
        // Of this batch only the g/h record is kept. Its padded " 2 " and " 99 " are trimmed into
        // mRepeatType 2 and mPushTime 99, and it reaches the service as extra "data0" with "size"
        // 1.
        SYNative.createLocalNotificationInCollection("a:::b:::1###g:::h::: 2 ::: 99 ###c:::d:::0:::0");
        Intent in = app.getNextStartedService();
        assertEquals(1, in.getIntExtra("size", 0));
        LocalPushData kept = in.getParcelableExtra("data0");
        assertEquals("h", kept.mMsgString);
        assertEquals(2, kept.mRepeatType);
        assertEquals(99, kept.mPushTime, 0);
        // The whole batch starts exactly one service.
        assertNull(app.getNextStartedService());

        // paserTime trims and parses a ten-digit value. Null and the thirteen-digit value both
        // return the default 7.
        assertEquals(1700000000L, SYNative.paserTime(" 1700000000 ", 7));
        assertEquals(7, SYNative.paserTime(null, 7));
        assertEquals(7, SYNative.paserTime("1700000000000", 7));
    }
}
