/* Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served. */
package com.quicksdk;

public interface BaseCallBack {
    void onSuccess(Object... objects);

    void onFailed(Object... objects);
}
