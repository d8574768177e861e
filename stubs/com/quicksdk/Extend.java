/*
 * Stand-in for QuickSDK's Extend class (not served): no channel config and no channel function;
 * the device id is made once and kept in the app's private preferences.
 */
package com.quicksdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Answers with fixed values: no extras config, channel type 0, and no supported function. The
 * device id is a random UUID made on the first call and kept after that.
 * callFunctionWithParamsCallBack fails at once, on the calling thread.
 */
public class Extend {
    private static final Extend INSTANCE = new Extend();

    public static Extend getInstance() {
        return INSTANCE;
    }

    public String getExtrasConfig(String key) {
        return null;
    }

    public int getChannelType() {
        return 0;
    }

    public int getParentChannelType() {
        return 0;
    }

    public String getDeviceID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("quicksdk_device", Context.MODE_PRIVATE);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).commit();
        }
        return id;
    }

    public void uploadNode(Activity activity, String nodeKey, String nodeValue) {
    }

    public boolean isFunctionSupported(int funcType) {
        return false;
    }

    public String callFunction(Activity activity, int funcType) {
        return null;
    }

    public void callFunctionWithParams(Activity activity, int funcType, Object... params) {
    }

    public void callFunctionWithParamsCallBack(Activity activity, int funcType, BaseCallBack callBack, Object... params) {
        callBack.onFailed("function " + funcType + " not supported");
    }
}
