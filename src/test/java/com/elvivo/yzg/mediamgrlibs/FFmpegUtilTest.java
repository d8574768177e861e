/*
 * Tests for FFmpegUtil and the SYNative video calls, running the host's ffmpeg that GameTest links
 * into the files directory, on clips that clip() generates. Thumbnail results come back as Lua
 * calls and are checked with BitmapFactory, compress progress comes through an
 * ICompressVideoCallback, and task order is checked by replacing FFmpegUtil's task queue by
 * reflection. The nested Media provider answers content queries with a fixed _data path so URI
 * resolution can be checked without a real gallery.
 */
package com.elvivo.yzg.mediamgrlibs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.elvivo.core.SYNative;
import com.elvivo.yzg.GameTest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class FFmpegUtilTest extends GameTest {

    /**
     * Paths are inserted without escaping, so a quote or backslash in a path would break the JSON;
     * the files directory's paths have neither.
     */
    private String param(String key, File src, File out) {
        return "{\"" + key + "\":\"" + src + "\",\"savePath\":\"" + out + "\"}";
    }

    /** The image's type and size as BitmapFactory reads them. */
    private static String image(File f) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Only the header is decoded, giving type and size without pixels, e.g. "image/jpeg
        // 960x640"; for a file that is not an image the type is null and the sizes are -1.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(f.getPath(), o);
        return o.outMimeType + " " + o.outWidth + "x" + o.outHeight;
    }

    private File file(String name) {
        return new File(activity.getFilesDir(), name);
    }

    @Test
    public void nativeThumbnailRunsOnTheFFmpegQueue() throws Exception {
        // The 320x240 source still gives a 960x640 thumbnail on this path, unlike the system path
        // below, which keeps the source size.
        File src = clip(file("v.mp4"), "320x240", 4);
        File jpg = file("v.jpg");
        SYNative.getNativeThumbNailImageWithPath(param("path", src, jpg), 7);
        assertEquals("return { isSuccess = true , path ='" + src + "' , savePath='" + jpg + "'}", lua(7));
        assertEquals("image/jpeg 960x640", image(jpg));

        // none.mp4 is never created, so the same message comes back with isSuccess false.
        File none = file("none.mp4");
        SYNative.getNativeThumbNailImageWithPath(param("path", none, file("none.jpg")), 8);
        assertEquals("return { isSuccess = false , path ='" + none + "' , savePath='" + file("none.jpg") + "'}", lua(8));
    }

    @Test
    public void urlThumbnailRunsOnTheFFmpegQueue() throws Exception {
        File src = clip(file("u.mp4"), "320x240", 4);
        File jpg = file("u.jpg");
        // The URL path accepts a plain local file path and answers with url instead of path in its
        // message.
        SYNative.getThumbNailImageWithURL(param("url", src, jpg), 9);
        assertEquals("return { isSuccess = true , url ='" + src + "' , savePath='" + jpg + "'}", lua(9));
        assertEquals("image/jpeg 960x640", image(jpg));
    }

    @Test
    public void systemThumbnailFallsBackToFFmpeg() throws Exception {
        // Robolectric's retriever gives no frame, so the ffmpeg job makes it at the source size.
        File src = clip(file("s.mp4"), "320x240", 4);
        File jpg = file("s.jpg");
        // Listener 10 gets the same message form as the ffmpeg-made thumbnail.
        SYNative.getNativeThumbNailImageWithPathSYS(param("path", src, jpg), 10);
        assertEquals("return { isSuccess = true , path ='" + src + "' , savePath='" + jpg + "'}", lua(10));
        assertEquals("image/jpeg 320x240", image(jpg));
    }

    @Test
    public void compressTasksRunOneAfterTheOtherWithClampedProgress() throws Exception {
        // A 4-second clip against a reported 3000 ms duration: a report at 3.6 s would be 120
        // percent unless clamped.
        File src = clip(file("c.mp4"), "320x240", 4);
        // The player reports 3 s, less than ffmpeg's clock reaches: late reports clamp at 100.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src.getPath()),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        // Callbacks can arrive from worker threads, so the list is synchronized.
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        ICompressVideoCallback cb = new ICompressVideoCallback() {
            public void onProcess(String id, int percent) { events.add(id + " " + percent); }
            public void onSuccess(String id) { events.add(id + " ok"); }
            public void onFail(String id) { events.add(id + " fail"); }
        };
        File a = file("a.mp4"), b = file("b.mp4");
        FFmpegUtil.addCompressVideoTask(activity, "a", src.getPath(), a.getPath(), 30, cb);
        FFmpegUtil.addCompressVideoTask(activity, "b", src.getPath(), b.getPath(), 30, cb);
        long end = System.currentTimeMillis() + 60000;
        // idle keeps posted callbacks running; the wait ends at b's result or after 60 seconds.
        while (!events.contains("b ok") && !events.contains("b fail") && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        String all = events.toString();
        int aOk = events.indexOf("a ok");
        // aOk > 0 means at least one progress report for a came before its success, and b's
        // success must be the very last event.
        assertTrue(all, aOk > 0 && events.indexOf("b ok") == events.size() - 1);
        for (int i = 0; i < events.size(); i++) {
            String[] e = events.get(i).split(" ");
            // Every event up to a's success belongs to a and every later one to b, so the two
            // tasks never interleave.
            assertEquals(all, i <= aOk ? "a" : "b", e[0]);
            if (!e[1].equals("ok")) {
                assertTrue(all, Integer.parseInt(e[1]) <= 100);
            }
        }
        // Each task must report exactly 100 at least once, clamped or not.
        assertTrue(all, events.contains("a 100") && events.contains("b 100"));
        for (File f : new File[] {a, b}) {
            // ffprobe exits with 0 only if each output is readable media.
            Process p = new ProcessBuilder("ffprobe", "-v", "error", f.getPath()).inheritIO().start();
            assertEquals(0, p.waitFor());
        }
    }

    @Test
    public void thumbnailTimeKeepsItsPointWhereTheLocaleWritesAComma() throws Exception {
        Locale locale = Locale.getDefault();
        // The German locale writes 1.5 as 1,5; the thumbnail must still succeed, and the finally
        // block restores the locale for later tests.
        Locale.setDefault(Locale.GERMANY);
        try {
            File src = clip(file("g.mp4"), "320x240", 4), jpg = file("g.jpg");
            SYNative.getNativeThumbNailImageWithPath(param("path", src, jpg), 11);
            assertEquals("return { isSuccess = true , path ='" + src + "' , savePath='" + jpg + "'}", lua(11));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void taskAddedWhileAnotherThreadChecksWaitsItsTurn() throws Exception {
        final File src = clip(file("q.mp4"), "320x240", 4);
        final CountDownLatch inPoll = new CountDownLatch(1), polled = new CountDownLatch(1);
        // The background thread is held for a moment where it takes its task, as the system may.
        Queue<FFmpegTaskInfo> queue = new LinkedList<FFmpegTaskInfo>() {
            // The first poll signals inPoll and then waits up to one second for polled; any later
            // poll takes the head and releases that wait.
            @Override public FFmpegTaskInfo poll() {
                if (inPoll.getCount() == 0) {
                    FFmpegTaskInfo t = super.poll();
                    polled.countDown();
                    return t;
                }
                inPoll.countDown();
                try { polled.await(1, TimeUnit.SECONDS); } catch (InterruptedException e) { }
                return super.poll();
            }
        };
        // FFmpegUtil's singleton gets the instrumented queue in place of its own field value.
        ReflectionHelpers.setField(FFmpegUtil.getinstance(), "ffmpegTasks", queue);
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final ICompressVideoCallback cb = new ICompressVideoCallback() {
            public void onProcess(String id, int percent) { }
            public void onSuccess(String id) { events.add(id + " ok"); }
            public void onFail(String id) { events.add(id + " fail"); }
        };
        Thread background = new Thread(() -> FFmpegUtil.addThumbnailVideoTask(activity, "a", src.getPath(), file("qa.jpg").getPath(), 0, 0, 1f, "mjpeg", cb));
        background.start();
        inPoll.await();
        // b is added by the main thread while the background thread sits inside its first poll.
        FFmpegUtil.addThumbnailVideoTask(activity, "b", src.getPath(), file("qb.jpg").getPath(), 0, 0, 1f, "mjpeg", cb);
        background.join();
        // After both adds return, one task is still queued: b, waiting behind a.
        assertEquals("b waits while a runs", 1, queue.size());
        long end = System.currentTimeMillis() + 60000;
        while (events.size() < 2 && System.currentTimeMillis() < end) {
            idle();
            Thread.sleep(20);
        }
        // Both thumbnails succeed, a first.
        assertEquals("[a ok, b ok]", events.toString());
    }

    @Test
    public void pickedDocumentsGiveTheirFiles() throws Exception {
        // The provider is registered under the media store's authority, so media document IDs such
        // as "video:5" resolve through its query.
        Robolectric.setupContentProvider(Media.class, "media");
        for (String kind : new String[] {"media", "downloads"}) {
            ResolveInfo r = new ResolveInfo();
            r.providerInfo = new ProviderInfo();
            r.providerInfo.authority = "com.android.providers." + kind + ".documents";
            // DocumentsContract treats a URI as a document only if an installed provider answers
            // PROVIDER_INTERFACE with that authority, so both are registered.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), r);
        }
        assertEquals("/sdcard/DCIM/v.mp4", FFmpegUtil.getRealPathFromUri(activity,
                DocumentsContract.buildDocumentUri("com.android.providers.media.documents", "video:5")));
        // A "raw:" download ID carries the path itself; an "msf:" ID is looked up through the
        // media provider.
        assertEquals("/sdcard/Download/d.mp4", FFmpegUtil.getRealPathFromUri(activity,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "raw:/sdcard/Download/d.mp4")));
        assertEquals("/sdcard/DCIM/v.mp4", FFmpegUtil.getRealPathFromUri(activity,
                DocumentsContract.buildDocumentUri("com.android.providers.downloads.documents", "msf:5")));
    }

    @Test
    public void fileHelpers() throws Exception {
        File png = file("i.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File txt = file("t.txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write("not an image".getBytes());
        }
        assertEquals("png", FFmpegUtil.getImgMimeType(png.getPath()));
        // Plain text bytes give no image type: null.
        assertNull(FFmpegUtil.getImgMimeType(txt.getPath()));
        assertEquals(png.length(), FFmpegUtil.getFileSize(png.getPath()));
        // A directory's size is reported as 0.
        assertEquals(0, FFmpegUtil.getFileSize(activity.getFilesDir().getPath()));
        // Whole seconds, rounded.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(png.getPath()),
                new ShadowMediaPlayer.MediaInfo(2500, 0));
        // 2500 ms rounds to 3 whole seconds.
        assertEquals(3, FFmpegUtil.getDuration(png.getPath()));

        assertEquals(png.getPath(), FFmpegUtil.getRealPathFromUri(activity, Uri.fromFile(png)));
        Robolectric.setupContentProvider(Media.class, "test.media");
        // A content URI on any authority is resolved by querying it for the file path.
        assertEquals("/sdcard/DCIM/v.mp4",
                FFmpegUtil.getRealPathFromUri(activity, Uri.parse("content://test.media/video/1")));
    }

    /** A media provider as a gallery app serves it: one row with the file's _data path; no images. */
    public static class Media extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor uses the caller's projection, and each row has a single value, so one
            // column is expected.
            MatrixCursor c = new MatrixCursor(projection);
            // Image queries get an empty cursor; every other path gets the one row.
            if (!uri.getPath().contains("/images/")) {
                c.addRow(new Object[] {"/sdcard/DCIM/v.mp4"});
            }
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
