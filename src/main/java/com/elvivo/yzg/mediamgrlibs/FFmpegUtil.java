/*
 * Generates video thumbnails, compresses videos, and reads media facts such as duration, file
 * size, image type and the file path behind a content Uri. FFmpeg work goes through a process-wide
 * singleton that queues FFmpegTaskInfo jobs and runs them one at a time. addFFmpegTask_ enqueues a
 * job and calls checkFFmpegTask, which starts the head job only while isActing is false and wraps
 * its callback so that completion clears the flag and starts the next job. createVideoThumbnail
 * first tries MediaMetadataRetriever on its own thread and falls back to a queued FFmpeg thumbnail
 * job when no frame is obtained. The Uri helpers choose a lookup by API level, document authority
 * and scheme, and most lookups end in a query of the _data column.
 */
package com.elvivo.yzg.mediamgrlibs;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;
import java.util.Scanner;
import java.util.regex.Pattern;

public class FFmpegUtil {
    /**
     * FIFO of pending jobs. It is touched only inside the synchronized addFFmpegTask_ and
     * checkFFmpegTask.
     */
    private Queue<FFmpegTaskInfo> ffmpegTasks = new LinkedList<FFmpegTaskInfo>();
    /**
     * True from the moment a job is started until its wrapped callback reports success or failure.
     * It is volatile because the wrapped callbacks clear it without holding the lock.
     */
    private volatile boolean isActing = false;
    private static FFmpegUtil g_instance = null;

    /**
     * Creates the single instance lazily; synchronizing on the class keeps two first callers from
     * creating two queues.
     */
    public static synchronized FFmpegUtil getinstance(){
        if( g_instance == null ){
            g_instance = new FFmpegUtil();
        }
        return g_instance;
    }

    /**
     * Builds a thumbnail job and queues it; the job starts at once only if no other job is
     * running.
     */
    public static void addThumbnailVideoTask(Context context, String id, String source, String output, int width, int height, float time, String type, ICompressVideoCallback cb) {
        FFmpegTaskInfo info = new FFmpegTaskInfo();
        info.act = FFmpegTaskInfo.ACT_VideoThumbnail;
        info.context = context;
        info.id = id;
        info.source = source;
        info.output = output;
        info.width = width;
        info.height = height;
        info.time = time;
        info.type = type;
        info.cb = cb;
        addFFmpegTask(info);
    }

    /**
     * crf overwrites the field's default of 30 and is passed straight to libx264, where a lower
     * value means higher quality and a larger file.
     */
    public static void addCompressVideoTask(Context context, String id, String source, String output, int crf, ICompressVideoCallback cb) {
        FFmpegTaskInfo info = new FFmpegTaskInfo();
        info.act = FFmpegTaskInfo.ACT_VideoCompress;
        info.context = context;
        info.id = id;
        info.source = source;
        info.output = output;
        info.crf = crf;
        info.cb = cb;
        addFFmpegTask(info);
    }

    public static int addFFmpegTask(FFmpegTaskInfo info) {
        return getinstance().addFFmpegTask_(info);
    }

    /**
     * Returns the queue length right after enqueueing, before checkFFmpegTask may remove the head.
     * For example, adding to an empty, idle queue returns 1 even though that job starts
     * immediately and leaves the queue empty.
     */
    public synchronized int addFFmpegTask_(FFmpegTaskInfo info) {
        ffmpegTasks.offer(info);
        int ret = ffmpegTasks.size();
        checkFFmpegTask();
        return ret;
    }

    public synchronized void checkFFmpegTask(){
        Log.i("checkFFmpegTask>>>", " queue size:" + ffmpegTasks.size() + "   isActing:" + String.valueOf(isActing));
        // Does nothing while a job is running; that job's wrapped callback calls back in here when
        // it ends.
        if(ffmpegTasks.size() > 0 && !isActing){
            FFmpegTaskInfo info = ffmpegTasks.poll();
            // A polled task whose act is -1 is discarded without running and without setting
            // isActing.
            if(info != null && info.act != -1){
                isActing = true;
                final ICompressVideoCallback icb = info.cb;
                switch(info.act){
                    case FFmpegTaskInfo.ACT_VideoThumbnail:
                        // The caller's callback is wrapped so the queue learns when this job ends;
                        // progress passes straight through and never touches the queue state.
                        createVideoThumbnailByFFmpeg(info.context, info.id, info.source, info.output, info.width, info.height, info.time, info.type, new ICompressVideoCallback() {
                            @Override
                            public void onProcess(String id, int time) {
                                if( icb != null ){
                                    icb.onProcess(id, time);
                                }
                            }

                            @Override
                            public void onSuccess(String id) {
                                isActing = false;     // first set false
                                if( icb != null ){  // then call callback, because callback may add task
                                    icb.onSuccess(id);
                                }
                                // If the caller's callback has already queued and started a task,
                                // isActing is true again and this check returns without starting
                                // another.
                                checkFFmpegTask();    // final call check task
                            }

                            @Override
                            public void onFail(String id) {
                                isActing = false;     // first set false
                                if( icb != null ){  // then call callback, because callback may add task
                                    icb.onFail(id);
                                }
                                checkFFmpegTask();    // final call check task
                            }
                        });
                        break;
                    case FFmpegTaskInfo.ACT_VideoCompress:
                        // Uses the same wrapping as the thumbnail case, so both kinds of job share
                        // the one-at-a-time rule.
                        compressVideoByFFmpeg(info.context, info.id, info.source, info.output, info.crf, new ICompressVideoCallback() {
                            @Override
                            public void onProcess(String id, int time) {
                                if( icb != null ){
                                    icb.onProcess(id, time);
                                }
                            }

                            @Override
                            public void onSuccess(String id) {
                                isActing = false;     // first set false
                                if( icb != null ){  // then call callback, because callback may add task
                                    icb.onSuccess(id);
                                }
                                checkFFmpegTask();    // final call check task
                            }

                            @Override
                            public void onFail(String id) {
                                isActing = false;     // first set false
                                if( icb != null ){  // then call callback, because callback may add task
                                    icb.onFail(id);
                                }
                                checkFFmpegTask();    // final call check task
                            }
                        });
                        break;
                    default:
                        break;
                }

            }
        }

    }

    //--------------------------------获取视频缩略图-------------------------------
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public static void createVideoThumbnail(final Context context, final String url, final String outputPath, final int width, final int height, final ICompressVideoCallback icb, final boolean isLocal) {
        // Fails at once, reporting the url as the id, when url is null or when a callback is given
        // but no output path.
        if(url == null || (outputPath == null && icb != null))
        {
            if (icb != null) icb.onFail(url);
            return;
        }
        // Frame extraction and file writing run on a new thread, so the method returns before any
        // callback fires.
        new Thread(new Runnable() {
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            public void run() {
                Bitmap bitmap = null;
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    if (isLocal) {
                        File file = new File(url);
                        // A local path is opened as a FileInputStream and handed over as a file
                        // descriptor; the stream closes once setDataSource returns.
                        try (FileInputStream fis = new FileInputStream(file.getAbsolutePath())) {
                            retriever.setDataSource(fis.getFD());
                        }
                    }
                    else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                            // A remote source goes through the header-map overload, here with no
                            // headers, from API 14 on.
                            retriever.setDataSource(url, new HashMap<String, String>());
                        } else {
                            retriever.setDataSource(url);
                        }
                    }
                    // With no time argument the retriever chooses a representative frame. Any
                    // exception above leaves bitmap null, which leads to the FFmpeg fallback.
                    bitmap = retriever.getFrameAtTime();
                } catch (IllegalArgumentException ex) {
                    ex.printStackTrace();
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    try {
                        // The retriever is released whether or not a frame was obtained.
                        retriever.release();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // A null frame sends the job to the FFmpeg queue with the fixed id "defid", a
                // 1-second clip and mjpeg output. Callers then receive "defid" in onSuccess or
                // onFail instead of the url.
                if (bitmap != null) {
                    File file = new File(outputPath);
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // The frame is written as JPEG at quality 100 whatever extension
                        // outputPath has; width and height are not applied on this path.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (icb != null) {
                            // When writing fails, the callback gets onFail and the thread ends
                            // before onSuccess; on this path callbacks report the url as the id.
                            icb.onFail(url);
                            return;
                        }
                    }
                    if (icb != null) {
                        icb.onSuccess(url);
                    }
                } else {
                    // no frame from the retriever, fall back to an ffmpeg thumbnail task
                    addThumbnailVideoTask(context, "defid", url, outputPath, width, height, 1.0f, "mjpeg", icb);
                }
            }
        }).start();
    }

    /**
     * Runs one FFmpeg thumbnail command on a new thread and maps the library's outcome to
     * onSuccess or onFail with the given id.
     */
    public static void createVideoThumbnailByFFmpeg(final Context context, final String id, final String url, final String outputPath, final int width, final int height, final float time, final String type, final ICompressVideoCallback icb) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Example: url /v.mp4, type mjpeg, time 1.0, size 320x240 and output /t.jpg give
                // "-i /v.mp4 -y -f mjpeg -ss 3 -t 1.000000 -s 320x240 /t.jpg". This seeks 3
                // seconds in and overwrites the output; Locale.US keeps a decimal point in %f.
                String strCmd = String.format(Locale.US, "-i %s -y -f %s -ss 3 -t %f -s %dx%d %s", url, type, time, width, height, outputPath);
                // Without a positive width and height the -s option is left out, so FFmpeg keeps
                // the source frame size.
                if( width <= 0 || height <= 0 ) {
                    strCmd = String.format(Locale.US, "-i %s -y -f %s -ss 3 -t %f %s", url, type, time, outputPath);
                }
                Log.e("VideoThumbnailByFFmpeg:", " cmd: " + strCmd);
                // Arguments come from splitting on single spaces, so a path containing a space
                // becomes several arguments.
                String[] cmd = strCmd.split(" ");
                try {
                    FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                        @Override
                        public void onFailure(String message) {
                            if (icb != null) {
                                icb.onFail(id);
                            }
                            Log.e("失败", message);
                        }

                        @Override
                        public void onSuccess(String message) {
                            if (icb != null) {
                                icb.onSuccess(id);
                            }
                            Log.e("成功", message);
                        }

                        @Override
                        public void onStart() {
                            Log.e("开始", "1");
                        }


                        @Override
                        public void onFinish() {
                            Log.e("完成", "3");
                        }
                    });
                } catch (FFmpegCommandAlreadyRunningException e) {
                    e.printStackTrace();
                    // If the library is already running a command, the job fails at once; for a
                    // queued job this clears isActing through the wrapper callback.
                    if (icb != null) {
                        icb.onFail(id);
                    }
                }
            }
        }).start();
    }

    //---------------------------------------------------------------------------------

    public static int getDuration(String path){
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setDataSource(path);
            mp.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Converts milliseconds to whole seconds, rounding half up: 2499 ms gives 2 and 2500 ms
        // gives 3.
        int i = (int) Math.round(mp.getDuration() / 1000.0);//时间
        mp.release();
        return i;
    }


    public static int getFileSize(String path){
        File file = new File(path);
        // A missing path or a directory gives 0.
        if (file.exists() && file.isFile()) {
            int size = (int) file.length();
            return size;
        }
        else{
            return 0;
        }
    }

    public static String getImgMimeType(String path){
        File file = new File(path);
        if (file.exists() && file.isFile()) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            // Only the header is decoded to fill outMimeType; no pixel buffer is allocated.
            opt.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getPath(), opt);

            if (opt.outMimeType == null) {
                return null;
            }
            // Strips the "image/" prefix, so image/png becomes png. The result is null when the
            // file is not a decodable image.
            return opt.outMimeType.replace("image/", "");
        }
        else{
            return null;
        }
    }

    /**
     * Unlike the thumbnail method, this starts no thread of its own: it runs on the caller's
     * thread up to the execute call.
     */
    public static void compressVideoByFFmpeg(final Context context, final String id, final String source, final String output, final int crf, final ICompressVideoCallback icb) {

        // Encodes video with single-threaded libx264 and audio with AAC at the given crf, using
        // the superfast preset and overwriting the output.
        String strCmd = String.format("-threads 1 -i %s -vcodec libx264 -acodec aac -crf %d -preset superfast -y %s", source, crf, output);
        String[] cmd = strCmd.split(" ");
        try {
            // The duration in seconds is read synchronously before FFmpeg starts and becomes the
            // progress denominator; a value of 0 turns progress reports off.
            int dur = FFmpegUtil.getDuration(source);

            FFmpeg.getInstance(context).execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onProgress(String message) {
                    super.onProgress(message);
                    // Takes the value after "time=" in an FFmpeg status line; for example,
                    // "time=00:01:02.50" yields 00:01:02.50.
                    Pattern pattern = Pattern.compile("(?<=time=)[\\d:.]*");
                    String outtime = new Scanner(message).findWithinHorizon(pattern, 0);
                    if(outtime != null){
                        String[] arr = outtime.split(":");
                        // Requires exactly hours, minutes and seconds, each non-empty, before
                        // parsing, so partial matches are ignored.
                        if(arr.length == 3 && dur != 0 && !"".equals(arr[0].trim()) && !"".equals(arr[1].trim()) && !"".equals(arr[2].trim())){
                            // Example: 00:01:02.50 gives 0*3600 + 1*60 + 2.5 = 62.5 s. With a 125
                            // s source that is 50 percent, capped at 100 when the encoded time
                            // runs past the rounded duration.
                            float cur = Integer.parseInt(arr[0])*3600 + Integer.parseInt(arr[1])*60 + Float.parseFloat(arr[2]);
                            int percentage = (int)(cur / dur * 100.0f);
                            if(percentage > 100){
                                percentage = 100;
                            }
                            if(icb != null){
                                icb.onProcess(id, percentage);
                            }
                        }
                    }

                }

                @Override
                public void onFailure(String message) {
                    if (icb != null) {
                        icb.onFail(id);
                    }
                    Log.e("失败", message);
                }

                @Override
                public void onSuccess(String message) {
                    if (icb != null) {
                        icb.onSuccess(id);
                    }
                    Log.e("成功", message);
                }

                @Override
                public void onStart() {
                    Log.e("开始", "1");
                }


                @Override
                public void onFinish() {
                    Log.e("完成", "3");
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            e.printStackTrace();
            if (icb != null) {
                icb.onFail(id);
            }
        }
    }

    //--------------------------------文件辅助函数-------------------------------

    /**
     * 通过uri获取文件的绝对路径
     */
    public static String getRealPathFromUri(Context context, Uri uri) {
        // From API 19 on, the document-aware lookup is used; below that, every Uri is queried
        // directly for its _data column.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // api >= 19
            return getRealPathFromUriAboveApi19(context, uri);
        } else { // api < 19
            return getRealPathFromUriBelowAPI19(context, uri);
        }
    }

    /**
     * 适配api19以下(不包括api19),根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    private static String getRealPathFromUriBelowAPI19(Context context, Uri uri) {
        return getDataColumn(context, uri, null, null);
    }

    /**
     * 适配api19及以上,根据uri获取图片的绝对路径
     *
     * @param context 上下文对象
     * @param uri     图片的Uri
     * @return 如果Uri对应的图片存在, 那么返回该图片的绝对路径, 否则返回null
     */
    @SuppressLint("NewApi")
    private static String getRealPathFromUriAboveApi19(Context context, Uri uri) {
        String filePath = null;
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // 如果是document类型的 uri, 则通过document id来进行处理
            String documentId = DocumentsContract.getDocumentId(uri);
            // Media document ids have the form "type:number"; the number is looked up in the Video
            // table for "video" and in the Images table otherwise.
            if (isMediaDocument(uri)) { // MediaProvider
                // 使用':'分割
                String id = documentId.split(":")[1];

                // The Images _ID constant also serves for the Video table, since both tables name
                // their id column _id.
                String selection = MediaStore.Images.Media._ID + "=?";
                String[] selectionArgs = {id};
                filePath = getDataColumn(context, documentId.startsWith("video:") ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection, selectionArgs);
            } else if (isDownloadsDocument(uri)) { // DownloadsProvider
                // A numeric id is a row of the public downloads table; newer Android gives "raw:" and
                // the file's path, or "msf:" and the id of a MediaStore file.
                if (documentId.startsWith("raw:")) {
                    // Example: "raw:/storage/emulated/0/Download/a.mp4" yields the path after the
                    // 4-character prefix.
                    filePath = documentId.substring(4);
                } else if (documentId.startsWith("msf:")) {
                    filePath = getDataColumn(context, MediaStore.Files.getContentUri("external"), MediaStore.Files.FileColumns._ID + "=?", new String[]{documentId.substring(4)});
                } else {
                    Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    filePath = getDataColumn(context, contentUri, null, null);
                }
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是 content 类型的 Uri
            filePath = getDataColumn(context, uri, null, null);
        } else if ("file".equals(uri.getScheme())) {
            // 如果是 file 类型的 Uri,直接获取图片对应的路径
            filePath = uri.getPath();
        }
        // Null for document Uris of other providers, for other schemes, or when the lookup finds
        // nothing.
        return filePath;
    }

    /**
     * 获取数据库表中的 _data 列, 返回 Uri 对应的文件路径
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        String filePath = null;
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            // Only the first matching row is read; any exception, a null cursor or an empty result
            // gives null.
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndexOrThrow(projection[0]);
                filePath = cursor.getString(index);
                return filePath;
            }
        } catch (Exception e) {
        } finally {
            // The cursor is closed on every path, including the early return inside try.
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is MediaProvider
     */
    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * @param uri the Uri to check
     * @return Whether the Uri authority is DownloadsProvider
     */
    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }
}
