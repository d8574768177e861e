package com.elvivo.yzg;

import static org.junit.Assert.fail;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts YZGMain as Android would (Robolectric is the host here) and reads what the Lua side
 * receives through the bridge stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    protected ActivityController<YZGMain> game;
    protected YZGMain activity;

    @Before
    public void startGame() throws Exception {
        Cocos2dxLuaJavaBridge.CALLS.clear();
        // The host's own CPU, which the FFmpeg library has no binary for: the host runs Debian's.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", System.getProperty("os.arch"));
        game = Robolectric.buildActivity(YZGMain.class).setup();
        activity = game.get();
        battery(80, BatteryManager.BATTERY_STATUS_DISCHARGING);
        File ffmpeg = new File(activity.getFilesDir(), "ffmpeg");
        if (!ffmpeg.exists()) {
            Files.createSymbolicLink(ffmpeg.toPath(), Paths.get("/usr/bin/ffmpeg"));
        }
    }

    @After
    public void endGame() {
        if (!activity.isDestroyed()) {
            game.pause().stop().destroy();
        }
    }

    /** The system's sticky battery state, which a device always has. */
    protected void battery(int level, int status) {
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    /** Runs the work posted to the main looper (the UI and the GL-thread stand-in). */
    protected static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits until Lua function id has received a call, and returns its text. */
    protected static String lua(int id) throws InterruptedException {
        return lua(id, 0);
    }

    /** Waits for the (n+1)-th call to Lua function id, keeping the main looper running. */
    protected static String lua(int id, int n) throws InterruptedException {
        String prefix = "lua " + id + ": ";
        long end = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < end) {
            idle();
            int seen = 0;
            synchronized (Cocos2dxLuaJavaBridge.CALLS) {
                for (String line : Cocos2dxLuaJavaBridge.CALLS) {
                    if (line.startsWith(prefix) && seen++ == n) {
                        return line.substring(prefix.length());
                    }
                }
            }
            Thread.sleep(20);
        }
        fail("no call " + n + " to lua " + id + " in " + Cocos2dxLuaJavaBridge.CALLS);
        return null;
    }

    /** Makes a clip with Debian's ffmpeg, as a device's camera would have. */
    protected static File clip(File file, String size, int seconds) throws Exception {
        Process p = new ProcessBuilder("ffmpeg", "-loglevel", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=duration=" + seconds + ":size=" + size + ":rate=10", "-pix_fmt", "yuv420p",
                file.getPath()).inheritIO().start();
        if (p.waitFor() != 0) {
            fail("ffmpeg failed for " + file);
        }
        return file;
    }
}
