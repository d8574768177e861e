package com.elvivo.qrcode.zxing;
import android.graphics.Bitmap;
public class BitmapUtil { public static Bitmap createQRImage(String content, int width, Bitmap logo, int showLogoFlag) { return null; } }
