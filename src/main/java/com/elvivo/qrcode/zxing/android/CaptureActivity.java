package com.elvivo.qrcode.zxing.android;
public class CaptureActivity extends android.app.Activity { }
