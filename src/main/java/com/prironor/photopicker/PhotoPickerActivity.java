package com.prironor.photopicker;
public class PhotoPickerActivity extends android.app.Activity { }
