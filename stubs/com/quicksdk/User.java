/*
 * Stand-in for QuickSDK's User class (not served): every login is a guest sign-in whose uid is
 * the device id, with a fresh session token; logout always succeeds.
 */
package com.quicksdk;

import android.app.Activity;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        final UserInfo guest = new UserInfo(Extend.getInstance().getDeviceID(activity), "guest",
                UUID.randomUUID().toString());
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sdk.loginNotifier != null) {
                    sdk.loginNotifier.onSuccess(guest);
                }
            }
        });
    }

    public void logout(Activity activity) {
        final QuickSDK sdk = QuickSDK.getInstance();
        QuickSDK.answer(new Runnable() {
            @Override
            public void run() {
                if (sdk.logoutNotifier != null) {
                    sdk.logoutNotifier.onSuccess();
                }
            }
        });
    }

    /** The stand-in has no server to report the role to. */
    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean isCreateRole) {
    }
}
