/*
 * Plays one video through VideoReviewMgr and hands the outcome back to the starting activity as a
 * result. onCreate reads the path, id and file type from the intent, registers a completion
 * callback that stores the status and finishes, then starts local, remote or assets playback. A
 * missing path or an unknown type is reported as FINISHEDTYPE_BREAKBYEXCEPTION and the activity
 * finishes at once. The remaining lifecycle methods only call the base class.
 */
package com.elvivo.yzg.mediamgrlibs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class VideoReviewActivity extends Activity {
    public String m_vid = null;
    public String m_path = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        m_path = intent.getStringExtra("path");
        m_vid = intent.getStringExtra("id");
        // A missing fileType extra defaults to local playback.
        int videoType = intent.getIntExtra("fileType", VideoReviewMgr.VIDEOTYPE_LOCAL);

        if( m_path != null ) {
            // initMgr receives this activity, the completion callback and the id before any play
            // call is made.
            VideoReviewMgr.getInstance().initMgr(this, new IPlayMediaComPlete() {
                @Override
                public void onFinish(int playStatus, String vid) {
                    setCallBackResult(playStatus);
                    finish();
                }
            }, m_vid);
            if (videoType == VideoReviewMgr.VIDEOTYPE_LOCAL) {
                VideoReviewMgr.getInstance().playLocalVideo(m_path);
            } else if (videoType == VideoReviewMgr.VIDEOTYPE_REMOTE) {
                VideoReviewMgr.getInstance().playRemoteVideo(m_path);
            } else if (videoType == VideoReviewMgr.VIDEOTYPE_ASSETS){
                VideoReviewMgr.getInstance().playAssetsVideo(m_path);
            } else {
                setCallBackResult(VideoReviewMgr.FINISHEDTYPE_BREAKBYEXCEPTION);
                finish();
            }
        } else {
            setCallBackResult(VideoReviewMgr.FINISHEDTYPE_BREAKBYEXCEPTION);
            finish();
        }
    }

    public View onCreateView( final String name, final Context context, final AttributeSet attrs ) {
        return super.onCreateView( name, context, attrs );
    }

    /**
     * The result code is always RESULT_OK, so the caller tells outcomes apart by the "status"
     * extra; it also gets back the id and path it sent.
     */
    public void setCallBackResult(int playStatus) {
        Intent intent = new Intent();
        intent.putExtra("status", playStatus);
        intent.putExtra("id", m_vid);
        intent.putExtra("path", m_path);
        setResult(Activity.RESULT_OK, intent);
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onRestart() {
        super.onRestart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    protected void onDestroy() {
        super.onDestroy();
    }
}
