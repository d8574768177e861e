package com.elvivo.yzg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class QuickInterTest extends GameTest {
    private static final int G = PackageManager.PERMISSION_GRANTED;
    private static final int D = PackageManager.PERMISSION_DENIED;

    /** A fresh QuickInter for each test, as a fresh process has: its flags outlive the activity. */
    @Before
    @Override
    public void startGame() throws Exception {
        QuickInter.s_Instance = null;
        super.startGame();
    }

    /** Android's answer to the activity's permission request for the storage permissions. */
    private void answerPermission(int result) {
        ShadowActivity.PermissionsRequest req = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(req);
        assertEquals(QuickInter.REQUEST_PERMISSION_CODE, req.requestCode);
        if (result == G) {
            shadowOf(activity.getApplication()).grantPermissions(req.requestedPermissions);
        }
        activity.onRequestPermissionsResult(66622, req.requestedPermissions, new int[] {result, result});
    }

    @Test
    public void initAsksConsentThenPermissionThenReportsSuccess() throws Exception {
        QuickInter.setMessageListener(7);
        assertEquals("1", QuickInter.initSDK(null));
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        assertEquals("1", QuickInter.getLocalConfig(QuickInter.CONFIG_KEY_VERTIFY, "0"));
        idle();
        answerPermission(G);
        assertEquals("return { code = 1 }", lua(7));
        assertTrue(QuickInter.getIsGotPermission());
    }

    @Test
    public void loginThenLogout() throws Exception {
        QuickInter.setMessageListener(8);
        assertEquals("1", QuickInter.login("1"));
        String line = lua(8);
        assertTrue(line, line.matches("return \\{ code = 3, token = '[-0-9a-f]{36}', uid = '" + QuickInter.gerSdkDeviceId()
                + "', pUid = '', cToken = '', name = 'guest', pName = '', pPassworld = '', extra = ''  \\}"));
        assertEquals("1", QuickInter.logout());
        assertEquals("return { code = 6 }", lua(8, 1));
    }

    @Test
    public void unpaidOrderComesBackWithEscapedOrderId() throws Exception {
        QuickInter.setMessageListener(9);
        String role = "{\"serverId\":\"2\",\"roleId\":\"77\",\"lv\":12}";
        String order = "{\"orderId\":\"a'b\\\"c\\\\d\\ne\\u0000f\",\"goodsId\":\"g1\",\"num\":1,\"price\":600,\"amount\":600}";
        assertEquals("1", QuickInter.pay(order, role));
        assertEquals("return { code = 12, cpOrderId = 'a\\'b\\\"c\\\\d\\ne\\000f', msg = 'unpaid', trace = 'no billing service here' }", lua(9));
        assertEquals("0", QuickInter.pay("{not json", role));
    }

    @Test
    public void commitRoleAndExitConfirm() throws Exception {
        QuickInter.setMessageListener(10);
        assertEquals("1", QuickInter.commitRole("{\"roleId\":\"5\",\"createFlag\":\"1\"}"));
        assertEquals("0", QuickInter.commitRole("oops"));
        assertEquals("1", QuickInter.reqExitGame());
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("return { code = 14 }", lua(10));
    }

    @Test
    public void channelQueriesAndFunctions() throws Exception {
        QuickInter.setMessageListener(11);
        assertEquals("0", QuickInter.getChannelType());
        assertEquals("0", QuickInter.getParentChannelType());
        String id = QuickInter.gerSdkDeviceId();
        assertTrue(id.length() > 0);
        assertEquals(id, QuickInter.gerSdkDeviceId());
        assertEquals("1", QuickInter.upLoadData("enterGame", "1"));
        assertEquals(0, QuickInter.IsFuncSuport(103));
        assertEquals("", QuickInter.callFuncSuport(103));
        assertEquals("1", QuickInter.callFuncSuportWithParam(106, "{\"param0\":\"a\",\"param1\":2}"));
        assertEquals("0", QuickInter.callFuncSuportWithParam(106, "[1"));
        assertEquals("0", QuickInter.getExtraData("missing"));
        // Unsupported functions are not called: a call would answer "" here.
        assertEquals("1", QuickInter.showToolBar());
        assertEquals("1", QuickInter.hideToolBar());
        assertEquals("1", QuickInter.switchAccount());
        assertEquals("1", QuickInter.verifyRealName());
        assertEquals("return { code = 18 }", lua(11));

        assertEquals("1", QuickInter.showPrivace());
        idle();
        assertEquals("1", QuickInter.getLocalConfig(QuickInter.CONFIG_KEY_VERTIFY, "0"));
        answerPermission(G);
        assertEquals("return { code = 1 }", lua(11, 1));
    }

    @Test
    public void localConfigRoundTrip() {
        assertEquals("def", QuickInter.getLocalConfig("lang", "def"));
        assertEquals("1", QuickInter.setLocalConfig("lang", "zh'\n"));
        assertEquals("zh'\n", QuickInter.getLocalConfig("lang", "def"));
    }

    @Test
    public void deniedPermissionStillReportsInitWhenNotForced() throws Exception {
        QuickInter.setMessageListener(12);
        QuickInter.checkPermission();
        assertArrayEquals(QuickInter.NEED_PERMISSION_LIST, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        answerPermission(D);
        assertEquals("return { code = 1 }", lua(12));
        assertFalse(QuickInter.getIsGotPermission());
    }
}
