/*
 * Exercises ScanInter's QR features end to end on Robolectric. CreateQrCode renders a PNG whose
 * file path is pushed to Lua. ScanQrCode starts CaptureActivity, whose camera preview frames are
 * decoded, and the text returns to Lua through the game activity's result. Each test sets a
 * listener id first and then checks the line pushed for it. The helpers at the bottom open the
 * scanner with a live preview surface, synthesize a camera frame holding a QR code, and replay a
 * finished scanner's result into the game activity.
 */
package com.elvivo.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvivo.qrcode.zxing.android.CaptureActivity;
import com.elvivo.yzg.GameTest;
import com.elvivo.yzg.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder;
import org.robolectric.util.ReflectionHelpers;

public class ScanInterTest extends GameTest {

    /** The PNG holds the content, with the blue logo in its centre only when asked. */
    @Test
    public void createQrCodeWritesPngWithAndWithoutLogo() throws Exception {
        ScanInter.setMessageListener(21);
        String dir = new File(activity.getCacheDir(), "qr").getPath() + "/";
        // Both logo settings run in turn, each writing its own file name, so the second run cannot
        // overwrite the first.
        for (int logo = 0; logo <= 1; logo++) {
            // The content mixes Chinese and ASCII, so decoding it back checks that non-ASCII text
            // survives encoding.
            ScanInter.CreateQrCode("{\"content\":\"二维码 qr " + logo + "\",\"imageDirPath\":\"" + dir
                    + "\",\"imageName\":\"q" + logo + ".png\",\"imgWidth\":300,\"showLogoFlag\":" + logo + "}");
            String path = dir + "q" + logo + ".png";
            assertEquals("return {type = 2, param = {filePath = \"" + path + "\"}}", lua(21, logo));
            Bitmap png;
            try (FileInputStream in = new FileInputStream(path)) {
                png = BitmapFactory.decodeStream(in);
            }
            // imgWidth 300 sets the bitmap width, and the 300x300 getPixels call also requires the
            // height to be at least 300.
            assertEquals(300, png.getWidth());
            int[] px = new int[300 * 300];
            png.getPixels(px, 0, 300, 0, 0, 300, 300);
            // Decoding the PNG with ZXing's own reader shows the code stays readable even with the
            // logo drawn over its centre.
            String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(300, 300, px)))).getText();
            assertEquals("二维码 qr " + logo, text);
            // The drawable is plain blue (29, 90, 167); the code itself is only black and white.
            assertEquals(logo == 1, png.getPixel(150, 150) == 0xFF1D5AA7);
        }
    }

    /** The camera's first QR frame comes back to Lua as type 1; back pushes nothing. */
    @Test
    public void scanQrCodeReturnsContentAndCancelPushesNothing() throws Exception {
        ScanInter.setMessageListener(22);
        ScanInter.ScanQrCode();
        // ScanQrCode must launch CaptureActivity for a result from the game activity.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());

        ActivityController<CaptureActivity> scan = open(started.intent);
        // The scanner's camera is read by reflection so the test can feed preview frames to it.
        Camera camera = ReflectionHelpers.getField(scan.get(), "mCamera");
        // A uniform grey 640x480 NV21 frame holds no code, so the scanner keeps running.
        byte[] blank = new byte[640 * 480 * 3 / 2];
        Arrays.fill(blank, (byte) 128);
        shadowOf(camera).invokePreviewCallback(blank);
        assertFalse(scan.get().isFinishing());
        // The first frame with a code finishes the activity and releases the camera before
        // returning.
        shadowOf(camera).invokePreviewCallback(frame("hello"));
        assertTrue(scan.get().isFinishing());
        assertTrue(shadowOf(camera).isReleased());
        result(started, scan.get());
        assertEquals("return {type = 1, param = {content = \"hello\"}}", lua(22));

        ActivityController<CaptureActivity> back = open(started.intent);
        camera = ReflectionHelpers.getField(back.get(), "mCamera");
        back.get().onBackPressed();
        back.pause();
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(back.get().isFinishing());
        // Back finishes with RESULT_CANCELED and the camera is released by the pause. CALLS is
        // cleared first, because delivering this result must push nothing at all.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back.get()).getResultCode());
        Cocos2dxLuaJavaBridge.CALLS.clear();
        result(started, back.get());
        idle();
        assertEquals("[]", Cocos2dxLuaJavaBridge.CALLS.toString());
    }

    /** Rule: quotes, backslashes and line breaks of the scanned text reach Lua escaped. */
    @Test
    public void scannedContentIsEscapedForLua() throws Exception {
        ScanInter.setMessageListener(23);
        ScanInter.ScanQrCode();
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The result is injected directly with a codedContent extra, skipping the camera.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "a\"b\\c\nd\re"));
        // Inside the Lua string, a quote becomes \", a backslash \\, a newline \n and a carriage
        // return \r.
        assertEquals("return {type = 1, param = {content = \"a\\\"b\\\\c\\nd\\re\"}}", lua(23));
    }

    /** Starts the scanner and creates its preview surface, as the window would. */
    private static ActivityController<CaptureActivity> open(Intent intent) {
        // setup takes the activity through create, start and resume before the preview surface
        // exists.
        ActivityController<CaptureActivity> scan = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        SurfaceView view = scan.get().findViewById(R.id.capture_preview);
        FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Robolectric's fake holder never creates a surface by itself, so each registered callback
        // is told directly.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scan;
    }

    /** Hands the scanner's result to the game as Android would, under the started request code. */
    private void result(IntentForResult started, Activity scan) {
        // Passing the started intent lets Robolectric match the pending request and deliver the
        // scanner's code and data to the game activity.
        shadowOf(activity).receiveResult(started.intent, shadowOf(scan).getResultCode(),
                shadowOf(scan).getResultIntent());
    }

    /** A 640x480 NV21 preview frame (the camera's default size) showing a QR code of text. */
    private static byte[] frame(String text) throws Exception {
        // The 300x300 code is placed at (170, 90), which centres it in the frame: (640-300)/2 and
        // (480-300)/2.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        // NV21 holds a full-size Y plane followed by interleaved chroma at a quarter size, so
        // 640*480*3/2 = 460800 bytes. Filling with 128 leaves the chroma neutral.
        byte[] nv21 = new byte[640 * 480 * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < 480; y++) {
            for (int x = 0; x < 640; x++) {
                boolean dark = x >= 170 && x < 470 && y >= 90 && y < 390 && code.get(x - 170, y - 90);
                // Only the Y plane is written: dark modules get 0 and everything else gets 235.
                nv21[y * 640 + x] = dark ? 0 : (byte) 235;
            }
        }
        return nv21;
    }
}
