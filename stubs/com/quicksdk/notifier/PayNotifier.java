/* Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served, so its notifiers are written from QuickInter's use. */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String orderId, String cpOrderId, String extrasParams);
    void onCancel(String cpOrderId);
    void onFailed(String cpOrderId, String message, String trace);
}
