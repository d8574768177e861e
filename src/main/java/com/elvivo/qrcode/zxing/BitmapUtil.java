/*
 * Renders text into a square QR code bitmap with zxing. The text is encoded into a module matrix,
 * and each cell becomes a black or white ARGB pixel. An optional logo is then scaled into the
 * centre. High error correction is chosen so that the covered centre can still be read.
 */
package com.elvivo.qrcode.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/*
 * 用 zxing 生成二维码图片
 * */
public class BitmapUtil
{
	/**
	 * 生成 width x width 的二维码（黑码白底），showLogoFlag 为 1 且有 logo 时在中心画上约 1/5 宽的 logo。
	 * 内容为空或编码失败时返回 null。
	 */
	public static Bitmap createQRImage(String content, int width, Bitmap logo, int showLogoFlag)
	{
		if (content == null || content.length() == 0)
			return null;
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// H 级纠错可容忍约 30% 的遮挡，中心的 logo 不影响识别
		hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, width, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// Sizes are read back from the matrix rather than reusing width, so the pixel array and
		// the bitmap always match what the writer produced.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (showLogoFlag == 1 && logo != null) {
			// The logo fills a centred square one fifth of the side. For w = 500, logoSize is 100
			// and the logo is scaled into 200..300 on both axes.
			int logoSize = w / 5;
			int left = (w - logoSize) / 2;
			int top = (h - logoSize) / 2;
			new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
		}
		return bitmap;
	}
}
