/*
 * Runs a camera preview on a SurfaceView and tries to read a QR code from every preview frame. The
 * camera follows both the surface and the activity lifecycle. It opens when the surface is
 * created, or on resume while a surface is still held. It closes on pause or when the surface is
 * destroyed. The first frame that decodes sets the result, releases the camera and finishes.
 */
package com.elvivo.qrcode.zxing.android;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.elvivo.yzg.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/*
 * 扫描二维码界面：相机预览，逐帧用 zxing 识别，识别到第一个二维码即返回
 * 结果 RESULT_OK，内容放在 extra "codedContent"；返回键为 RESULT_CANCELED
 * */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
	private static final String TAG = "cocos2dx";
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private final QRCodeReader mReader = new QRCodeReader();
	/**
	 * Non-null only between surfaceCreated and surfaceDestroyed; onResume uses it to tell whether
	 * the preview can start.
	 */
	private SurfaceHolder mHolder = null;
	private Camera mCamera = null;
	/**
	 * Read once when the camera opens; onPreviewFrame uses it to size the luminance source.
	 */
	private Camera.Size mPreviewSize = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elvivo_qrcode_capture);
		((SurfaceView) findViewById(R.id.capture_preview)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// 从后台回来时 surface 还在，重新打开相机
		if (mHolder != null)
			openCamera();
	}

	@Override
	protected void onPause()
	{
		releaseCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		mHolder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mHolder = null;
		releaseCamera();
	}

	private void openCamera()
	{
		// Both surfaceCreated and onResume can call this, so an already open camera is kept as is.
		if (mCamera != null)
			return;
		try {
			mCamera = Camera.open();
			mPreviewSize = mCamera.getParameters().getPreviewSize();
			mCamera.setPreviewDisplay(mHolder);
			mCamera.setPreviewCallback(this);
			mCamera.startPreview();
		} catch (Exception e) {
			// If Camera.open itself failed, mCamera is still null and releaseCamera returns at
			// once. The activity then finishes without a set result, which Android reports as
			// RESULT_CANCELED.
			Log.e(TAG, "二维码 打开相机失败", e);
			releaseCamera();
			finish();
		}
	}

	private void releaseCamera()
	{
		if (mCamera == null)
			return;
		// The callback is removed before the preview stops, so no frame reaches onPreviewFrame
		// after the release.
		mCamera.setPreviewCallback(null);
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/** 预览帧为 NV21，前 width*height 字节即亮度 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera)
	{
		// The crop covers the whole preview, so a code is found anywhere in the frame.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewSize.width, mPreviewSize.height,
				0, 0, mPreviewSize.width, mPreviewSize.height, false);
		try {
			Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			Intent intent = new Intent();
			intent.putExtra(DECODED_CONTENT_KEY, result.getText());
			setResult(RESULT_OK, intent);
			// The camera is released before finish, so no later frame can decode again and set the
			// result a second time.
			releaseCamera();
			finish();
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			// The same reader instance serves every frame, so it is reset after each one, whether
			// a code was found or not.
			mReader.reset();
		}
	}
}
