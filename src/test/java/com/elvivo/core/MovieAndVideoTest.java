/*
 * Robolectric tests for the movie and video players that SYNative drives. Playback runs on
 * Robolectric's shadow MediaPlayer. host() records each new player and gives sources a duration,
 * surfaceCreated() fires the SurfaceView callbacks as the system would, and advance() moves the
 * main looper clock so that preparation and completion run. Results reach the game as Lua strings,
 * read through lua(handler), and most cases also check that the player's view is gone once
 * playback ends. Two cases run a video in its own VideoReviewActivity and check the intent and
 * result that come back.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvivo.yzg.mediamgrlibs.VideoReviewActivity;
import com.elvivo.yzg.mediamgrlibs.VideoReviewMgr;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.shadows.util.DataSource;

public class MovieAndVideoTest extends com.elvivo.yzg.GameTest {
    /**
     * The most recently created MediaPlayer, set by the create listener; after a restart it refers
     * to the new player.
     */
    private MediaPlayer player;
    private String clipPath;

    @Before
    public void host() throws Exception {
        ShadowMediaPlayer.setCreateListener((mp, shadow) -> player = mp);
        // Each openFd gives a new FileDescriptor, so the asset's source is answered by a provider:
        // the packaged cg.mp4 lasts 3 s.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new MediaInfo(3000, 100));
        // The clip's own path is registered with 4000 ms. The second MediaInfo argument is
        // Robolectric's preparation delay, 100 ms for every source.
        clipPath = clip(new File(activity.getCacheDir(), "clip.mp4"), "320x240", 4).getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clipPath), new MediaInfo(4000, 100));
    }

    private static void advance(int ms) {
        // Runs the main-looper tasks due within ms, which advances shadow playback time and fires
        // completion callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The system creates the surface of the SurfaceView, then the player gets prepared. */
    private static void surfaceCreated(Activity a, int id) {
        FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
        // The callbacks are copied first, because a callback may add or remove callbacks while it
        // is being called.
        for (SurfaceHolder.Callback c : new ArrayList<>(h.getCallbacks())) {
            c.surfaceCreated(h);
        }
        // 100 ms covers the 100 ms preparation delay given to the sources, so the player is
        // prepared when this returns.
        advance(100);
    }

    private static void tap(Activity a, int id) {
        // Only an ACTION_UP at (1, 1) is sent, with no preceding down.
        a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    @Test
    public void movieTapSkipsWhenAllowed() throws Exception {
        // Arguments as these tests use them: the asset name, the Lua handler, 1 to allow a tap to
        // skip, and an empty last string.
        SYNative.playMovie("cg.mp4", 7, 1, "");
        idle();
        surfaceCreated(activity, R.id.mv_display);
        assertTrue(player.isPlaying());
        tap(activity, R.id.mv_display);
        // A skip ends the movie as a success, and the handler is released afterwards.
        assertEquals(" return { true }", lua(7));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 7 released"));
        assertNull(activity.findViewById(R.id.mv_display));
    }

    @Test
    public void movieWithoutSkipPlaysToItsEnd() throws Exception {
        SYNative.playMovie("cg.mp4", 8, 0, "");
        idle();
        surfaceCreated(activity, R.id.mv_display);
        // With skipping off, the tap changes nothing; the movie ends only after its 3000 ms have
        // played.
        tap(activity, R.id.mv_display);
        idle();
        assertNotNull(activity.findViewById(R.id.mv_display));
        assertTrue(player.isPlaying());
        assertFalse(Cocos2dxLuaJavaBridge.CALLS.toString().contains("lua 8"));
        advance(3000);
        assertEquals(" return { true }", lua(8));
        assertTrue(Cocos2dxLuaJavaBridge.CALLS.contains("lua 8 released"));
        assertNull(activity.findViewById(R.id.mv_display));
    }

    @Test
    public void missingMovieReportsFalse() throws Exception {
        // No such asset exists, so playback reports false and the view is removed.
        SYNative.playMovie("none.mp4", 9, 1, "");
        idle();
        surfaceCreated(activity, R.id.mv_display);
        assertEquals(" return { false }", lua(9));
        assertNull(activity.findViewById(R.id.mv_display));
    }

    @Test
    public void pauseKeepsMoviePositionAndWakeLock() throws Exception {
        // The game holds a wake lock while running; pausing must release it, and resuming must
        // take it again.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        SYNative.playMovie("cg.mp4", 10, 1, "");
        idle();
        surfaceCreated(activity, R.id.mv_display);
        advance(2500);
        game.pause();
        // Paused after 2500 ms of play, the stored point is 1500 ms earlier: 2500 - 1500 = 1000.
        assertEquals(1000, SYNative.pausePoint);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        game.resume();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The surface comes back with the window: a new player resumes 1.5 s before the pause.
        surfaceCreated(activity, R.id.mv_display);
        assertEquals(1000, player.getCurrentPosition());
        assertTrue(player.isPlaying());
        // Once the new player has used the stored point, it is reset to -1.
        assertEquals(-1, SYNative.pausePoint);
        advance(300);
        game.pause();
        // 1000 + 300 - 1500 is negative, and the expected point is 0, not below.
        assertEquals(0, SYNative.pausePoint);
    }

    @Test
    public void videoPlaysToItsEnd() throws Exception {
        SYNative.playVideo("{\"path\":\"" + clipPath + "\"}", 11);
        idle();
        surfaceCreated(activity, R.id.review_video_surface);
        // The player is fed the path from the JSON's "path" field.
        assertEquals(DataSource.toDataSource(clipPath), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        advance(4000);
        // type 1 is the reply when the video plays to its end.
        assertEquals("return { isSuccess = true , type =1 }", lua(11));
        assertNull(activity.findViewById(R.id.review_video_surface));
    }

    @Test
    public void videoBreaksAndMissingSource() throws Exception {
        String json = "{\"path\":\"" + clipPath + "\"}";
        SYNative.playVideo(json, 12);
        idle();
        surfaceCreated(activity, R.id.review_video_surface);
        tap(activity, R.id.review_video_surface);
        // A tap ends with type 2, as does stopPlayingVideo below; after the stop, the player no
        // longer plays.
        assertEquals("return { isSuccess = true , type =2 }", lua(12));
        assertNull(activity.findViewById(R.id.review_video_surface));

        SYNative.playVideo(json, 13);
        idle();
        surfaceCreated(activity, R.id.review_video_surface);
        SYNative.stopPlayingVideo();
        assertEquals("return { isSuccess = true , type =2 }", lua(13));
        assertNull(activity.findViewById(R.id.review_video_surface));
        assertFalse(player.isPlaying());

        SYNative.playVideo("{\"canSkip\":1}", 14);
        // JSON without a "path" fails at once, before any idle.
        assertEquals("return { isSuccess = false}", lua(14));
    }

    @Test
    public void videoStartedWhenTheLastOneFailsToLoadPlays() throws Exception {
        final ArrayList<Integer> done = new ArrayList<>();
        VideoReviewMgr.getInstance().initMgr(activity, (type, vid) -> {
            // ArrayList.add always returns true, so only the size check matters and only the first
            // callback starts the second video.
            if (done.add(type) && done.size() == 1) {
                VideoReviewMgr.getInstance().playLocalVideo(clipPath);
            }
        }, null).playAssetsVideo("none.mp4");
        idle();
        // Called twice because each playback needs its surface created; the second call prepares
        // the clip. The missing asset reports 3 first, then the clip completes with 1.
        surfaceCreated(activity, R.id.review_video_surface);
        surfaceCreated(activity, R.id.review_video_surface);
        advance(4000);
        assertEquals("[3, 1]", done.toString());
    }

    @Test
    public void reviewWithoutPathOrKnownTypeFinishes() throws Exception {
        // One intent has no path, and the other has fileType 9, which the activity does not
        // accept. Both must finish with the break-by-exception status.
        for (Intent i : new Intent[] {new Intent(), new Intent().putExtra("path", clipPath).putExtra("fileType", 9)}) {
            VideoReviewActivity review = Robolectric.buildActivity(VideoReviewActivity.class, i).setup().get();
            assertTrue(review.isFinishing());
            assertEquals(VideoReviewMgr.FINISHEDTYPE_BREAKBYEXCEPTION, shadowOf(review).getResultIntent().getIntExtra("status", 0));
        }
    }

    @Test
    public void videoInItsOwnActivityReturnsItsResult() throws Exception {
        // The id set here comes back in the result's "id" extra.
        VideoReviewMgr.getInstance().SetVideoID("v1");
        VideoReviewMgr.getInstance().playLocalVideoWithNewActivity(activity, SYNative.PLAYM_VIDEO, clipPath);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SYNative.PLAYM_VIDEO, started.requestCode);
        assertEquals(VideoReviewActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(VideoReviewMgr.VIDEOTYPE_LOCAL, started.intent.getIntExtra("fileType", 0));

        // The started intent is replayed into a real VideoReviewActivity to check what it returns.
        VideoReviewActivity review = Robolectric.buildActivity(VideoReviewActivity.class, started.intent)
                .setup().get();
        surfaceCreated(review, R.id.review_video_surface);
        advance(4000);
        assertTrue(review.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(review).getResultCode());
        Intent result = shadowOf(review).getResultIntent();
        assertEquals(VideoReviewMgr.FINISHEDTYPE_COMPLETE, result.getIntExtra("status", 0));
        assertEquals("v1", result.getStringExtra("id"));
        assertEquals(clipPath, result.getStringExtra("path"));

        // SYNative only logs the result; the game must take it without failing.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        idle();
    }
}
