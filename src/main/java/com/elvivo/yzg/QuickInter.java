/*
 * Bridges a Lua-scripted game and the QuickSDK channel SDK inside one Android activity. Static
 * entry points each delegate to a lazily created singleton and start init, login, payment, role
 * reporting, logout, exit and channel feature calls; many return "1" or "0" at once, and the real
 * outcome arrives later. SDK notifier results go back through pushMessage as Lua source strings of
 * the form return { code = N, ... }, with string values escaped by luaStr. Startup runs in a fixed
 * order: onCreate registers the notifiers, then initSDK waits for privacy consent stored in
 * SharedPreferences, then the SDK is initialised on the UI thread, then storage permission is
 * requested, and only then is InitSuccess reported. The fields showingPrivace, isInitingSDK,
 * initSDKSuccessFlag and tryReqPermissionTimes are shared by these steps so that dialogs and init
 * calls are not duplicated.
 */
package com.elvivo.yzg;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elvivo.core.ManagerBase;
import com.quicksdk.BaseCallBack;
import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.InitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, pushMessage and setMsgListener are not declared in this class and come from
 * ManagerBase. mContext is used as an Activity throughout, through runOnUiThread, finish,
 * startActivity and as the argument to every SDK call.
 */
public class QuickInter extends ManagerBase {

    // phone sdk config
    public static String APPCODE =  "YOUR_PRODUCT_CODE";
    /**
     * Together with APPCODE, this is passed as the product code and key to Sdk.init in _initSDK.
     */
    public static String APPKEY  = "YOUR_PRODUCT_KEY";

    /**
     * These numbers go into the code field of every Lua table sent through pushMessage. Whatever
     * reads those messages matches on them, so renumbering one changes what the receiver sees.
     */
    public static int LUACODE_InitSuccess  = 1;
    public static int LUACODE_InitFail = 2;
    public static int LUACODE_LoginSuccess = 3;
    public static int LUACODE_LoginFail = 4;
    public static int LUACODE_LoginCancel = 5;

    public static int LUACODE_LogoutSuccess = 6;
    public static int LUACODE_LogoutFail = 7;

    public static int LUACODE_SwitchAcountSuccess = 8;
    public static int LUACODE_SwitchAcountFail = 9;
    public static int LUACODE_SwitchAcountCancel = 10;

    public static int LUACODE_PaySuccess = 11;
    public static int LUACODE_PayFail = 12;
    public static int LUACODE_PayCancel = 13;

    public static int LUACODE_ExitGameSucess = 14;
    public static int LUACODE_ExitGameFail = 15;

    /**
     * Codes 16 to 18 come only from _verifyRealName. 16 carries the parsed payload, 17 is sent on
     * a JSON error or an SDK failure, and 18 is sent when the channel lacks feature 105.
     */
    public static int LUACODE_VertifyRealNameSuccess = 16;
    public static int LUACODE_VertifyRealNameFail = 17;
    public static int LUACODE_VertifyRealNameUnSupport = 18;

    //隐私政策相关开关
    public static String CONFIG_KEY_VERTIFY = "CONFIG_KEY_VERTIFY";
    /**
     * These values are stored under CONFIG_KEY_VERTIFY in the zgzy_local preferences. NONE is the
     * default read when nothing is stored, and only OK lets _initSDK go on. REFULE is written when
     * the player declines, just before the process exits.
     */
    public static String CONFIG_VALUE_VERTIFY_NONE = "0";
    public static String CONFIG_VALUE_VERTIFY_OK = "1";
    public static String CONFIG_VALUE_VERTIFY_REFULE = "2";
    public static String GAME_SHOW_PRIVACE_DIALOG = "showPrivaceDialog";
    public static String GAME_SHOW_PERMISSIOM_DIALOG = "showPermissiomDialog";
    public static String GAME_FORCE_NEED_PERMISSION = "forceNeedPermission";
    public static String GAME_USER_URL = "UserUrl";
    public static String GAME_PRIVACE_URL = "PrivaceUrl";


    //本版开关
    public static String LOCAL_DATA_NAME = "zgzy_local";
    /**
     * Gates PrintLog. When false, every PrintLog call in this class is silent.
     */
    public static boolean SHOW_LOG = true;
    public static String LOG_TARGET = "YZG=====>";
    /**
     * This is the permission request budget. _checkPermission decrements tryReqPermissionTimes
     * before each request, and a denial retries only while the counter is still above zero. With
     * 1, one request is made and a denial goes straight to afterReqPermission(false).
     */
    public static int PERMISSIONTIMES = 1;
    /**
     * This must equal the literal case label 66622 in onRequestPermissionsResult. That switch does
     * not use this constant, so changing only one of the two makes results go unhandled.
     */
    public static int REQUEST_PERMISSION_CODE = 66622;
    public static String[] NEED_PERMISSION_LIST = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    }; //我们只要外部存储权限就可以
    /**
     * When false, permission results are handled here only and are not passed to
     * Sdk.onRequestPermissionsResult.
     */
    public static boolean NEED_PERMISSION_INTERFACE = false; //是否接入onRequestPermissionsResult

    /**
     * Startup state. tryReqPermissionTimes is the remaining permission budget. isInitingSDK is set
     * before Sdk.init is posted and cleared by either init callback. initSDKSuccessFlag lets a
     * repeated initSDK skip straight to the permission step. showingPrivace blocks a second
     * consent flow while one is open.
     */
    public int tryReqPermissionTimes = PERMISSIONTIMES;
    public boolean isInitingSDK = false;
    public boolean initSDKSuccessFlag = false;
    public boolean showingPrivace = false;


    /**
     * Every diagnostic in this class goes through this method under the single LOG_TARGET tag.
     */
    static public void PrintLog(String log) {
        if (SHOW_LOG)
            Log.i(LOG_TARGET, log);
    }

    /**
     * Makes a value safe to place between single quotes in the Lua source built by the notifiers.
     * Backslash, both quote kinds, newline, carriage return and NUL become Lua escapes, so it's
     * becomes it\'s and a\b becomes a\\b. NUL becomes \000, Lua's decimal escape. Null becomes the
     * empty string. Capacity starts eight above the input length so a few escapes fit without
     * regrowing.
     */
    private static String luaStr(String s) {
        if (s == null)
            return "";
        StringBuilder sb = new StringBuilder(s.length() + 8);
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\0': sb.append("\\000"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Lazy singleton. The first getInstance call creates it, and every static entry point below
     * reaches the instance through getInstance, so all of them share the flags above.
     */
    static public QuickInter s_Instance = null;
    static public QuickInter getInstance() {
        if (s_Instance == null) {
            s_Instance = new QuickInter();
        }
        return s_Instance;
    }


    //隐私政策
    public boolean getIsNeedCheckPrivace() {
        // The channel extras config wins. Its value "0" gives false, and any other nonempty value,
        // such as "1", gives true. When it is null or empty, the manifest meta-data boolean
        // decides, defaulting to true. If anything throws, the initial true is returned, so the
        // consent dialog stays on.
        boolean ret = true;
        try {
            String paramConfig = Extend.getInstance().getExtrasConfig(GAME_SHOW_PRIVACE_DIALOG);
            PrintLog("getIsNeedCheckPrivace===>" + GAME_SHOW_PRIVACE_DIALOG + ":" + paramConfig );
            if (paramConfig == null || "".equals(paramConfig)) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                ret = appInfo.metaData.getBoolean(GAME_SHOW_PRIVACE_DIALOG,true);
            } else {
                ret = !paramConfig.equals("0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup as getIsNeedCheckPrivace for showPermissiomDialog. This controls whether
     * _checkPermission asks for storage permission at all, and it defaults to true.
     */
    public boolean getIsNeedCheckPermission() {
        boolean ret = true;
        try {
            String extrasConfig = Extend.getInstance().getExtrasConfig(GAME_SHOW_PERMISSIOM_DIALOG);
            PrintLog("getIsNeedCheckPermission===>" + GAME_SHOW_PERMISSIOM_DIALOG + ":" + extrasConfig );
            if (extrasConfig == null || "".equals(extrasConfig)) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                ret = appInfo.metaData.getBoolean(GAME_SHOW_PERMISSIOM_DIALOG,true);
            } else {
                ret = !extrasConfig.equals("0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same lookup pattern, but the default is false. When the result is true, a refused permission
     * makes afterReqPermission finish the activity and exit the process instead of reporting
     * InitSuccess.
     */
    public boolean getIsForceNeedPermission() {
        boolean ret = false;
        try {
            String extrasConfig = Extend.getInstance().getExtrasConfig(GAME_FORCE_NEED_PERMISSION);
            PrintLog("getIsForceNeedPermission===>" + GAME_FORCE_NEED_PERMISSION + ":" + extrasConfig );
            if (extrasConfig == null || "".equals(extrasConfig)) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                ret = appInfo.metaData.getBoolean(GAME_FORCE_NEED_PERMISSION,false);
            } else {
                ret = !extrasConfig.equals("0");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }


    /**
     * Returns the extras value if it is nonempty. Otherwise it returns the manifest meta-data
     * string, or null when neither exists or a lookup throws. The dialog's privacy span logs and
     * does nothing on null.
     */
    public String getPrivaceUrl() {
        String ret = null;
        try {
            String extrasConfig = Extend.getInstance().getExtrasConfig(GAME_PRIVACE_URL);
            PrintLog("getPrivaceUrl===>" + GAME_PRIVACE_URL + ":" + extrasConfig );
            if (extrasConfig == null || "".equals(extrasConfig)) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                ret = appInfo.metaData.getString(GAME_PRIVACE_URL, null);
                if (ret != null)
                    return ret;
            } else {
                return extrasConfig;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }

    /**
     * Same resolution as getPrivaceUrl for the UserUrl key. It feeds the user-agreement span in
     * the consent dialog.
     */
    public String getUserUrl() {
        String ret = null;
        try {
            String extrasConfig = Extend.getInstance().getExtrasConfig(GAME_USER_URL);
            PrintLog("getUserUrl===>" + GAME_USER_URL + ":" + extrasConfig );
            if (extrasConfig == null || "".equals(extrasConfig)) {
                ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
                ret = appInfo.metaData.getString(GAME_USER_URL, null);
                if (ret != null)
                    return ret;
            } else {
                return extrasConfig;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return ret;
    }


    //投递消息
    static public String setMessageListener(int listener) {
        // Hands the integer listener to ManagerBase.setMsgListener; the value is not interpreted
        // here. The "1" return follows the string status convention used by the other entry
        // points.
        getInstance().setMsgListener(listener);
        return "1";
    }

    //注册SDK回调
    public String _registSDKCall() {

        // Each notifier turns an SDK callback into a Lua table string with one of the LUACODE
        // values. Registration happens in onCreate, before any init call made by this class, so
        // the init result reaches InitNotifier. The init success path does not push a message
        // directly; it continues into the permission step.
        QuickSDK.getInstance().setInitNotifier(new InitNotifier() {
            @Override
            public void onSuccess() {
                // Setting both flags here lets later _initSDK calls skip re-initialising and lets
                // a repeat call run onInitSDKSuccess again.
                initSDKSuccessFlag = true;
                isInitingSDK = false;
                PrintLog("setInitNotifier========  initSDKSuccessFlag:" + initSDKSuccessFlag);
                onInitSDKSuccess();
            }

            @Override
            public void onFailed(String message, String trace) {
                // Clearing isInitingSDK allows a later initSDK to post Sdk.init again. The message
                // and trace are not forwarded; only code 2 is sent.
                initSDKSuccessFlag = false;
                isInitingSDK = false;
                pushMessage(String.format("return { code = %d }", LUACODE_InitFail));
            }
        });

        // Login success sends nine fields as quoted Lua strings. cToken, pUid, pPassworld and
        // pName come from the channel side of UserInfo, and extra is the custom field.
        QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String token = userInfo.getToken(); // Token
                String uid = userInfo.getUID(); // 用户ID
                String name = userInfo.getUserName(); // 用户名
                String realName = userInfo.getRealName(); // 实名信息
                String status = userInfo.getPlatformStatus(); // 实名认证状态
                String cToken = userInfo.getChannelToken(); //渠道token
                String pUid = userInfo.getPlatformUid();       //联运渠道用户id
                String pPassworld = userInfo.getPlatformPassword(); //密码相关联运渠道适用
                String pName = userInfo.getPlatformUsername();      //联运渠道用户名
                String extra = userInfo.getExtra();                //自定义字段

                if (extra == null) extra = "";
                if (pName == null) pName = "";
                if (pPassworld == null) pPassworld = "";
                if (pUid == null) pUid = "";
                if (cToken == null) cToken = "";
                if (name == null) name = "";
                if (token == null) token = "";
                if (uid == null) uid = "";

                // Every %s value passes through luaStr, so quotes or newlines in tokens cannot end
                // the Lua string early.
                pushMessage(String.format("return { code = %d, token = '%s', uid = '%s', pUid = '%s', cToken = '%s', name = '%s', pName = '%s', pPassworld = '%s', extra = '%s'  }",
                                           LUACODE_LoginSuccess, luaStr(token), luaStr(uid), luaStr(pUid), luaStr(cToken), luaStr(name), luaStr(pName), luaStr(pPassworld), luaStr(extra)));
            }

            @Override
            public void onCancel() {
                pushMessage(String.format("return { code = %d }", LUACODE_LoginCancel));
            }

            @Override
            public void onFailed(String message, String trace) {
                // Unlike logout and switch-account failures, a login failure forwards the SDK
                // message and trace.
                if (message == null) message = "";
                if (trace == null) trace = "";
                pushMessage(String.format("return { code = %d, msg = '%s', trace = '%s' }", LUACODE_LoginFail, luaStr(message), luaStr(trace)));
            }
        });

        // Logout only reports codes 6 or 7, with no payload.
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
            @Override
            public void onSuccess() {
                PrintLog(" Logout Success ====>>>");
                pushMessage(String.format("return { code = %d }", LUACODE_LogoutSuccess));
            }

            @Override
            public void onFailed(String message, String trace) {
                PrintLog(" Logout fail ====>>>");
                pushMessage(String.format("return { code = %d }", LUACODE_LogoutFail));
            }
        });


        // Same shape as LoginNotifier, sending the same nine fields, but with code 8, so the
        // receiver can tell a switched account from a first login.
        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {
            @Override
            public void onSuccess(UserInfo userInfo) {
                String token = userInfo.getToken(); // Token
                String uid = userInfo.getUID(); // 用户ID
                String name = userInfo.getUserName(); // 用户名
                String realName = userInfo.getRealName(); // 实名信息
                String status = userInfo.getPlatformStatus(); // 实名认证状态
                String cToken = userInfo.getChannelToken(); //渠道token
                String pUid = userInfo.getPlatformUid();       //联运渠道用户id
                String pPassworld = userInfo.getPlatformPassword(); //密码相关联运渠道适用
                String pName = userInfo.getPlatformUsername();      //联运渠道用户名
                String extra = userInfo.getExtra();                //自定义字段

                if (extra == null) extra = "";
                if (pName == null) pName = "";
                if (pPassworld == null) pPassworld = "";
                if (pUid == null) pUid = "";
                if (cToken == null) cToken = "";
                if (name == null) name = "";
                if (token == null) token = "";
                if (uid == null) uid = "";

                pushMessage( String.format("return { code = %d, token = '%s', uid = '%s', pUid = '%s', cToken = '%s', name = '%s', pName = '%s', pPassworld = '%s', extra = '%s'  }",
                        LUACODE_SwitchAcountSuccess,luaStr(token), luaStr(uid), luaStr(pUid), luaStr(cToken), luaStr(name), luaStr(pName), luaStr(pPassworld), luaStr(extra)));


            }

            @Override
            public void onCancel() {
                pushMessage(String.format("return { code = %d }", LUACODE_SwitchAcountCancel));
            }

            @Override
            public void onFailed(String message, String trace) {
                pushMessage(String.format("return { code = %d }", LUACODE_SwitchAcountFail));
            }
        });



        // orderId is the SDK's order number. cpOrderId echoes the value _pay set through
        // OrderInfo.setCpOrderID, and extrasParams echoes its extra field.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {
            @Override
            public void onSuccess(String orderId, String cpOrderId, String extrasParams) {
                if (orderId == null) orderId = "";
                if (cpOrderId == null) cpOrderId = "";
                if (extrasParams == null) extrasParams = "";
                pushMessage( String.format("return { code = %d, orderId = '%s', cpOrderId = '%s', extra = '%s'}", LUACODE_PaySuccess,luaStr(orderId), luaStr(cpOrderId), luaStr(extrasParams)));

            }

            // A cancel carries only the game's own order id.
            @Override
            public void onCancel(String cpOrderId) {
                if (cpOrderId == null) cpOrderId = "";
                pushMessage( String.format("return { code = %d, cpOrderId = '%s' }", LUACODE_PayCancel,luaStr(cpOrderId)));
            }

            @Override
            public void onFailed(String cpOrderId, String message, String trace) {
                if (cpOrderId == null) cpOrderId = "";
                if (message == null) message = "";
                if (trace == null) trace = "";
                pushMessage( String.format("return { code = %d, cpOrderId = '%s', msg = '%s', trace = '%s' }", LUACODE_PayFail,luaStr(cpOrderId), luaStr(message), luaStr(trace)));
            }
        });

        // This reports the result of Sdk.exit, which _reqExitGame calls either directly or after
        // its own confirmation dialog.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                pushMessage( String.format("return { code = %d }", LUACODE_ExitGameSucess));

            }

            @Override
            public void onFailed(String message, String trace) {
                pushMessage(String.format("return { code = %d }", LUACODE_ExitGameFail));
            }
        });

        // The "1" only means the notifiers were set; it does not reflect any SDK result.
        return "1";
    }
    /**
     * Called from onCreate, so a maintainer adding a notifier here gets it registered on every
     * activity creation.
     */
    static public String registSDKCall() {
        return getInstance()._registSDKCall();
    }

    //获取本地配置
    static public String getLocalConfig(String key , String defVal) {
        // Static form used by _initSDK, checkInitSDK, checkPrivace and onResume to read the
        // consent flag.
        return getInstance()._getLocalConfig(key, defVal);
    }
    //获取本地配置
    public String _getLocalConfig(String key , String defVal) {
        // Reads from the private zgzy_local preferences file. defVal is returned when the key was
        // never stored.
        SharedPreferences userInfo = mContext.getSharedPreferences(LOCAL_DATA_NAME, Context.MODE_PRIVATE);
        String ret = userInfo.getString(key, defVal);
        return ret;
    }

    //设置本地配置
    public String _setLocalConfig(String key , String val) {
        // commit writes synchronously, so the consent value is on disk before the System.exit that
        // follows in the decline path of the dialog.
        SharedPreferences userInfo = mContext.getSharedPreferences(LOCAL_DATA_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = userInfo.edit();
        edit.putString(key, val);
        boolean retCode = edit.commit();

        // Returns "1" when commit reports success and "0" otherwise.
        String ret = "0";
        if (retCode)
            ret = "1";
        return ret;
    }

    static public String setLocalConfig(String key , String val) {
        return getInstance()._setLocalConfig(key, val);
    }

    //初始化SDK
    public String _initSDK(String ORIENTATION) {

        // Either starts SDK init or finds a reason to return early; the return is always "1", and
        // the actual result comes through InitNotifier. Example of a first launch with the dialog
        // enabled: initSDK leads to checkPrivace, the player agrees, afterCheckPrivace calls this
        // method, Sdk.init is posted, then onSuccess, _checkPermission and finally code 1.
        PrintLog("initSDK========  initSDKSuccessFlag:" + initSDKSuccessFlag + " showingPrivace:" + showingPrivace + " isInitingSDK:" + isInitingSDK);

        // Already initialised: this re-runs the permission step, which ends by pushing InitSuccess
        // again, so repeat callers still get a reply.
        if (initSDKSuccessFlag) {
            onInitSDKSuccess();
        } else {
            // Consent must be settled before permissions and init; while the dialog is open, the
            // agree handler re-enters this method.
            if (showingPrivace) {
                PrintLog(" =====>>初始化返回 正在弹隐私框");
                return "1";
            }else if (getIsNeedCheckPrivace()) {
                //注意 需要弹框要放在检测权限和初始化的逻辑之前
                String isVertify = getLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_NONE);
                // Anything other than "1", whether no value or a stored refusal, stops here. The
                // consent flow is started by checkInitSDK, not by this method.
                if (!CONFIG_VALUE_VERTIFY_OK.equals(isVertify)) {
                    PrintLog(" =====>>初始化返回需要同意隐私协议");
                    return "1";
                }
            }

            // Prevents a second Sdk.init while one is pending. The flag is cleared only by the
            // InitNotifier callbacks.
            if (isInitingSDK) {
                PrintLog(" =====>>正在初始化" + isInitingSDK);
                return "1";
            }

            // The flag is set before posting, so a call arriving before the Runnable runs is still
            // rejected.
            isInitingSDK = true;
            // init 在 UI 线程内调用
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread as the preceding comment requires, using the product
                    // code and key fields.
                    Sdk.getInstance().init(mContext, APPCODE, APPKEY);
                }
            });
        }

        return "1";
    }

    /**
     * This is the outer gate: without stored consent, when the dialog is required, it opens the
     * consent dialog and returns; otherwise it goes to _initSDK. For example, a stored "2" from an
     * earlier refusal still reopens the dialog, because only "1" counts as accepted.
     */
    public String checkInitSDK() {
        String isVertify = getLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_NONE);
        PrintLog("onCreate===>>>NeedCheckPrivace:" + getIsNeedCheckPrivace() + " isVertify:" + isVertify );
        if (getIsNeedCheckPrivace() && !CONFIG_VALUE_VERTIFY_OK.equals(isVertify)) {
            checkPrivace();
            return "1";
        } else {
            return _initSDK(null);
        }
    }
    /**
     * The ORIENTATION argument is not passed on; both privacy and init decisions are made in
     * checkInitSDK.
     */
    static public String initSDK(String ORIENTATION) {
        return getInstance().checkInitSDK();
    }

    /**
     * After init, the permission step decides when InitSuccess is reported.
     */
    public void onInitSDKSuccess() {
        _checkPermission();
    }

    /**
     * Finishes startup. Without forced permission, InitSuccess is pushed whether or not permission
     * was granted. With forced permission, a grant pushes InitSuccess and a refusal ends the app.
     */
    public void afterReqPermission(boolean isOK) {
        if (getIsForceNeedPermission()) {
            if (isOK)
                pushMessage(String.format("return { code = %d }", LUACODE_InitSuccess));
            else {
                // finish closes the activity and System.exit(0) stops the process, so no failure
                // code is pushed.
                mContext.finish();
                System.exit(0);
            }
        }else {
            pushMessage(String.format("return { code = %d }", LUACODE_InitSuccess));
        }
    }

    /**
     * Asks for storage permission when the config wants it and any listed permission is missing.
     * The grant or refusal comes back in onRequestPermissionsResult, which calls
     * afterReqPermission or this method again.
     */
    public void _checkPermission() {
        if (getIsNeedCheckPermission() && !_getIsGotPermission())
        {
            try {
                // The budget is spent before the request, so onRequestPermissionsResult sees the
                // remaining count. With PERMISSIONTIMES 1, the log shows times:1 and the counter
                // is 0.
                tryReqPermissionTimes = tryReqPermissionTimes - 1;
                PrintLog("checkPermission========  times:" + (PERMISSIONTIMES - tryReqPermissionTimes));
                ActivityCompat.requestPermissions(mContext,NEED_PERMISSION_LIST,REQUEST_PERMISSION_CODE);
            } catch (Exception ex) {
                // If requestPermissions throws, the current grant state is checked directly, a
                // retry happens while budget remains, and otherwise the step is reported as
                // refused.
                if (getIsGotPermission()) {
                    afterReqPermission(true);
                } else if (tryReqPermissionTimes > 0) {
                    // 继续申请
                    _checkPermission();
                } else {
                    afterReqPermission(false);
                }
            }
        }else {
            // Either the config turns the request off or every permission is already granted.
            afterReqPermission(true);
        }
    }

    /**
     * Static entry so the same permission step can be triggered from outside.
     */
    static public void checkPermission() {
        getInstance()._checkPermission();
    }



    static public boolean getIsGotPermission() {
        return getInstance()._getIsGotPermission();
    }
    /**
     * An empty list counts as granted. Otherwise every listed permission must be
     * PERMISSION_GRANTED; the first one that is not returns false.
     */
    public boolean _getIsGotPermission() {
        if (NEED_PERMISSION_LIST.length <= 0)
            return true;

        for (int i=0;i<NEED_PERMISSION_LIST.length;++i) {
            String permission = NEED_PERMISSION_LIST[i];
            int checkRet = ContextCompat.checkSelfPermission(mContext, permission);
            if (checkRet != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }

        return true;
    }

    /**
     * showingPrivace is set here and cleared in afterCheckPrivace. A second call while the dialog
     * is open returns without showing another.
     */
    public void checkPrivace() {
        if (showingPrivace) {
            return;
        } else {
            showingPrivace = true;
        }

        String isVertify = getLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_NONE);
        // Consent already stored: this skips the dialog and continues as if the player had just
        // agreed.
        if (CONFIG_VALUE_VERTIFY_OK.equals(isVertify)) {
            afterCheckPrivace(true);
        }
        else
        {
            showCheckPrivaceDialog();
        }
    }

    /**
     * Clearing showingPrivace first matters because _initSDK returns early while it is set.
     */
    public void afterCheckPrivace(boolean isOK) {
        showingPrivace = false;
        if (isOK) {
            // onResume did not forward to the SDK while consent was missing, so the resume is
            // delivered here before init.
            Sdk.getInstance().onResume(mContext);
            _initSDK(null);
        }else
        {
            // Declining consent closes the activity and exits the process.
            mContext.finish();
            System.exit(0);
        }

    }
    /**
     * Builds the consent dialog on the UI thread from the privace_dialog layout and the
     * privace_content string, with clickable agreement and privacy links and two buttons that
     * either continue startup or exit.
     */
    public void showCheckPrivaceDialog() {
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // Not cancelable, so only the agree and decline buttons can close it, and each of
                // them sets the startup path.
                builder.setCancelable(false);
                View v = LayoutInflater.from(mContext).inflate(R.layout.privace_dialog,null);
                TextView content = v.findViewById(R.id.dialog_content);
                Button sure = v.findViewById(R.id.dialog_btn_sure);
                Button cancel = v.findViewById(R.id.dialog_btn_cancel);
                final Dialog dialog = builder.create();
                dialog.show();
                // The dialog is shown first and its window content is then replaced with the
                // inflated layout, so the buttons found above belong to the visible view.
                dialog.getWindow().setContentView(v);
                // The four-space prefix is part of contentStr, and the span offsets below are
                // found in this same string, so they stay aligned.
                String contentStr = "    " + mContext.getResources().getString(R.string.privace_content);
                SpannableString spannableString = new SpannableString(contentStr);

                //创建一个ClickableSpan的对象
                ClickableSpan userUrlSpan = new ClickableSpan() {
                    //设置点击事件
                    @Override
                    public void onClick(@NonNull View v) {
                        // Opens the user agreement URL with ACTION_VIEW. When no URL is
                        // configured, the click only logs.
                        String url = getUserUrl();
                        if (url != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            mContext.startActivity(intent);
                        } else {
                            PrintLog("click UserUrl: url = null");
                        }
                    }

                    //设置颜色，不带下划线
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#009664"));
                        ds.setUnderlineText(false);
                    }
                };

                ClickableSpan privaceUrlSpan = new ClickableSpan() {
                    //设置点击事件
                    @Override
                    public void onClick(@NonNull View v) {
                        // Same as the user link but resolves getPrivaceUrl, reading it once for
                        // the check and once for the Intent.
                        if (getPrivaceUrl() != null) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPrivaceUrl()));
                            mContext.startActivity(intent);
                        } else {
                            PrintLog("click PrivaceUrl: url = null");
                        }
                    }

                    //设置颜色，不带下划线
                    @Override
                    public void updateDrawState(@NonNull TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(Color.parseColor("#009664"));
                        ds.setUnderlineText(false);
                    }
                };


                // Each span starts where the bracketed marker is found and covers six characters,
                // which is the marker's length including its brackets. For a marker at index 20,
                // the span is [20, 26). SPAN_EXCLUSIVE_EXCLUSIVE keeps the span from growing when
                // text is inserted at either end.
                spannableString.setSpan(userUrlSpan,contentStr.indexOf("【用户协议】"),contentStr.indexOf("【用户协议】") + 6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(privaceUrlSpan,contentStr.indexOf("【隐私政策】"),contentStr.indexOf("【隐私政策】") + 6,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Without LinkMovementMethod, a TextView does not deliver taps to ClickableSpan,
                // and the links would not respond.
                content.setMovementMethod(LinkMovementMethod.getInstance());
                content.setText(spannableString);
                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Consent is written before afterCheckPrivace because _initSDK reads the
                        // stored flag and would return early without it.
                        _setLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_OK);
                        afterCheckPrivace(true);
                        dialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The refusal is stored before the process exits. Later launches still
                        // show the dialog, because only "1" counts as consent.
                        _setLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_REFULE);
                        afterCheckPrivace(false);
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Forwards to the SDK only when NEED_PERMISSION_INTERFACE is set, then handles this class's
     * own request code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (NEED_PERMISSION_INTERFACE) {
            Sdk.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        switch (requestCode) {
            // An interrupted request returns an empty array, which counts as a refusal. Only the
            // first result, the write-storage permission, decides a grant.
            case 66622:
                // 被中断的请求返回空的结果数组
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    afterReqPermission(true);
                else {
                    // A retry happens only while budget remains. With the default of one attempt,
                    // the counter is already 0 here, so a refusal ends in
                    // afterReqPermission(false).
                    if (tryReqPermissionTimes > 0) {
                        _checkPermission();
                    } else {
                        afterReqPermission(false);
                    }
                }
                break;
            default:
                break;
        }

    }



    //登陆
    public String _login(String PORTRAIT) {


        // The SDK login runs on the UI thread. Its result arrives through LoginNotifier, and the
        // "1" only means the call was posted.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().login(mContext);
            }
        });
        return "1";
    }
    /**
     * The PORTRAIT argument is passed along to _login, which does not read it.
     */
    static public String login(String PORTRAIT) {
        return getInstance()._login(PORTRAIT);
    }

    //提交玩家信息
    public String _commitRole(String roleJson) {

        // Logs the full role JSON when SHOW_LOG is on.
        PrintLog("commitRole===> roleJson:" + roleJson);

        // Invalid or null JSON leaves param null, and the method returns "0" without calling the
        // SDK.
        JSONObject param = null;
        try {
            param = new JSONObject(roleJson);
        }catch (Exception ex) {
            ex.printStackTrace();
        }

        if (param == null)
            return "0";

        // Each field falls back to its default when the key is missing. For example,
        // {"roleId":"9"} gives serverId "1", roleName "default" and level "1". Numeric JSON values
        // come back as their string form.
        String serverId = getJsonStringValue(param, "serverId", "1");
        String serverName = getJsonStringValue(param, "serverName", "default");

        String roleId = getJsonStringValue(param, "roleId", "1");
        String roleName = getJsonStringValue(param, "roleName", "default");
        //角色的余额
        String balance = getJsonStringValue(param, "balance", "0");
        //VIP 等级
        String vipLv = getJsonStringValue(param, "vipLv", "0");
        String level = getJsonStringValue(param, "lv", "1");
        //联盟名称
        String partyName = getJsonStringValue(param, "partyName", "default");
        //角色创建的时间
        String roleCreateTime = getJsonStringValue(param, "createTime", "1473141432");

        String partyId = getJsonStringValue(param, "partyId", "0");
        String gender = getJsonStringValue(param, "gender", "男");
        String zhanLi = getJsonStringValue(param, "zhanLi", "0");
        //职业 ID
        String partyJobId = getJsonStringValue(param, "partyJobId", "0");
        //职业名称
        String partyJobName = getJsonStringValue(param, "partyJobName", "default");
        //角色的内部 id
        String proId = getJsonStringValue(param, "jobId", "0");
        //角色的内部职业名称
        String proName = getJsonStringValue(param, "jobName", "default");
        //角色拥有帮派成员的名称

        String friendlist = getJsonStringValue(param, "friendList", "无");

        // 是否为创建角色
        boolean isCreateRole = getJsonStringValue(param, "createFlag", "0").equals("1");


        // Copies every parsed field into GameRoleInfo. The JSON keys lv, createTime, zhanLi, jobId
        // and jobName map to differently named setters.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        //角色 id
        gameRoleInfo.setGameRoleID(roleId);
        //角色的余额
        gameRoleInfo.setGameBalance(balance);
        //VIP 等级
        gameRoleInfo.setVipLevel(vipLv);
        gameRoleInfo.setGameUserLevel(level);
        //联盟名称
        gameRoleInfo.setPartyName(partyName);
        //角色创建的时间
        gameRoleInfo.setRoleCreateTime(roleCreateTime);

        //帮派 id
        gameRoleInfo.setPartyId(partyId);
        //角色的性别
        gameRoleInfo.setGameRoleGender(gender);
        //角色的战力
        gameRoleInfo.setGameRolePower(zhanLi);
        //职业 ID
        gameRoleInfo.setPartyRoleId(partyJobId);
        //职业名称
        gameRoleInfo.setPartyRoleName(partyJobName);
        //角色的内部 id
        gameRoleInfo.setProfessionId(proId);
        //角色的内部职业名称
        gameRoleInfo.setProfession(proName);
        //角色拥有帮派成员的名称
        gameRoleInfo.setFriendlist(friendlist);

        // isCreateRole is true only when createFlag is exactly "1"; the number 1 also reads as "1"
        // through getString.
        User.getInstance().setGameRoleInfo(mContext, gameRoleInfo, isCreateRole);


        return "1";
    }

    static public String commitRole(String roleJson) {
        return getInstance()._commitRole(roleJson);
    }

    /**
     * Returns the string for key. getString throws when the key is missing, and the catch turns
     * that into def. Non-string values are converted, so 5 gives "5".
     */
    public String getJsonStringValue(JSONObject params, String key, String def) {

        if (params == null || key == null) {
            return def;
        }

        try {
            // A missing key prints a stack trace before def is returned, so optional fields
            // produce log noise.
            return params.getString(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return def;
    }

    /**
     * Same as getJsonStringValue for integers. getInt also accepts numeric strings, and a missing
     * or unconvertible value returns def.
     */
    public int getJsonIntValue(JSONObject params, String key, int def) {

        if (params == null || key == null) {
            return def;
        }

        try {
            return params.getInt(key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return def;
    }



    //支付
    public String _pay(String orderJson, String roleJson) {

        // Parses both JSON strings, builds a GameRoleInfo and an OrderInfo, and starts
        // Payment.pay. The outcome comes through PayNotifier, keyed by cpOrderId.
        PrintLog("pay===> orderJson:" + orderJson + "roleJson:" + roleJson);

        JSONObject roleParam = null;
        JSONObject orderParam = null;

        try {
            roleParam = new JSONObject(roleJson);
            orderParam = new JSONObject(orderJson);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // If either JSON fails to parse, the method returns "0" and no payment starts. Both are
        // parsed in one try, so a bad roleJson also leaves orderParam null.
        if (roleParam == null || orderParam == null)
            return "0";

        // Role fields use the same keys and defaults as _commitRole.
        String serverId = getJsonStringValue(roleParam, "serverId", "1");
        String serverName = getJsonStringValue(roleParam, "serverName", "default");

        String roleId = getJsonStringValue(roleParam, "roleId", "1");
        String roleName = getJsonStringValue(roleParam, "roleName", "default");

        String balance = getJsonStringValue(roleParam, "balance", "0");
        String vipLv = getJsonStringValue(roleParam, "vipLv", "0");
        String level = getJsonStringValue(roleParam, "lv", "1");
        String partyName = getJsonStringValue(roleParam, "partyName", "default");
        String roleCreateTime = getJsonStringValue(roleParam, "createTime", "1473141432");
        String partyId = getJsonStringValue(roleParam, "partyId", "0");
        String gender = getJsonStringValue(roleParam, "gender", "男");
        String zhanLi = getJsonStringValue(roleParam, "zhanLi", "0");
        String partyJobId = getJsonStringValue(roleParam, "partyJobId", "0");
        String partyJobName = getJsonStringValue(roleParam, "partyJobName", "default");
        String proId = getJsonStringValue(roleParam, "jobId", "0");
        String proName = getJsonStringValue(roleParam, "jobName", "default");
        String friendlist = getJsonStringValue(roleParam, "friendList", "无");

        // Only server, role id and name, create time, level, VIP, balance and party name are
        // copied into the payment's GameRoleInfo.
        GameRoleInfo gameRoleInfo = new GameRoleInfo();
        gameRoleInfo.setServerID(serverId);
        gameRoleInfo.setServerName(serverName);
        gameRoleInfo.setGameRoleName(roleName);
        //角色 id
        gameRoleInfo.setGameRoleID(roleId);

        gameRoleInfo.setRoleCreateTime(roleCreateTime);
        gameRoleInfo.setGameUserLevel(level);
        gameRoleInfo.setVipLevel(vipLv);
        //角色的余额
        gameRoleInfo.setGameBalance(balance);
        //联盟名称
        gameRoleInfo.setPartyName(partyName);

        // The game's own order id becomes cpOrderId, which PayNotifier returns in all three
        // outcomes.
        String cpOrderId = getJsonStringValue(orderParam, "orderId", "0");
        String goodsId = getJsonStringValue(orderParam, "goodsId", "0");
        String goodsName = getJsonStringValue(orderParam, "goodsName", "钻石");
        String goodsDesc = getJsonStringValue(orderParam, "goodsDesc", "default");
        String extras = getJsonStringValue(orderParam, "extra", "default");
        String payUrl = getJsonStringValue(orderParam, "payUrl", "null");

        // num, amount and price are integers. amount and price are in fen, hundredths of the
        // currency unit, and each defaults to 0.
        int count = getJsonIntValue(orderParam, "num", 0);
        int amountFen = getJsonIntValue(orderParam, "amount", 0);
        int priceFen = getJsonIntValue(orderParam, "price", 0);

        //注意单位是分
        double price =  priceFen / 100.0;
        // Dividing by 100.0 keeps the fraction: 648 fen gives 6.48, whereas 648 / 100 would give
        // 6.
        double amount =  amountFen / 100.0;
        PrintLog("pay============>>> dp:" + price + "  da:" + amount );

        // The order holds count, the converted amount and price, goods data and extras, which
        // PayNotifier echoes back as extra.
        OrderInfo orderinfo = new OrderInfo();
        orderinfo.setCpOrderID(cpOrderId);
        orderinfo.setGoodsName(goodsName);
        //物品的数量
        orderinfo.setCount(count);
        orderinfo.setAmount(amount);
        orderinfo.setGoodsID(goodsId);
        orderinfo.setGoodsDesc(goodsDesc);
        //物品的价格
        orderinfo.setPrice(price);

        //透传参数
        orderinfo.setExtrasParams(extras);

        // Receives the payUrl value from the order JSON, or the default text when the key is
        // missing.
        if (payUrl != null)
            orderinfo.setCallbackUrl(payUrl);

        // Called on the calling thread, unlike login, logout and exit, which are posted to the UI
        // thread.
        Payment.getInstance().pay(mContext, orderinfo, gameRoleInfo);

        return "1";
    }
    static public String pay(String orderJson, String roleJson) {
        return getInstance()._pay(orderJson, roleJson);
    }


    //登出
    public String _logout() {

        // Posted to the UI thread, and the result arrives through LogoutNotifier as code 6 or 7.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                User.getInstance().logout(mContext);
            }
        });

        return "1";
    }
    static public String logout() {
        return getInstance()._logout();
    }

    //退出游戏
    public String _reqExitGame() {

        // When the channel provides its own exit dialog, Sdk.exit is called directly. Otherwise a
        // local confirm dialog is shown, and Sdk.exit runs only on confirm; cancelling does
        // nothing and pushes no message.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (QuickSDK.getInstance().isShowExitDialog()) {
                    //调用渠道退出SDK
                    Sdk.getInstance().exit(mContext);
                } else {
                    new AlertDialog.Builder(mContext)
                            .setTitle("提示").setMessage("是否退出游戏?")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Sdk.getInstance().exit(mContext);

                                }
                            }).setNegativeButton("取消", null)
                            .show();
                }
            }
        });

        return "1";
    }
    static public String reqExitGame() {
        return getInstance()._reqExitGame();
    }

    //获取渠道类型
    public String _getChannelType() {
        //当前运行的包渠道类型
        return String.valueOf(Extend.getInstance().getChannelType());
    }
    /**
     * Returns the channel type number as a decimal string.
     */
    static public String getChannelType() {
        return getInstance()._getChannelType();
    }

    //获取大类渠道
    public String _getParentChannelType() {
        //当前运行的包渠道的大类渠道
        return String.valueOf(Extend.getInstance().getParentChannelType());
    }
    /**
     * Returns the parent channel type as a decimal string.
     */
    static public String getParentChannelType() {
        return getInstance()._getParentChannelType();
    }

    //获取奇速模板sdk deviceId
    public String _gerSdkDeviceId() {
        //当前的设备ID，游客登录时作为游客标识
        return Extend.getInstance().getDeviceID(mContext);
    }
    /**
     * Static entry for the SDK device id.
     */
    static public String gerSdkDeviceId() {

        return getInstance()._gerSdkDeviceId();
    }

    //上传数据
    public String _upLoadData(String nodeKey, String nodeValue) {

        // The key and value are handed to the SDK unchanged. The "1" does not confirm the upload.
        Extend.getInstance().uploadNode(mContext, nodeKey, nodeValue);
        return "1";
    }
    static public String upLoadData(String nodeKey, String nodeValue) {

        return getInstance()._upLoadData(nodeKey, nodeValue);
    }

    //功能标签判断
    public int _IsFuncSuport(int funcKey) {
        //判断当前渠道是否支持某项操作
        if (Extend.getInstance().isFunctionSupported(funcKey)) {
            // Returns 1 or 0 rather than a boolean; _showToolBar, _hideToolBar and _switchAccount
            // compare it to 1.
            return 1;
        } else {
            return 0;
        }
    }
    /**
     * Static entry for checking whether the channel supports a feature id.
     */
    static public int IsFuncSuport(int funcKey) {
        return getInstance()._IsFuncSuport(funcKey);
    }

    //触发功能标签
    public String _callFuncSuport(int funcKey) {

        // A null result from callFunction becomes "", so callers always get a string.
        String ret = Extend.getInstance().callFunction(mContext, funcKey);
        if (ret == null)
            ret = "";

        return ret;
    }
    static public String callFuncSuport(int funcKey) {
        return getInstance()._callFuncSuport(funcKey);
    }

    //触发功能标签，参数取自 param0 ~ param9
    public String _callFuncSuportWithParam(int funcKey, String data) {

        // Invalid JSON returns "0" and calls nothing.
        JSONObject param = null;
        try {
            param = new JSONObject(data);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (param == null)
            return "0";

        // Reads param0 through param9 and skips missing keys, so positions close up.
        // {"param0":"a","param2":"c"} gives ["a","c"]. Keys from param10 up are ignored.
        List<String> params = new ArrayList<String>();
        for (int i=0;i<10;++i) {
            String key = "param" + i;
            String val = getJsonStringValue(param, key, null);
            if (val != null)
                params.add(val);
        }
        // The list becomes a String array, which is passed as Object[] to callFunctionWithParams.
        Object[] paramList = params.toArray(new String[params.size()]);
        Extend.getInstance().callFunctionWithParams(mContext, funcKey, paramList);

        return "1";
    }
    static public String callFuncSuportWithParam(int funcKey, String data) {
        return getInstance()._callFuncSuportWithParam(funcKey, data);
    }

    //获取渠道配置 KEY
    public String _getExtraData(String key) {

        // A missing config value becomes "0". This differs from the privacy readers, which treat
        // null as "not set" and fall back to meta-data.
        String ret = Extend.getInstance().getExtrasConfig(key);

        if (ret == null)
            ret = "0";

        return ret;
    }
    static public String getExtraData(String key) {
            return getInstance()._getExtraData(key);
    }

    //显示工具栏
    public String _showToolBar() {


        // Calls feature 103 only when the channel reports support, and then returns callFunction's
        // string. If unsupported, it returns "1" without calling the SDK.
        int func_id = 103;
        int isSupPort = IsFuncSuport(func_id);

        PrintLog("showTooBar=====  isSupport:" + isSupPort);

        if (isSupPort == 1) {
            return callFuncSuport(func_id);
        } else {
            return "1";
        }
    }
    static public String showToolBar() {
        return getInstance()._showToolBar();
    }

    //隐藏工具栏
    public String _hideToolBar() {


        // Same pattern as _showToolBar with feature 104.
        int func_id = 104;
        int isSupPort = IsFuncSuport(func_id);

        PrintLog("hideTooBar=====  isSupport:" + isSupPort);

        if (isSupPort == 1) {
            return callFuncSuport(func_id);
        } else {
            return "1";
        }
    }
    static public String hideToolBar() {
        return getInstance()._hideToolBar();
    }


    //切换账号 协议接口
    public String _switchAccount() {

        // Same pattern with feature 107. The result arrives through SwitchAccountNotifier when the
        // channel performs the switch.
        int func_id = 107;
        int isSupPort = IsFuncSuport(func_id);

        PrintLog("switchAccount=====  isSupport:" + isSupPort);

        if (isSupPort == 1) {
            return callFuncSuport(func_id);
        } else {
            return "1";
        }
    }
    static public String switchAccount() {
        return getInstance()._switchAccount();
    }


    //实名认证
    public String _verifyRealName() {

        // Runs on the UI thread. If feature 105 is unsupported, code 18 is pushed; otherwise the
        // SDK callback decides between 16 and 17.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int func_id = 105;
                if (Extend.getInstance().isFunctionSupported(func_id))
                {
                    Extend.getInstance().callFunctionWithParamsCallBack(mContext, func_id, new BaseCallBack() {
                        @Override
                        public void onSuccess(Object... objects) {

                            // The first argument is expected to be a JSONObject. A null or empty
                            // argument list pushes no message.
                            if (objects != null && objects.length > 0) {
                                JSONObject param = (JSONObject)objects[0];
                                try {
                                    String uid = param.getString("uid");
                                    // uid, age, realName, resumeGame and other must all be present
                                    // with matching types; any missing key throws JSONException
                                    // and sends code 17.
                                    int age = param.getInt("age");
                                    boolean isOK = param.getBoolean("realName");
                                    boolean isContinue = param.getBoolean("resumeGame");
                                    String other = param.getString("other");

                                    if (uid == null)
                                        uid = "";
                                    if (other == null)
                                        other = "";

                                    // Booleans are sent as 1 or 0 and age as a bare number.
                                    // Example: realName true and resumeGame false give ok = 1,
                                    // continue = 0.
                                    QuickInter.this.pushMessage(String.format("return { code = %d, uid = '%s', age = %d, ok = %d, continue = %d, other = '%s' }", QuickInter.LUACODE_VertifyRealNameSuccess, luaStr(uid), age, (isOK ? 1 : 0), (isContinue ? 1 : 0), luaStr(other)));

                                } catch (JSONException ex) {
                                    QuickInter.this.pushMessage(String.format("return { code = %d }", QuickInter.LUACODE_VertifyRealNameFail));
                                }
                            }
                        }

                        @Override
                        public void onFailed(Object... objects) {
                            QuickInter.this.pushMessage(String.format("return { code = %d }", QuickInter.LUACODE_VertifyRealNameFail));
                        }
                    });
                }else {
                    QuickInter.this.pushMessage(String.format("return { code = %d }", QuickInter.LUACODE_VertifyRealNameUnSupport));
                }
            }
        });
        // The "1" only means the check was posted to the UI thread.
        return "1";
    }
    static public String verifyRealName() {

        return getInstance()._verifyRealName();
    }


    //显示隐私协议
    public String _showPrivace() {
        // Shows the SDK's own privacy UI instead of the local dialog, sharing the showingPrivace
        // guard with checkPrivace so only one is open.
        if (showingPrivace) {
            return "1";
        } else {
            showingPrivace = true;
            Sdk.getInstance().showPrivace(mContext, new BaseCallBack() {
                @Override
                public void onSuccess(Object... objects) {
                    QuickInter.this.showingPrivace = false;
                    // The flag is cleared and consent stored before initSDK. checkInitSDK then
                    // finds "1" and goes straight to _initSDK instead of reopening a dialog.
                    setLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_OK);
                    initSDK(null);
                }

                @Override
                public void onFailed(Object... objects) {
                    QuickInter.this.showingPrivace = false;
                    // A refusal is stored, then the activity finishes and the process exits, as in
                    // the local dialog's decline path.
                    setLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_REFULE);
                    mContext.finish();
                    System.exit(0);
                }
            });
            return "1";
        }
    }
    static public String showPrivace() {
        return getInstance()._showPrivace();
    }


    //------------------- Activity 生命周期 -----------



    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK gets onCreate before the notifiers are registered, and both happen before any
        // init can be requested.
        super.onCreate(savedInstanceState);
        //然后直接转发,没有任何做法
        Sdk.getInstance().onCreate(mContext);
        // Registering here means every notifier is in place before initSDK can start Sdk.init.
        registSDKCall();
    }

    /**
     * onStart, onRestart, onPause, onStop, onDestroy, onNewIntent and onActivityResult each call
     * the base class first and then forward to Sdk with the same arguments.
     */
    @Override
    public void onStart() {
        super.onStart();
        Sdk.getInstance().onStart(mContext);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Sdk.getInstance().onRestart(mContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        Sdk.getInstance().onPause(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Until consent is stored, when the dialog is required, the SDK gets no onResume.
        // afterCheckPrivace delivers it once the player agrees.
        String isVertify = getLocalConfig(CONFIG_KEY_VERTIFY, CONFIG_VALUE_VERTIFY_NONE);
        PrintLog("onResume===>>>NeedCheckPrivace:" + getIsNeedCheckPrivace() + " isVertify:" + isVertify );
        if (!getIsNeedCheckPrivace() || CONFIG_VALUE_VERTIFY_OK.equals(isVertify))
            Sdk.getInstance().onResume(mContext);
    }

    @Override
    public void onStop() {
        super.onStop();
        Sdk.getInstance().onStop(mContext);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Sdk.getInstance().onDestroy(mContext);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Sdk.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the activity along with the result so the SDK can handle results of activities it
        // started.
        Sdk.getInstance().onActivityResult(mContext, requestCode, resultCode, data);
    }

}
