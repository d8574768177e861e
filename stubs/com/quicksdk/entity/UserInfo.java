/*
 * Part of the QuickSDK stand-in (stubs/com/quicksdk): the channel SDK is not served. The stand-in
 * signs in guests only, so a user has a uid, a name and a session token; the channel fields that
 * QuickInter also reads stay null.
 */
package com.quicksdk.entity;

public class UserInfo {
    private final String uid;
    private final String userName;
    private final String token;

    public UserInfo(String uid, String userName, String token) {
        this.uid = uid;
        this.userName = userName;
        this.token = token;
    }

    public String getUID() {
        return uid;
    }

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getRealName() {
        return null;
    }

    public String getPlatformStatus() {
        return null;
    }

    public String getChannelToken() {
        return null;
    }

    public String getPlatformUid() {
        return null;
    }

    public String getPlatformPassword() {
        return null;
    }

    public String getPlatformUsername() {
        return null;
    }

    public String getExtra() {
        return null;
    }
}
