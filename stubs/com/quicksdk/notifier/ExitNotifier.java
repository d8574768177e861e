/* Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served, so its notifiers are written from QuickInter's use. */
package com.quicksdk.notifier;

public interface ExitNotifier {
    void onSuccess();
    void onFailed(String message, String trace);
}
