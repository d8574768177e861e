/*
 * Each test starts from the running YZGMain that GameTest builds, then checks what the start,
 * lifecycle and system callbacks do to the app's shared singletons, the window and the Lua side.
 * Results sent to Lua are read with lua(id, n), which polls the recorded bridge calls until the
 * (n+1)-th line for that id appears. The recorded calls are cleared before each test, but static
 * state such as YZGMain.isActive and the singletons' contexts is shared across activities built
 * within one test.
 */
package com.elvivo.yzg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentCallbacks2;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.view.View;
import android.view.WindowManager;

import com.elvivo.core.ActivityBridge;
import com.elvivo.core.CrashHandler;
import com.elvivo.core.ScanInter;
import com.elvivo.core.SYNative;
import com.elvivo.core.voice.NmgAudioRecorder;
import com.lahm.library.EmulatorCheckUtil;
import com.prironor.photopicker.MyApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSystemProperties;

public class YZGMainTest extends GameTest {
    /**
     * The six immersive flags together; the tests AND the decor view's visibility with this mask,
     * so a result of 0 means none are set and equality means all are set, whatever other flags
     * exist.
     */
    private static final int IMMERSIVE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    @Test
    public void startJoinsEveryPart() throws Exception {
        assertSame(activity.getApplicationContext(), MyApplication.ApplicationContext);
        // Identity checks: each singleton must hold this very activity, not a copy or the
        // application context.
        assertSame(activity, ActivityBridge.getInstance().getContext());
        assertSame(activity, SYNative.getInstance().getContext());
        assertSame(activity, NmgAudioRecorder.getInstance().getContext());
        assertSame(activity, ScanInter.getInstance().getContext());
        assertSame(activity, QuickInter.getInstance().getContext());
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                lp.layoutInDisplayCutoutMode);
        // The host has no navigation bar: the game's window stays as it is.
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
        // The notifiers QuickInter.onCreate registers answer the sign-in.
        QuickInter.setMessageListener(7);
        QuickInter.login("");
        // lua(7) is evaluated twice here; both calls return the same first line, because n
        // defaults to 0.
        assertTrue(lua(7), lua(7).startsWith("return { code = 3, token = '"));

        // A device with a navigation bar goes immersive.
        ShadowSystemProperties.override("qemu.hw.mainkeys", "0");
        // A second activity is built after the property override so its start reads the new value;
        // idle runs posted main-looper work before the flags are read.
        YZGMain bar = Robolectric.buildActivity(YZGMain.class).setup().get();
        idle();
        assertEquals(IMMERSIVE, bar.getWindow().getDecorView().getSystemUiVisibility() & IMMERSIVE);
    }

    @Test
    public void lifecycleIsForwarded() throws Exception {
        assertTrue(YZGMain.isActive);
        // The wake lock is held while resumed and must be released by the stop below.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        ActivityManager am = activity.getSystemService(ActivityManager.class);
        RunningAppProcessInfo app = new RunningAppProcessInfo(activity.getPackageName(), 1, null);
        // importance is changed on this same object after it is handed over; the isActive result
        // after each stop depends on that value.
        shadowOf(am).setProcesses(Collections.singletonList(app));
        // Another activity of the app covers the game: still foreground.
        app.importance = RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        game.pause().stop();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // FOREGROUND importance means the game only lost focus to the app itself, so isActive
        // stays true; with CACHED after the next stop it becomes false, and resuming sets it back.
        assertTrue(YZGMain.isActive);
        game.restart().resume();
        app.importance = RunningAppProcessInfo.IMPORTANCE_CACHED;
        game.pause().stop();
        assertFalse(YZGMain.isActive);
        game.restart().resume();
        assertTrue(YZGMain.isActive);

        ScanInter.setMessageListener(8);
        SYNative.setPickPicListener(9);
        // Request code 1496 with a codedContent extra reaches the scan listener as type 1; a
        // cancelled image pick with null data reaches the pick listener as type 13.
        activity.onActivityResult(1496, Activity.RESULT_OK, new Intent().putExtra("codedContent", "qr"));
        activity.onActivityResult(SYNative.PICKUPMEDIA_IMG, Activity.RESULT_CANCELED, null);
        assertEquals("return {type = 1, param = {content = \"qr\"}}", lua(8));
        assertEquals("return {type = 13}", lua(9));

        game.newIntent(new Intent(activity, YZGMain.class));
        Configuration land = new Configuration(activity.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        game.configurationChange(land);
        // Neither the new intent nor the orientation change may recreate the activity: the
        // controller must still hold the same instance.
        assertSame(activity, game.get());

        QuickInter.setMessageListener(7);
        // PERMISSION_GRANTED is 0, so both entries of the result array mean granted.
        activity.onRequestPermissionsResult(QuickInter.REQUEST_PERMISSION_CODE,
                QuickInter.NEED_PERMISSION_LIST, new int[] {PackageManager.PERMISSION_GRANTED, 0});
        assertEquals("return { code = 1 }", lua(7));

        // Destroying clears the singletons' contexts, and the Lua listener id 7 is released, which
        // the bridge records as "lua 7 released".
        game.pause().stop().destroy();
        assertNull(ActivityBridge.getInstance().getContext());
        assertNull(SYNative.getInstance().getContext());
        assertNull(QuickInter.getInstance().getContext());
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 7 released"));
    }

    @Test
    public void crashIsAppendedToTheLog() throws Exception {
        // The device's handler, which ends the process, is handed each crash; a second start keeps it.
        List<Throwable> ended = new ArrayList<>();
        // The recording handler plays the device's default; calling init twice checks that the
        // second call does not wrap the crash handler around itself, since ended must hold exactly
        // one entry.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> ended.add(e));
        CrashHandler.getInstance().init(null);
        CrashHandler.getInstance().init(null);
        File log = new File(CrashHandler.getSDCardPath() + "/xiyouCrashLog.log");
        // The log is pre-filled so the test can see the crash text appended after "earlier" rather
        // than replacing it.
        Files.write(log.toPath(), "earlier\n".getBytes(StandardCharsets.UTF_8));
        IllegalStateException boom = new IllegalStateException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertEquals(Collections.singletonList(boom), ended);
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        // (?s) lets the trailing .* span the stack trace's many lines; the header is a date and
        // time between runs of '=' characters.
        assertTrue(text, text.matches("(?s)earlier\n=============== \\d{4}-\\d\\d-\\d\\d   "
                + "\\d\\d:\\d\\d:\\d\\d================\n \njava.lang.IllegalStateException: boom\n"
                + "\tat com.elvivo.yzg.YZGMainTest.crashIsAppendedToTheLog.*"));
    }

    @Test
    public void memoryWarningsReachLua() throws Exception {
        activity.onLowMemory();
        idle();
        // Before a listener is set, a low-memory call must send nothing to Lua.
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.isEmpty());
        assertEquals("1", SYNative.startListenMemoryWarning(11));
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Both the trim callback and onLowMemory deliver an empty string to listener 11, as its
        // first and second calls.
        assertEquals("", lua(11));
        activity.onLowMemory();
        assertEquals("", lua(11, 1));
    }

    @Test
    public void softKeyboardHeightReachesLua() throws Exception {
        assertEquals("1", SYNative.initKeyBoardCallBack(12));
        activity.onSoftKeyBoardChange(300);
        // The message starts with a space; a height of 0 is still delivered rather than skipped.
        assertEquals(" return { k_s = 300 }", lua(12));
        activity.onSoftKeyBoardChange(0);
        assertEquals(" return { k_s = 0 }", lua(12, 1));
    }

    @Test
    public void clipboardTextIsCutAndIdReleased() throws Exception {
        assertEquals("1", SYNative.copyToPasteboard("hello world"));
        assertEquals("", SYNative.getPasteboardText(5, 13));
        // The call itself answers ""; the first 5 characters, "hello" from "hello world", arrive
        // later at listener 13, which is then released.
        assertEquals("hello", lua(13));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 13 released"));
    }

    @Test
    public void emulatorCheck() {
        // What the game reports agrees with the check on the same activity.
        final String[] info = {""};
        // The same check run directly on this activity gives the expected flag and info text for
        // comparison.
        boolean found = EmulatorCheckUtil.getSingleInstance().readSysProperty(activity, i -> info[0] = i);
        assertEquals(found ? "1" : "0", SYNative.getIsEmulator());
        assertEquals(info[0], SYNative.getEmulatorInfo());

        // On a device that shows an emulator's signs, the start reports it.
        ShadowBuild.setFingerprint("generic/sdk_gphone_x86/generic_x86:11/RSR1/1:userdebug/dev-keys");
        ShadowBuild.setHardware("goldfish");
        ShadowBuild.setModel("sdk_gphone_x86");
        // A fresh start re-runs the check with the overridden build values, so the static results
        // reflect the emulator signs.
        Robolectric.buildActivity(YZGMain.class).setup();
        assertEquals("1", SYNative.getIsEmulator());
        String signs = SYNative.getEmulatorInfo();
        assertTrue(signs, signs.contains("hardware=goldfish") && signs.contains("fingerprint=generic/")
                && signs.contains("model=sdk_gphone_x86"));
    }
}
