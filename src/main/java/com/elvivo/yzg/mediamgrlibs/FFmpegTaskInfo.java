/*
 * Holds the parameters of one queued FFmpeg job: act selects thumbnail (1) or compress (2), and -1
 * marks an unset task that the queue drops.
 */
package com.elvivo.yzg.mediamgrlibs;

import android.content.Context;

public class FFmpegTaskInfo {
    public static final int ACT_VideoThumbnail = 1;
    public static final int ACT_VideoCompress = 2;
    public int act = -1;
    public String id;
    public Context context;
    public String source;
    public String output;
    public int width;
    public int height;
    public float time;
    public String type;		// ffmpeg output format, e.g. "mjpeg"
    public ICompressVideoCallback cb;
    public int crf = 30;
}
