/*
 * Stand-in for the Cocos2d-x engine's Cocos2dxActivity, whose Java side is not served by any
 * registry. It keeps only what this project calls: the running activity, the GL-thread queue
 * (the main looper stands for the GL thread here) and the soft-keyboard hook the engine calls.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class Cocos2dxActivity extends Activity {

    private static Cocos2dxActivity sContext = null;
    private final Handler mGLThread = new Handler(Looper.getMainLooper());

    public static Cocos2dxActivity getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
    }

    /** Queues the task for the GL thread; it runs after the current UI work, never inline. */
    public void runOnGLThread(Runnable runnable) {
        mGLThread.post(runnable);
    }

    /** Called by the engine when the soft keyboard's height changes. */
    public void onSoftKeyBoardChange(int height) {
    }
}
