/*
 * Plays one video at a time in an overlay laid over an Activity's content, from an APK asset, a
 * local path or Uri, or a remote URL, and reports how it ended through IPlayMediaComPlete. A play
 * method records the source and its type, startPlayVideo inflates the overlay on the UI thread and
 * registers this object as the surface callback, and surfaceCreated then builds a MediaPlayer that
 * starts once prepared. Completion, a tap when skipping is allowed, stopPlayingVideo, a null
 * source and a setup exception all end in onVideoPlayFinished, which releases the player, removes
 * the overlay and calls onFinish with the result and video ID. initMgr must supply the Activity
 * before playing, and the flags are read while a video is set up. The WithNewActivity methods
 * instead send the same kind of request to VideoReviewActivity.
 */
package com.elvivo.yzg.mediamgrlibs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Holds a single MediaPlayer reference; surfaceCreated releases any earlier player before it makes
 * a new one.
 */
public class VideoReviewMgr implements SurfaceHolder.Callback {

    /**
     * Filled by getInstance on first use and then kept, so the callback, flags and video ID carry
     * over between videos unless they are set again.
     */
    public static VideoReviewMgr m_instance;
    /**
     * Result codes passed to onFinish: COMPLETE when playback reaches its end, BREAKBYUSER for a
     * tap or stopPlayingVideo, BREAKBYEXCEPTION for a null source, a missing context or a setup
     * failure.
     */
    public static int FINISHEDTYPE_COMPLETE = 1;
    public static int FINISHEDTYPE_BREAKBYUSER = 2;
    public static int FINISHEDTYPE_BREAKBYEXCEPTION = 3;

    /**
     * Source kinds set by the play methods; they choose the setDataSource branch in surfaceCreated
     * and are sent as the fileType extra to VideoReviewActivity.
     */
    public static int VIDEOTYPE_ASSETS = 1;
    public static int VIDEOTYPE_LOCAL = 2;
    public static int VIDEOTYPE_REMOTE = 3;

    private Activity m_context;
    private SurfaceView m_sv;
    private View m_videoLayout;
    private MediaPlayer m_mp;
    /**
     * For LOCAL playback a non-null curPlayingPath wins over curPlayingUri in surfaceCreated;
     * onVideoPlayFinished clears both.
     */
    private Uri curPlayingUri;
    private String curPlayingPath;
    /**
     * Passed to onFinish and cleared afterwards, but only when a callback is set; also sent as the
     * id extra when non-null.
     */
    private String videoID = null;

    private int curFileType = VIDEOTYPE_LOCAL;

    private IPlayMediaComPlete m_callback;
    private TextView m_tvstop;
    private ImageView m_loading;
    /**
     * Saved position in milliseconds for resuming, or -1 for none; pauseMedia writes it,
     * onPrepared and resumeMedia read it.
     */
    private int curPauseProcess = -1;
    /**
     * isShowLoading and canSkip are read in startPlayVideo, isFullScreen in surfaceCreated and
     * isCutForSuit when the video size is reported, so set them before playing.
     */
    private boolean isShowLoading = true;
    private boolean isSupportReview = true;
    private boolean canSkip = true;
    private boolean isFullScreen = false;
    private boolean isCutForSuit = false;
    public boolean isSupportVideoReview() {
        return isSupportReview;
    }
    public static VideoReviewMgr getInstance()
    {
        if (m_instance == null)
        {
            m_instance = new VideoReviewMgr();
        }
        return m_instance;
    }

    /**
     * Returns this so a play call can be chained; must run before any play method, since
     * startPlayVideo needs the Activity.
     */
    public VideoReviewMgr initMgr(Activity context,IPlayMediaComPlete callback,String videoID)
    {
        m_context = context;
        m_callback = callback;
        this.videoID = videoID;
        return this;
    }
    public void setIsShowLoading(boolean flag)
    {
        isShowLoading = flag;
    }
    /**
     *设置是否全屏
     * @param flag
     */
    public void setIsFullScreen(boolean flag)
    {
        isFullScreen = flag;
    }
    public void setIsCutForSuit(boolean flag)
    {
        isCutForSuit = flag;
    }

    public void SetVideoID(String id)
    {
        videoID = id;
    }

    /**
     * Replaces only the Activity; the callback and video ID stay as they were.
     */
    public void initMgr(Activity context)
    {
        m_context = context;
    }
    public void setCompleteCallBack(IPlayMediaComPlete callback)
    {
        m_callback = callback;
    }
    public Activity getContext()
    {
        return m_context;
    }
    public void setIsCanSkip(boolean flag)
    {
        canSkip = flag;
    }

    /**
     * The name is opened later with AssetManager.openFd in surfaceCreated; a null name ends at
     * once with BREAKBYEXCEPTION, before any view is built.
     */
    public void playAssetsVideo(String fileName) {
        curFileType = VIDEOTYPE_ASSETS;
        curPlayingPath = fileName;
        if (fileName == null)
        {
            Log.e(MSG_TAG, "fileName is null!");
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
            return;
        }
        startPlayVideo();
    }
    public void playLocalVideo(String path)
    {
        curFileType = VIDEOTYPE_LOCAL;
        curPlayingPath = path;
        if (path == null)
        {
            Log.e(MSG_TAG, "path is null!");
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
            return;
        }
        startPlayVideo();
    }
    /**
     * Only the Uri is stored; surfaceCreated uses it when curPlayingPath is null, which holds
     * after any onVideoPlayFinished.
     */
    public void playLocalVideoByUri(Uri uri)
    {
        curFileType = VIDEOTYPE_LOCAL;
        curPlayingUri = uri;
        if (uri == null)
        {
            Log.e(MSG_TAG, "path is null!");
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
            return;
        }
        startPlayVideo();
    }
    public void playRemoteVideo(String url)
    {
        curFileType = VIDEOTYPE_REMOTE;
        curPlayingPath = url;
        if (url == null)
        {
            Log.e(MSG_TAG,"url is null!");
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
            return;
        }
        startPlayVideo();
    }

    /**
     * Builds the overlay only; the player is made in surfaceCreated because setDisplay needs a
     * surface that exists only after the SurfaceView is attached.
     */
    public void startPlayVideo()
    {
        if (m_context == null) {
            Log.e(MSG_TAG, "you must initMgr first! context is null!");
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
            return;

        }
        // Inflation and addContentView must happen on the UI thread, so this may be called from
        // any thread.
        m_context.runOnUiThread(new Runnable() {
            public void run() {
                LayoutInflater lf =  getContext().getLayoutInflater();
                m_videoLayout = lf.inflate(R.layout.videoreview, null);
                // Consumes every touch on the overlay so the views beneath do not react while the
                // video shows.
                m_videoLayout.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                m_sv = m_videoLayout.findViewById(R.id.review_video_surface);
                // With this callback registered, adding the layout below leads to surfaceCreated,
                // which starts the player.
                m_sv.getHolder().addCallback(VideoReviewMgr.this);
                m_sv.setZOrderMediaOverlay(true);
                m_sv.setFocusableInTouchMode(true);
                m_tvstop = m_videoLayout.findViewById(R.id.review_txt_stop);
                m_tvstop.setVisibility(View.GONE);
                m_loading = m_videoLayout.findViewById(R.id.review_img_loading);
                // The spinner runs until onPrepared clears it.
                if (isShowLoading) {
                    Animation operatingAnim = AnimationUtils
                            .loadAnimation(m_context, R.anim.review_loading_ani);
                    m_loading.startAnimation(operatingAnim);
                    m_loading.setVisibility(View.VISIBLE);
                }
                else
                {
                    m_loading.setVisibility(View.GONE);
                }

                // Each teardown path turns this off again before removing the overlay.
                m_sv.setKeepScreenOn(true);

                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                     ViewGroup.LayoutParams.MATCH_PARENT);

                getContext().addContentView(m_videoLayout, params);


                // Without skipping, the overlay only swallows touches, and playback ends by
                // completion, stopPlayingVideo or an error.
                if (!canSkip) return;
                // tapping the video skips it
                m_sv.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        int act = event.getAction();
                        switch (act) {
                            case MotionEvent.ACTION_DOWN:
                                break;
                            // Acts when the finger lifts; finish is reported only if the overlay
                            // was still attached, and by then the player and views are already
                            // cleared, so onVideoPlayFinished only resets state and calls the
                            // callback.
                            case MotionEvent.ACTION_UP: {
                                if (m_mp != null) {
                                    m_mp.stop();
                                    m_mp.reset();
                                    m_mp.release();
                                    m_mp = null;
                                }
                                if (m_videoLayout != null) {
                                    if (m_sv != null)
                                        m_sv.setKeepScreenOn(false);

                                    ViewParent parent = m_videoLayout.getParent();
                                    if (parent != null) {
                                        ((ViewGroup) parent).removeView(m_videoLayout);
                                    }
                                    m_videoLayout = null;
                                    m_sv = null;
                                    onVideoPlayFinished(FINISHEDTYPE_BREAKBYUSER);
                                }
                            }
                            break;
                        }
                        return true;
                    }
                });
            }
        });
    }
    /**
     * Each step is null-checked, so it can follow a partial cleanup from a tap, completion or the
     * catch block and still do the rest; the callback fires on every call while one is set.
     */
    public void onVideoPlayFinished(int result)
    {
        curPauseProcess = -1;
        curPlayingPath = null;
        curPlayingUri = null;
        if (m_mp != null) {
            m_mp.stop();
            m_mp.reset();
            m_mp.release();
            m_mp = null;
        }
        if (m_videoLayout != null) {
            if (m_sv != null)
                m_sv.setKeepScreenOn(false);

            ViewParent parent = m_videoLayout.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(m_videoLayout);
            }
            m_videoLayout = null;
            m_sv = null;
        }
        // Clearing the ID after onFinish means a later video reports null unless SetVideoID or
        // initMgr sets a new one.
        if (m_callback != null) {
            m_callback.onFinish(result,videoID);
            videoID = null;
        }
    }

    public  static String MSG_TAG = "From VideoReviewMgr :";
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Drops a player left from an earlier surface, so only one is alive.
        if (m_mp != null) {
            m_mp.stop();
            m_mp.reset();
            m_mp.release();
            m_mp = null;
        }
        try {

            m_mp = new MediaPlayer();
            m_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                m_mp.setDisplay(m_sv.getHolder());
            if (curFileType == VIDEOTYPE_LOCAL)
            {
                // If both path and Uri are null, no data source is set, prepareAsync throws
                // IllegalStateException from the idle state, and the catch ends the session.
                if (curPlayingPath != null)
                    m_mp.setDataSource(curPlayingPath);
                else if (curPlayingUri != null)
                    m_mp.setDataSource(m_context,curPlayingUri);
            }
            else if (curFileType == VIDEOTYPE_REMOTE)
            {
                m_mp.setDataSource(curPlayingPath);
            }else if (curFileType == VIDEOTYPE_ASSETS)
            {
                // Assets sit inside the APK, so the player gets the descriptor with the asset's
                // offset and length; MediaPlayer lets the caller close the descriptor once
                // setDataSource returns.
                AssetFileDescriptor afd = getContext().getAssets().openFd(curPlayingPath);
                m_mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            }
            m_mp.setOnPreparedListener(pl);
            m_mp.setOnCompletionListener(cl);

            // In full-screen mode no listener is added and the surface keeps the size the layout
            // gives it.
            if(!isFullScreen){
                m_mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
                    @Override
                    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        //铺满屏幕
                        DisplayMetrics displayMetrics = new DisplayMetrics();
                        // Real metrics measure the whole display, system bars included.
                        m_context.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
                        int surfaceWidth = displayMetrics.widthPixels;
                        int surfaceHeight = displayMetrics.heightPixels;
                        float scaleX = videoWidth / (float) surfaceWidth;
                        float scaleY = videoHeight / (float) surfaceHeight;
                        Log.i("  scaleX ", scaleX + "  scaleY" + scaleY + "  isCutForSuit：" + isCutForSuit);
                        int tempWidth = 0;
                        int tempHeight = 0;
                        // Example: video 1920x1080 on a 1080x2340 screen gives scaleX 1.778 and
                        // scaleY 0.462; without cutting, width rules and the surface is 1080x607,
                        // fitting inside; with cutting, height rules and it becomes 4160x2340,
                        // filling the height and overflowing the width.
                        if(isCutForSuit?scaleX<scaleY:scaleX>=scaleY){
                            //以屏幕宽为准
                            tempWidth = (int) (videoWidth / scaleX);
                            tempHeight = (int) (videoHeight / scaleX);
                        }else{
                            //以屏幕高为准
                            tempWidth = (int) (videoWidth / scaleY);
                            tempHeight = (int) (videoHeight / scaleY);
                        }
                        Log.i("OnVideoSizeChanged>>", "videoWidth:" + videoWidth + "  videoHeight:" + videoHeight +
                                "  surfaceWidth:" + surfaceWidth + " surfaceHeight:" + surfaceHeight + " tempWidth:" + tempWidth + " tempHeight:" + tempHeight);
                        // Needs the surface's parent in the layout to be a RelativeLayout,
                        // otherwise this cast throws.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) m_sv.getLayoutParams();
                        layoutParams.width = tempWidth;
                        layoutParams.height = tempHeight;
                        m_sv.setLayoutParams(layoutParams);
                    }
                });
            }
            m_mp.setLooping(false);
            // Returns at once; playback starts in pl when preparation completes.
            m_mp.prepareAsync();
        } catch (Exception e) {
            Log.i("-======>>",e.getMessage());
            e.printStackTrace();
            if (m_mp != null) {
                m_mp.stop();
                m_mp.reset();
                m_mp.release();
                m_mp = null;
            }
            if (m_videoLayout != null) {
                if (m_sv != null)
                    m_sv.setKeepScreenOn(false);

                ViewParent parent = m_videoLayout.getParent();
                if (parent != null) {
                    ((ViewGroup) parent).removeView(m_videoLayout);
                }
                m_videoLayout = null;
            }
            // Any setup failure, such as a bad path or a missing asset, ends the session with
            // BREAKBYEXCEPTION, after the cleanup above, so the callback can start another video.
            onVideoPlayFinished(FINISHEDTYPE_BREAKBYEXCEPTION);
        }
    }

    /**
     * Hides the loading spinner and starts playback, first seeking to a position saved by
     * pauseMedia when a rebuilt player is prepared.
     */
    public MediaPlayer.OnPreparedListener pl = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {

            m_loading.clearAnimation();
            m_loading.setVisibility(View.GONE);
            // A saved position of 0 is skipped because a new player already starts there;
            // resetting to -1 stops a later prepare from seeking again.
            if (curPauseProcess > 0)
            {
                m_mp.seekTo(curPauseProcess);
                curPauseProcess = -1;
            }
            m_mp.start();

        }
    };

    /**
     * Moves teardown to the UI thread because it removes views; afterwards onVideoPlayFinished
     * finds the player and overlay gone and just reports COMPLETE.
     */
    public MediaPlayer.OnCompletionListener cl = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            getContext().runOnUiThread(new Runnable() {
                public void run() {
                    if (m_mp != null) {
                        m_mp.stop();
                        m_mp.reset();
                        m_mp.release();
                        m_mp = null;
                    }
                    if (m_videoLayout != null) {

                        if (m_sv != null)
                            m_sv.setKeepScreenOn(false);

                        ViewParent parent = m_videoLayout.getParent();
                        if (parent != null) {
                            ((ViewGroup) parent).removeView(m_videoLayout);
                        }
                        m_videoLayout = null;
                    }

                    onVideoPlayFinished(FINISHEDTYPE_COMPLETE);

                }
            });
        }
    };
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.i("播放进度==>>","surfaceChanged:");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * Posted to the UI thread because teardown removes views; m_context must already be set
     * through initMgr.
     */
    public void stopPlayingVideo()
    {
        m_context.runOnUiThread(new Runnable() {
            public void run() {
                onVideoPlayFinished(FINISHEDTYPE_BREAKBYUSER);
            }
        });
    }
    /**
     * Saves a position 1500 ms before the pause point so playback resumes with a short overlap,
     * e.g. 10000 gives 8500, while 1000 gives -500 and is clamped to 0; with no player the -1
     * makes resumeMedia do nothing.
     */
    public void pauseMedia() {
        if (m_mp != null) {
            m_mp.pause();
            curPauseProcess = m_mp.getCurrentPosition() - 1500;
            if (curPauseProcess < 0)
            {
                curPauseProcess = 0;
            }
        } else {
            curPauseProcess = -1;
        }
    }
    /**
     * Seeks the same player, so it rewinds 1500 ms; curPauseProcess is kept, so a later prepare of
     * a rebuilt player seeks there too.
     */
    public void resumeMedia() {

        if (m_mp != null && curPauseProcess >= 0)
        {
            m_mp.seekTo(curPauseProcess);
            m_mp.start();
        }
    }
    //call activity
    public void playLocalVideoWithNewActivity(Activity act,int requestCode,String path)
    {
        Intent intent = new Intent();
        intent.setClass(act, VideoReviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("fileType", VIDEOTYPE_LOCAL);
        if (videoID != null) intent.putExtra("id", videoID);
        act.startActivityForResult(intent, requestCode);

    }
    public void playRemoteVideoWithNewActivity(Activity act,int requestCode,String path)
    {
        Intent intent = new Intent();
        intent.setClass(act, VideoReviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("fileType", VIDEOTYPE_REMOTE);
        if (videoID != null) intent.putExtra("id", videoID);
        act.startActivityForResult(intent, requestCode);
    }

    public void playAssetsVideoWithNewActivity(Activity act,int requestCode,String path)
    {
        Intent intent = new Intent();
        intent.setClass(act, VideoReviewActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("fileType", VIDEOTYPE_ASSETS);
        if (videoID != null) intent.putExtra("id", videoID);
        act.startActivityForResult(intent, requestCode);
    }
}
