/*
 * Stand-in for QuickSDK's Payment class (not served). A billing stand-in takes no money: every
 * order is answered as unpaid, through PayNotifier.onFailed with the order's cpOrderId.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

public class Payment {
    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, final OrderInfo orderInfo, GameRoleInfo roleInfo) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sdk.payNotifier != null) {
                    sdk.payNotifier.onFailed(orderInfo.getCpOrderID(), "unpaid", "no billing service here");
                }
            }
        });
    }
}
