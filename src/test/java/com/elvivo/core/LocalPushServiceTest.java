/*
 * Robolectric tests for LocalPushService and the SYNative calls that feed it. Each SYNative change
 * shows up as a service start whose intent carries the whole list as "size" plus "data0".."dataN"
 * parcelables. The service is then run from such an intent and its stored file is checked. A
 * sticky restart with no game process is then checked to post the notification and move a daily
 * entry forward. The second test covers dropping past one-off entries and the cycle-time
 * arithmetic.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elvivo.yzg.GameTest;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

public class LocalPushServiceTest extends GameTest {
    /** The last start of LocalPushService (each change starts it with the whole list). */
    private Intent lastStart() {
        ShadowApplication app = shadowOf(activity.getApplication());
        List<Intent> all = app.getAllStartedServices();
        Intent last = all.get(all.size() - 1);
        // Clearing makes the next call see only the starts caused by later calls.
        app.clearStartedServices();
        return last;
    }

    private static LocalPushData entry(Intent in, int i) {
        return in.getParcelableExtra("data" + i);
    }

    /** Stops the service and waits for its poller to end. */
    private static void stop(ServiceController<LocalPushService> c) throws Exception {
        // The poller thread is fetched before destroy so it can still be joined afterwards; the
        // join waits at most five seconds.
        LocalPushService.TaskThread t = ReflectionHelpers.getField(c.get(), "mPushThread");
        c.destroy();
        t.join(5000);
    }

    @Test
    public void storedListRestartsAndNotifiesInBackground() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Entries are "name:::message:::type:::time" joined by "###". Here "gone" is due in 100 s
        // and "due" in 3 s.
        SYNative.createLocalNotificationInCollection(
                "gone:::bye:::0:::" + (now + 100) + "###due:::Time to play:::1:::" + (now + 3));
        Intent in = lastStart();
        assertEquals(2, in.getIntExtra("size", 0));
        assertEquals("gone", entry(in, 0).mNameString);
        assertEquals(now + 3, entry(in, 1).mPushTime, 0);
        // The same name again: the expected list keeps two entries, with the first one's message
        // replaced.
        SYNative.createLocalNotification("gone", "again", 0, 2000000000f);
        in = lastStart();
        assertEquals(2, in.getIntExtra("size", 0));
        assertEquals("again", entry(in, 0).mMsgString);
        SYNative.deleteLocalNotification("gone");
        in = lastStart();
        assertEquals(1, in.getIntExtra("size", 0));
        assertEquals("due", entry(in, 0).mNameString);

        ServiceController<LocalPushService> first =
                Robolectric.buildService(LocalPushService.class, in).create().startCommand(0, 1);
        stop(first);
        // The service saves its list to this file, which the restart below reads back.
        File dat = new File(activity.getFilesDir(), "xiyoupmsg.dat");
        assertTrue(new String(Files.readAllBytes(dat.toPath())).contains("Time to play"));

        // The app was killed in the background: the service restarts sticky (null intent) from its
        // file, and no game activity exists.
        ReflectionHelpers.setStaticField(Cocos2dxActivity.class, "sContext", null);
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.emptyList());
        ServiceController<LocalPushService> again = Robolectric.buildService(LocalPushService.class).create();
        // A direct onStartCommand with a null intent is how Android delivers a sticky restart.
        again.get().onStartCommand(null, 0, 2);
        ShadowNotificationManager nm = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE));
        List<LocalPushData> stored = null;
        // Polls up to 100 times, every 100 ms (about 10 s), until the due entry's time has moved
        // by a day. That happens once its notification is posted, 3 s after now.
        for (int i = 0; i < 100 && (stored == null || stored.get(0).mPushTime < now + 3 + 86400); i++) {
            Thread.sleep(100);
            stored = again.get().readLocalList();
        }
        stop(again);
        assertEquals(1, nm.size());
        assertEquals("Time to play", nm.getNotification(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The daily entry moves on by a day once notified.
        assertEquals(now + 3 + 86400, stored.get(0).mPushTime, 0);
    }

    @Test
    public void pastEntriesAndCycleTime() throws Exception {
        double now = System.currentTimeMillis() / 1000.0;
        // "once" (type 0) is 10 s in the past, and "daily" (type 1) is two days and 100 s in the
        // past.
        Intent in = new Intent().putExtra("size", 2)
                .putExtra("data0", new LocalPushData("once", "a", 0, now - 10))
                .putExtra("data1", new LocalPushData("daily", "b", 1, now - 2 * 86400 - 100));
        ServiceController<LocalPushService> c =
                Robolectric.buildService(LocalPushService.class, in).create().startCommand(0, 1);
        stop(c);
        List<LocalPushData> kept = c.get().readLocalList();
        // The past one-off entry is dropped. The daily one moves forward by whole days until it is
        // in the future: now - 2*86400 - 100 + 3*86400 = now + 86400 - 100.
        assertEquals(1, kept.size());
        assertEquals("daily", kept.get(0).mNameString);
        assertEquals(now + 86400 - 100, kept.get(0).mPushTime, 0.001);

        LocalPushService s = c.get();
        // The expected values step the first argument by whole multiples of the second until it
        // passes the third. 1000 + 3*86400 = 260200 is the first value past 200000, and with a
        // bound of 1000 one step gives 87400. A zero or negative cycle leaves 1000 unchanged.
        assertEquals(1000, s.getCycleTime(1000, 0, 200000), 0);
        assertEquals(1000, s.getCycleTime(1000, -5, 200000), 0);
        assertEquals(260200, s.getCycleTime(1000, 86400, 200000), 0);
        assertEquals(87400, s.getCycleTime(1000, 86400, 1000), 0);
    }
}
