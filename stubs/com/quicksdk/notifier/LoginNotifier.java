/* Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served, so its notifiers are written from QuickInter's use. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);
    void onCancel();
    void onFailed(String message, String trace);
}
