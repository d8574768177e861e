/*
 * Stand-in for QuickSDK's Sdk class (not served): init and exit answer their notifiers, the
 * privacy page is taken as agreed, and the lifecycle calls need nothing from a stand-in.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;

/**
 * Sends onSuccess for init and exit, and the callback for showPrivace, to the main thread through
 * QuickSDK.answer, so each answer comes after the call has returned. The product code and key are
 * ignored, and the lifecycle hooks do nothing.
 */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sdk.initNotifier != null) {
                    sdk.initNotifier.onSuccess();
                }
            }
        });
    }

    public void exit(Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sdk.exitNotifier != null) {
                    sdk.exitNotifier.onSuccess();
                }
            }
        });
    }

    public void showPrivace(Activity activity, final BaseCallBack callBack) {
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                callBack.onSuccess();
            }
        });
    }

    public void onCreate(Activity activity) {
    }

    public void onStart(Activity activity) {
    }

    public void onRestart(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
