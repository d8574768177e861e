/*
 * Records speech and plays voice clips for a Cocos2d-x game. Static string-returning entry points
 * forward to one lazily created instance. There are two recording paths. The first drives the
 * speech SDK's "asr" EventManager and handles its callbacks in onEvent, where audio is gathered
 * into mRecordData and results are reported. The second, startOnlyRecord, reads 16-bit mono PCM
 * from AudioRecord on its own thread until it is stopped or a time limit is reached. Both encode
 * the captured PCM through Pcm2Amr and Base64, and each outcome is sent back as a `return {type =
 * N ...}` string through pushMessage. Playback decodes Base64 clips, optionally gunzips them, and
 * plays raw PCM through AudioTrack or AMR through MediaPlayer; init must run before InitSDK_.
 */
package com.elvivo.core.voice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.elvivo.core.ManagerBase;
import com.elvivo.core.ElvivoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Calendar;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the bridge object and the SDK event listener. Its recording fields are shared
 * between the caller's thread, SDK callbacks and the worker threads started below.
 */
public class NmgAudioRecorder extends ManagerBase implements EventListener {

    private      Context      mAppContext = null;
    private AudioTrack mAudioTrack; //语音播放
    /**
     * Captured PCM for the current session. It is null before the first chunk, and mRecordLen
     * matches its length after every append.
     */
    private byte[] mRecordData=null;
    private int mRecordLen=0;
    /**
     * Wall-clock milliseconds taken at asr.begin or at the first voiced buffer; every reported
     * timeSec is measured from it.
     */
    private  long mRecordStartTime=0;
    /**
     * Set only by InitSDK_. Until then it is null and playAmr_ cannot write its temp file.
     */
    private String mAmrTempPath=null;
    private String mProductId="1537";

    private MediaPlayer   mMediaPlayer=null;
    static NmgAudioRecorder s_Instance;
    /**
     * Volatile because the startOnlyRecord loop reads it on a worker thread while stopOnlyRecord_
     * and onError clear it from other threads.
     */
    private volatile boolean mIsRecording =false;//是否录音
    /**
     * Static, so the SDK manager outlives any one instance until Clean unregisters this listener
     * and drops it.
     */
    private static EventManager mBdEventMgr = null;
    /**
     * Used as the SDK "sample" parameter, as the playback rate in playPcmWithByte, and as the
     * default capture rate of startOnlyRecord_. It is assigned only here.
     */
    private int mSampleRate=16000;//默认采样率
    /**
     * Latest volume-percent from an asr.volume event.
     */
    private int mRecordVolumnPer=0;
    /**
     * dB of the latest voiced buffer in startOnlyRecord_, reset to 0.0 when a session ends.
     */
    private double mCurVoiceDB = 0f;
    /**
     * Keeps the activity as the context. InitSDK_ needs it to create the SDK manager, and
     * startRecord_ casts it to Activity to request permission.
     */
    @Override
    public void init(Cocos2dxActivity cocosActivity )
    {
        super.init(cocosActivity);
        mAppContext=cocosActivity;
        mIsRecording =false;

    }
    /**
     * Hands the handler to ManagerBase; pushMessage output is delivered through it.
     */
    public static String setMessageListener(int nHandler)
    {
        getInstance().setMsgListener(nHandler);
        return "1";
    }

    /**
     * Releases the PCM track and the SDK manager and clears the singleton, so the next getInstance
     * builds a fresh object that needs init again.
     */
    @Override
    public void Clean() {
        if( mAudioTrack != null )
        {
            mAudioTrack.release();
            mAudioTrack =null;
        }
        if(  mBdEventMgr != null)
        {
            mBdEventMgr.unregisterListener(this);
            mBdEventMgr =null;
        }
        mAppContext = null;
        s_Instance = null;
        mRecordData=null;
        mIsRecording =false;
    }

    /**
     * Created on first use and recreated after Clean.
     */
    public  static NmgAudioRecorder getInstance() {
        if (s_Instance == null)
            s_Instance = new NmgAudioRecorder();

        return s_Instance;
    }
    private final String NmgAudioRecorderLogTarget ="NmgAudioRecorder====>>";
    public static String InitSDK(String strAppKeyID,String strAppKey,String strAmrTempPath,String strProductId)
    {
        getInstance().InitSDK_(strAppKeyID,strAppKey,strAmrTempPath,strProductId);
        return "1";
    }

    /**
     * NO_WRAP keeps the encoded audio on one line inside the pushed message, and decoding must use
     * the same flag.
     */
    private final int VOICE_ENCODEFLAG=Base64.NO_WRAP;

    public void InitSDK_(String strAppKeyID,String strAppKey,String strAmrTempPath,String strProductId)
    {
        mAmrTempPath=strAmrTempPath;
        mProductId=strProductId;
        // Joins the folder and fixed file name, adding a separator only when one is missing. For
        // example, "/sdcard/v" and "/sdcard/v/" both give "/sdcard/v/temp_player_voice.amr".
        if( !mAmrTempPath.endsWith("/") && !mAmrTempPath.endsWith("\\") )
            mAmrTempPath=mAmrTempPath+"/temp_player_voice.amr";
        else
            mAmrTempPath=mAmrTempPath+"temp_player_voice.amr";
        // The manager is created once. Later calls only update the temp path and product id. If
        // creation fails, type 1 is pushed and startRecord_ keeps returning "0".
        if( mBdEventMgr==null )
        {
            mBdEventMgr= EventManagerFactory.create(mAppContext,"asr");
            if( mBdEventMgr!=null )
                mBdEventMgr.registerListener(this);
            else
            {
                Log.i(NmgAudioRecorderLogTarget, "mBdEventMgr==null 初始化失败 ");
                pushMessage("return {type = 1}");
            }
        }
    }


    public static String startRecognize(int flag) {
        return getInstance().startRecord_(flag);
    }
    /**
     * Starts an SDK session and returns "1" as soon as asr.start is sent. Results arrive later
     * through onEvent. The permission request does not block, so the first attempt may run without
     * the grant.
     */
    public String startRecord_(int flag) {

        //请求录音权限，不等待授权结果，异常直接忽略。
        if( Build.VERSION.SDK_INT >=23 ){
            try{
                Log.i("tttttttstartRecord_>>", "2");
                if( ContextCompat.checkSelfPermission(mAppContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ){
                    Log.i("tttttttstartRecord_>>", "3");
                    ActivityCompat.requestPermissions((Activity) mAppContext, new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                }
            }catch (Exception ex )
            {
            }
        }

        // Returns "0" without touching session state when InitSDK_ never ran or failed.
        if ( mBdEventMgr == null) {
            return "0";
        }

        // Clears the buffer so that asr.audio chunks of this session are appended from zero.
        mIsRecording =true;
        mRecordData =null;
        mRecordLen =0;
        mRecordVolumnPer =0;//开始录音时还没有音量数据，所以默认是0
        // "asr.volume" and "accept-audio-data" make the SDK emit the asr.volume and asr.audio
        // events that onEvent turns into mRecordVolumnPer and mRecordData.
        Map<String,Object> paramsMap  = new TreeMap<String, Object>();
        paramsMap.put("sample", mSampleRate); //采样率
        paramsMap.put("asr.volume", true); //属性是否需要返回音量，
        paramsMap.put("accept-audio-data", true); //是否返回音频数据
        paramsMap.put("pid", mProductId);
        paramsMap.put("vad", "dnn");
        String params = new JSONObject(paramsMap).toString();
        mBdEventMgr.send("asr.start", params, null, 0, 0);

        return "1";
    }

    public static String finishVoiceRecognition( ) {
        return getInstance().finishVoiceRecognition_();
    }
    //用户停止说话，等待服务器结果返回包
    public String finishVoiceRecognition_( ) {

        // asr.stop ends input but still lets the SDK deliver asr.partial and asr.finish, unlike
        // stopVoiceRecognition_.
        if( mBdEventMgr==null )  return "0";
        mBdEventMgr.send("asr.stop","", null, 0, 0);
        return "1";
    }

    public static String stopVoiceRecognition( ) {
        return getInstance().stopVoiceRecognition_();
    }

    //用户放弃说话，无需等待结果返回
    public String stopVoiceRecognition_( ) {
        // Cancels only while a session is flagged active. The SDK then answers with asr.cancel,
        // which pushes type 12.
        if( mIsRecording  )
        {
            mIsRecording =false;
            if( mBdEventMgr!=null)
                mBdEventMgr.send("asr.cancel", "",  null, 0, 0);
        }

        return "1";
    }
    public static String enableGetVoiceVolumn ( int iEnable) {
        return getInstance().enableGetVoiceVolumn_(iEnable==1);
    }
    public String enableGetVoiceVolumn_(boolean bEnable) {

        return "1";
    }
    public static String getCurrentDBLevelMeter ( ) {
        return getInstance().getCurrentDBLevelMeter_();
    }
    //获取当前音量
    public String getCurrentDBLevelMeter_( ) {

        // Returns 0 at session start or after a volume payload fails to parse. For example,
        // volume-percent 37 gives "37".
        return String.format("%d",mRecordVolumnPer);
    }
    /**
     * Expects JSON such as {"dataString":"<base64>"}. A missing key makes getString throw and
     * returns "0", as does an empty value.
     */
    public static String playPCM(String paramString) {
        try{

            JSONObject actionjson = new JSONObject(paramString);
            String dataString =actionjson.getString("dataString");
            if(dataString==null||dataString.length()==0)
                return "0";
            else
                return getInstance().playPCM_(dataString);
        }catch ( JSONException e ){
            e.printStackTrace();
            return "0";
        }
    }

    /**
     * Same contract as playPCM, but the Base64 payload must decode to gzip data.
     */
    public static String playPCMCompressed(String paramString) {
        try{
            JSONObject actionjson = new JSONObject(paramString);
            String dataString =actionjson.getString("dataString");
            if(dataString==null||dataString.length()==0)
                return "0";
            else
                return getInstance().playPCMCompressed_(dataString);
        }catch ( JSONException e ){
            e.printStackTrace();
            return "0";
        }
    }

    //播放压缩过的pcm语音数据
    public String playPCMCompressed_(final String pcmStringCom  ) {
        // Decoding and playback run on a new thread, so "1" returns before any sound plays. If
        // decode or unzip fails, audioBytes stays null and playPcmWithByte only logs.
        Thread thread = new Thread() {
            @Override
            public void run() {


                byte[] audioBytes=null;
                try{
                    audioBytes = uncompressPcmData(Base64.decode(pcmStringCom.getBytes("UTF-8"), VOICE_ENCODEFLAG));//解码base64并解压
                }catch ( Exception e  ){
                    e.printStackTrace();
                }

                try{
                    playPcmWithByte(audioBytes);
                }catch ( Exception rr ){
                    rr.printStackTrace();
                }
            }
        };
        thread.start();
        return "1";
    }

    //播放pcm语音语音数据
    public String playPCM_(final String pcmStringCom  ) {
        Thread thread = new Thread() {
            @Override
            public void run() {


                byte[] audioBytes=null;
                try{
                    audioBytes = Base64.decode(pcmStringCom.getBytes("UTF-8"), VOICE_ENCODEFLAG);//解码base64
                }catch ( Exception e  ){
                    e.printStackTrace();
                }

                try{
                    playPcmWithByte(audioBytes);
                }catch ( Exception rr ){
                    rr.printStackTrace();
                }
            }
        };
        thread.start();
        return "1";
    }

    public static String stopPlayPcm() {
        return getInstance().stopPlayPcm_();
    }

    /**
     * Also called by playPcmWithByte before each new track, so only one PCM track exists at a
     * time.
     */
    public String stopPlayPcm_( ) {

        if( mAudioTrack != null )
        {
            mAudioTrack.stop();//停止播放
            mAudioTrack.release();//释放底层资源。
            mAudioTrack = null;
        }
        return "1";
    }



    /**
     * Plays 16-bit little-endian mono PCM at mSampleRate. Data captured at another rate would play
     * at the wrong speed and pitch.
     */
    private void playPcmWithByte(byte[] audioBytes )
    {
        //播放流程：
        //1 使用录音时的采样率：this.mSampleRate
        //2 将pcm字节数据转换成16位样本后写入AudioTrack
        int mySampleRate=this.mSampleRate;//播放时必须和录音的采样率一致
        if( audioBytes==null||audioBytes.length==0 )
        {
            Log.e("NmgAudioRecorder====>>", "srtbyte = null" );
            return;
        }
        int streamType = AudioManager.STREAM_MUSIC;
        int channelConfig =AudioFormat.CHANNEL_OUT_MONO; //单声道
        int audioFormat = AudioFormat.ENCODING_PCM_16BIT; //16位
        int mode = AudioTrack.MODE_STREAM;

        // The minimum buffer is enough in MODE_STREAM, because samples are pushed with write
        // rather than loaded up front.
        int bufferSize = AudioTrack.getMinBufferSize(mySampleRate, channelConfig, audioFormat);
        // The track of an earlier playback is stopped and released before it is replaced.
        stopPlayPcm_();
        mAudioTrack = new AudioTrack(streamType, mySampleRate, channelConfig, audioFormat, bufferSize, mode);

        if( mAudioTrack != null )
        {
            mAudioTrack.play();//开始播放
            // An odd trailing byte is dropped. For example, 7 bytes yield 3 samples, and bytes
            // 0x34,0x12 become the sample 0x1234.
            short[] audioData = new short[audioBytes.length/2 ];
            ByteBuffer.wrap(audioBytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(audioData);//关键步骤，转换编码
            // In MODE_STREAM this write blocks until every sample is queued, which is why callers
            // run it on a worker thread.
            mAudioTrack.write(audioData, 0, audioData.length); //提交数据，开始播放。

        }

    }
    /* 解压数据*/
    public  byte[]   uncompressPcmData(byte[] byteSrc) throws Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(byteSrc);
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        GZIPInputStream ginzip = new GZIPInputStream(bin);
        byte[] buffer =new byte[4096] ;
        int offset = -1;
        while((offset = ginzip.read(buffer, 0, buffer.length)) != -1){
            baout.write(buffer, 0, offset);
        }
        ginzip.close();
        byte[] byteDest = baout.toByteArray();
        baout.close();

        return byteDest;
    }

    public static String playAmr(String pcmString,int no) {
        return getInstance().playAmr_(pcmString,no);
    }

    //播放base64编码的amr语音数据，先写入临时文件再播放。
    public String playAmr_(final String pcmString,int no) {

        stopPlayAmr_();

        Thread thread = new Thread() {
            @Override
            public void run() {


                byte[] audioBytes=null;
                try{
                    audioBytes = Base64.decode(pcmString.getBytes("UTF-8"), VOICE_ENCODEFLAG);//解码base64
                }catch ( Exception e  ){
                    e.printStackTrace();
                }

                try{
                    // Every call writes to the same temp file. A failed Base64 decode leaves
                    // audioBytes null, the write throws, and nothing is played.
                    FileOutputStream fos = new FileOutputStream(mAmrTempPath);
                    try {
                        fos.write( audioBytes, 0,audioBytes.length);
                        fos.flush();
                    } finally {
                        fos.close();
                    }

                    // Stored in the field so stopPlayAmr_ and the completion listener can stop and
                    // release it.
                    MediaPlayer  thisMediaPlayer = new MediaPlayer();
                    mMediaPlayer =thisMediaPlayer;
                    mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {//播放完成之后调用的回调函数。
                            stopPlayAmr_();
                        }
                    });

                    mMediaPlayer.setDataSource(mAmrTempPath); //重要设置。
                    mMediaPlayer.setAudioStreamType(AudioManager. STREAM_MUSIC);
                    // prepare is synchronous, which is acceptable here only because this code runs
                    // off the caller's thread.
                    mMediaPlayer.prepare();
                    mMediaPlayer.start();
                }catch ( Exception rr )
                {
                    rr.printStackTrace();
                    // A player that failed to set up is released now, not at the next call.
                    if( mMediaPlayer!=null )
                    {
                        mMediaPlayer.release();
                        mMediaPlayer = null;
                    }
                }
            }
        };
        thread.start();

        return "1";
    }

    public static String stopPlayAmr( )
    {
        return getInstance().stopPlayAmr_();
    }
    /**
     * stop can throw when the player was never prepared. The catch then drops the reference so the
     * next call starts clean.
     */
    public String stopPlayAmr_()
    {
        try{
            if( mMediaPlayer!=null)
            {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }}catch ( Exception err )
        {
            mMediaPlayer = null;
            err.printStackTrace();
        }
        return "1";
    }
    /**
     * Compares the lengths first, then the bytes in order, logging the index of the first
     * mismatch.
     */
    public boolean isByteArrayEqual(byte[] b1, byte[] b2)
    {
        if ( b1.length != b2.length)
        {
            Log.d("isByteArrayEqual", "length not equal");
            return false;
        }

        for (int i = 0;i < b2.length; ++i)
        {
            if (b1[i] != b2[i])
            {
                Log.d("isByteArrayEqual", String.format("not equal at index:%d", i));
                return false;
            }
        }
        Log.d("isByteArrayEqual", "equal!!!!");
        return true;
    }

    /**
     * Dispatches on the SDK event name. Events not listed fall through with no action.
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        if (name.equals("asr.loaded") || name.equals("asr.unloaded") || name.equals("asr.ready")) {  // 引擎加载/就绪，无需处理
        } else if (name.equals("asr.begin")) { // 检测到用户的已经开始说话
            mIsRecording =true;
            Calendar cal = Calendar.getInstance();
            long ctime = cal.getTimeInMillis();
            mRecordStartTime=ctime;
            pushMessage("return {type = 2}");

        }else if( name.equals("asr.audio"))   // 音频数据回传，需要记录
        {
            // Each chunk is copied into a new array sized old length plus chunk. For example, 3200
            // stored bytes and a 640-byte chunk give a 3840-byte array, filled from data[offset]
            // onward.
            int nBeginPos=mRecordLen;
            byte[] tempData=new byte[nBeginPos+length];
            if( mRecordData!=null){
                System.arraycopy(mRecordData, 0, tempData, 0, nBeginPos);
            }
            //将新的音频数据追加到已有录音数据之后
            System.arraycopy(data, offset, tempData, mRecordLen, length);
            mRecordData =tempData;
            mRecordLen=tempData.length;

        }else if( name.equals("asr.volume") )   // 录音的音量数据
        {
            // Reset first so a malformed payload reads as 0 rather than the previous value.
            mRecordVolumnPer=0;
            try
            {
                JSONObject jSon=new JSONObject(params);
                mRecordVolumnPer=jSon.optInt("volume-percent");

            } catch ( JSONException ex )
            {
                ex.printStackTrace();
            }

        }else if (name.equals("asr.cancel") ) { // 取消识别
            pushMessage("return {type = 12}");
        } else if( name.equals("asr.partial"))  // 识别结果
        {
            try
            {
                JSONObject jSon=new JSONObject(params);

                // Only final results are reported, and only the first candidate in
                // results_recognition is used; intermediate results are ignored.
                if( jSon.optString("result_type" ).equals( "final_result") )
                {
                    JSONArray arrayResult=jSon.optJSONArray("results_recognition");
                    if( arrayResult!=null && arrayResult.length()>0 )
                    {
                        String result= String.format("return {type = 6, param = {result = [[%s]]}}",arrayResult.getString(0));
                        pushMessage(result);
                    }

                }

            } catch ( JSONException ex )
            {
                ex.printStackTrace();
                // Unparseable result JSON is reported as type 5.
                pushMessage("return {type = 5}");
            }

        } else if (name.equals("asr.finish")) {   // 语音识别完成
            int nError=0;
            int   nSubError=0;
            String  pError="";
            try
            {
                JSONObject jSon=new JSONObject(params);

                // optInt yields 0 for a missing key. A payload without "error", or one that fails
                // to parse, therefore counts as success and goes to conversion.
                nError =jSon.optInt("error");
                if( nError >0 )
                {
                    nSubError=jSon.optInt("sub_error");
                    pError=jSon.optString("desc");
                }

            } catch ( JSONException ex )
            {
                ex.printStackTrace();
            }

            if (nError==0  ) {
                MediaRecorder recorder = new MediaRecorder();
                // The uplink source needs the system's capture permission; without it the
                // recorder throws, and the conversion below goes ahead either way.
                try {
                    recorder.setAudioSamplingRate(mSampleRate);
                    recorder.setAudioSource(MediaRecorder.AudioSource.VOICE_UPLINK);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                recorder.release();
                // Converts the PCM gathered from asr.audio on a worker thread and pushes type 4 or
                // type 9.
                StartToTrancePCM();

            } else {
                onError(nError,nSubError,pError);
            }
        } else if( name.equals("asr.long-speech.finish") || name.equals("asr.exit"))  // 长语音识别结束或引擎退出，无需处理
        {
        }


    }



    //开始转音频格式,并且返回base64编码后的二进制数据。
    public boolean StartToTrancePCM()
    {
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] audioBytes= null;
                try {
                    audioBytes=Pcm2Amr.pcm2Amr(mRecordData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                byte[] baseByte=null;
                if(audioBytes!=null) {
                    baseByte = Base64.encode(audioBytes, VOICE_ENCODEFLAG);
                }


                // A null result from Pcm2Amr, or an exception in it, leaves baseByte null and
                // leads to type 9.
                if( baseByte!=null)
                {
                    try
                    {
                        String pcmstring =  new String(baseByte, "UTF-8"); //编码

                        Calendar cal2 = Calendar.getInstance();
                        long ctime = cal2.getTimeInMillis();
                        double voiceTimeSec=( (double)(ctime- mRecordStartTime))/1000.0f;//这里计算出时间。

                        pushMessage(String.format("return {type = 4, param = {data = [[%s]], timeSec = %.02f}}",pcmstring,voiceTimeSec));

                    }catch ( UnsupportedEncodingException e)
                    {
                        pushMessage("return {type = 9}");
                        mIsRecording =false;
                        e.printStackTrace();
                    }

                }else
                {
                    pushMessage("return {type = 9}");
                    Log.e("NmgAudioRecorder", "数据为nil!!!");
                    mIsRecording =false;
                }
            }
        }).start();
        return true;
    }
    /* 压缩数据*/
    public  byte[]  compressPcmByte(byte[] byteSrc) throws Exception {
        ByteArrayInputStream bin = new ByteArrayInputStream(byteSrc);
        ByteArrayOutputStream baout = new ByteArrayOutputStream();
        GZIPOutputStream gout = new GZIPOutputStream(baout);

        byte[] buffer = new byte[4096];
        int offset = -1;
        while((offset = bin.read(buffer, 0, buffer.length)) != -1){
            gout.write(buffer, 0, offset);
        }
        gout.finish();
        gout.close();
        byte[] byteDest = baout.toByteArray();
        baout.close();

        return byteDest;
    }
    /**
     * 通用的错误处理方法
     * @param error 错误类型
     * @param subError 详细错误类型
     * @param descError 错误说明
     */
    public void onError(int error,int subError,String descError){
        mIsRecording =false;
        switch (error){
            case 1://ERROR_NETWORK
                Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT网络异常");
                pushMessage("return {type = 11}");
                break;
            case 2://ERROR_CLIENT
                Log.d(NmgAudioRecorderLogTarget, "ERROR_CLIENT网络异常");
                pushMessage("return {type = 11}");
                break;
            case 3://ERROR_SPEECH_INPUT
                if( 3102==subError  )//ERROR_SUB_SPEECH_INPUT_BE_EMPTY
                {
                    pushMessage("return {type = 7}");
                }else if( subError==3101 )//ERROR_SUB_SPEECH_INPUT_NO_VOICE
                {
                    pushMessage("return {type = 9}");
                }
                else
                {
                    pushMessage("return {type = 13}");

                }
                break;

            case 7://ERROR_SPEECH_RECOGNITION
                if ( subError==7001) {
                    pushMessage("return {type = 5}");
                }

                break;
            default:

                pushMessage(String.format("return {type = 10, param = {errorType=%d, errCode=%d, msg=[[%s]]}}",error,subError,descError));
                break;
        }
    }


    /**
     * True only when every byte in the first readsize bytes, capped at the array length, is
     * exactly zero. Quiet but non-zero noise counts as sound.
     */
    public static boolean getIsSilence(byte[] buf,  int readsize) {
        int dwcount=readsize;
        if(dwcount>buf.length)
            dwcount=buf.length;
        for (int i = 0; i <dwcount; i++) {
            if (buf[i] != 0) {
                return false;
            }
        }

        return true;
    }
    public static String startOnlyRecord(String paramString) {
        return getInstance().startOnlyRecord_(paramString);
    }
    //开始录音+自动人声检测。
    public String startOnlyRecord_( final String paramString ) {
        ElvivoUtil.print("开始录音 startOnlyRecord" + paramString);
        int  maxRecognizeTime=120;//用户最多讲话时间 单位秒
        int  minRecognizeTime=1;//用户最短讲话时间 单位秒
        float  minVolumeDb=30;//默认是30，必须要变成float.
        int sampleRateInHz=mSampleRate;//默认使用当前采样率
        //下面开始处理传过来的函数参数。
        String idString="";
        try
        {
            JSONObject actionjson = new JSONObject(paramString);

            // Reads a payload such as {"maxRecognizeTime":10,"minVolumeDb":40,"id":"a"}. If the
            // text is not JSON, the defaults set above remain.
            maxRecognizeTime =ElvivoUtil.getJsonIntValue(actionjson,"maxRecognizeTime",120);//最多讲话时间
            minRecognizeTime =ElvivoUtil.getJsonIntValue(actionjson,"minRecognizeTime",1);//最短讲话时间
            minVolumeDb =ElvivoUtil.getJsonIntValue(actionjson,"minVolumeDb",30);//最小音量分贝
            sampleRateInHz= ElvivoUtil.getJsonIntValue(actionjson,"sampleRateInHz",mSampleRate);//获取采样率
            idString= ElvivoUtil.getJsonStringValue(actionjson, "id", "");
        }catch ( Exception e )
        {
            e.printStackTrace();
        }
        // Copied into finals so the worker thread sees fixed values even if a later call changes
        // things.
        final int finalSampleRateInHz = sampleRateInHz;
        final int finalMaxRecognizeTime = maxRecognizeTime;
        final float finalMinVolumeDb = minVolumeDb;
        final int finalMinRecognizeTime = minRecognizeTime;
        final String finalIdString = idString;
        //下面是开始开启识别录音+人声检测。
        Runnable recordTask =new Runnable() {
            @Override
            public void run() {
                // 输入参数
                int audioSource = MediaRecorder.AudioSource.MIC; // 音频输入源
                int channelConfig = AudioFormat.CHANNEL_IN_MONO; // 设置音频的录制的声道CHANNEL_IN_STEREO为双声道，CHANNEL_IN_MONO为单声道
                int audioFormat = AudioFormat.ENCODING_PCM_16BIT; // 音频数据格式:PCM 16位每个样本。保证设备支持。PCM 8位每个样本。不一定能得到设备支持。
                int bufferSizeInBytes = AudioRecord.getMinBufferSize(
                        finalSampleRateInHz,
                        channelConfig,
                        audioFormat
                );
                AudioRecord audioRecord = new AudioRecord(
                        audioSource,
                        finalSampleRateInHz,
                        channelConfig,
                        audioFormat,
                        bufferSizeInBytes);//其中bufferSizeInBytes是上面得到的最小缓冲区大小

                // 检查录音设备是否初始化成功
                if(audioRecord.getState()!= AudioRecord.STATE_INITIALIZED){
                    ElvivoUtil.print("AudioRecord 初始化失败");
                    audioRecord.release();
                    pushMessage(String.format("return {type = 1000 ,id = [[%s]] }", finalIdString));//这里发送语音设备初始化失败
                    //清空数据
                    mRecordData=null;
                    mRecordLen=0;
                    mIsRecording =false;
                    return;
                }
                byte[] audiodata = new byte[bufferSizeInBytes];
                audioRecord.startRecording(); // 启动录音；声音采集开始。
                //控制录音循环，stopOnlyRecord接口可终止录音。
                mIsRecording =true;
                boolean bStatStartVoice=false;//是否已经检测到声音并开始记录。
                double maxVolumn=0.0f;
                // Runs until stopOnlyRecord_ or onError clears the flag, or until the time limit
                // breaks out.
                while (mIsRecording )                          // 录音中。。。。

                {
                    int readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes); // 从音频硬件(AudioRecord)读取数据，到采样字节（audiodata）中.
                    if(  readsize >0) {//判断是否有录音数据
                        // Capture starts at the first buffer holding any non-zero byte. Earlier
                        // buffers are discarded, and the start time is taken here, so durations
                        // exclude the wait before voice.
                        if(bStatStartVoice==false&&getIsSilence(audiodata,  readsize)==false)//检测到非静音数据。
                        {
                            mRecordData =null;
                            mRecordLen =0;
                            mCurVoiceDB =0.0f;
                            Calendar cal = Calendar.getInstance();
                            mRecordStartTime=cal.getTimeInMillis();

                            //发一个起始录音的信息。
                            ElvivoUtil.print("AudioRecord 开始录音");
                            pushMessage(String.format("return {type = 1001 ,id = [[%s]]}", finalIdString));
                            bStatStartVoice=true;
                            maxVolumn=0.0f;
                        }
                        if(bStatStartVoice==false)//尚未检测到声音，继续等待。
                            continue;

                        //执行到了这里就开始分贝检测啦。
                        byte[] tempData=new byte[mRecordLen+readsize];
                        if( mRecordData !=null){
                            for(int i=0;i<mRecordLen;++i)
                                tempData[i]= mRecordData[i];
                        }
                        long tempSum=0;
                        // Two bytes per 16-bit sample, so 1280 bytes give 640 samples.
                        int samples=readsize/2;
                        for(int i=0;i<readsize;++i){
                            tempData[mRecordLen+i]=  audiodata[i];
                            // Energy is summed over the little-endian 16-bit samples, one per
                            // byte pair.
                            if( (i&1)==1 ) {
                                int sample = (short) ((audiodata[i-1] & 0xff) | (audiodata[i] << 8));
                                tempSum += (long) sample * sample;//音量大小
                            }
                        }
                        // Mean square of the samples. The derived volume is only logged. For
                        // example, samples of ±1000 give a mean of 1,000,000, so volume = 100 >> 1
                        // = 50.
                        float mean = tempSum/(float)samples;
                        //获取音量
                        int volume = Math.abs((int) (mean / 10000.0)) >> 1;//音量值再减半。
                        // dB is 10·log10 of the mean square. For the same ±1000 buffer this is
                        // 60.0, and full-scale samples give about 90.3.
                        double volumndb=10.0*Math.log10((double)tempSum/(double)samples);
                        ElvivoUtil.print("AudioRecord  音量变化"+String.format("音量:%d, %d, %f",(int) mean, volume,volumndb));
                        mCurVoiceDB =volumndb;
                        mRecordData =tempData;
                        mRecordLen =mRecordLen+readsize;


                        //记录最大音量。
                        if( volumndb> maxVolumn )
                            maxVolumn=volumndb;


                        //判断录音时间是否超时。
                        Calendar cal = Calendar.getInstance();
                        long ctime = cal.getTimeInMillis();
                        double voiceTimeSec= ((double) (ctime- mRecordStartTime))/1000.0;
                        //检测时间是否已经超过极限时间！
                        if(voiceTimeSec>= finalMaxRecognizeTime)//超过极限时间了
                        {
                            ElvivoUtil.print("AudioRecord "+String.format("超时停止 totalTime:%f", voiceTimeSec));
                            break;
                        }
                    }
                }

                audioRecord.stop();
                audioRecord.release();

                //这个是判断说话声音是否太小。
                if(maxVolumn< finalMinVolumeDb)//最大音量低于用户指定的最小值。
                {
                    ElvivoUtil.print("AudioRecord "+String.format("说话音量太小 mRecordMaxVolumeDb:%f minVolumeDb:%f",maxVolumn, finalMinVolumeDb));
                    pushMessage(String.format("return {type = 1005 ,  id = [[%s]]} ", finalIdString ));//这里发送音量太小

                    mRecordData =null;
                    mRecordLen =0;
                    mIsRecording =false;
                    mCurVoiceDB =0.0f;
                    return;
                }
                //判断录音时间是否太短。
                Calendar cal = Calendar.getInstance();
                long ctime = cal.getTimeInMillis();
                double voiceTimeSec=( (double)(ctime- mRecordStartTime))/1000.0d;//这里计算出时间。
                // Measured from the first voiced buffer to now. With the default minimum of 1, a
                // 0.8-second utterance gives type 1006.
                if(voiceTimeSec < finalMinRecognizeTime)//录音时间太短。
                {
                    ElvivoUtil.print("AudioRecord "+String.format("说话时间太短 recordTime:%f minRecognizeTime:%d",voiceTimeSec, finalMinRecognizeTime));
                    pushMessage(String.format("return {type = 1006 , id = [[%s]]} ", finalIdString));//这里发送录音时间太短

                    mRecordData =null;
                    mRecordLen =0;
                    mIsRecording =false;
                    mCurVoiceDB =0.0f;
                    return;
                }

                //成功录到一句话。
                //现在接下来要将语音数据转换成amr格式。
                try
                {
                    // When Pcm2Amr returns null, baseByte stays null and building the String
                    // throws, so type 1004 is pushed instead of a result.
                    byte[] audioBytes= Pcm2Amr.pcm2Amr(mRecordData);
                    byte[] baseByte=null;
                    if(audioBytes!=null) {
                        baseByte = Base64.encode(audioBytes, VOICE_ENCODEFLAG);
                    }
                    String pcmstring =  new String(baseByte, "UTF-8"); //编码
                    ElvivoUtil.print("AudioRecord "+String.format("录音结束 recordTime:%f pcmString:%s", voiceTimeSec,pcmstring));

                    pushMessage(String.format("return {type = 1002 , param = { data =[[%s]],timeSec=%.02f } , id = [[%s]]}", pcmstring, voiceTimeSec,finalIdString));//这里发送录音结果

                }catch ( Exception e ){
                    e.printStackTrace();
                    ElvivoUtil.print("AudioRecord "+"底层异常报错了");
                    pushMessage(String.format("return {type = 1004 ,  id = [[%s]]} ", finalIdString ));//这里发送转码异常
                }
                //清空数据
                mRecordData =null;
                mRecordLen =0;
                mIsRecording =false;
                mCurVoiceDB =0.0f;

            }
        };
        Thread thread = new Thread(recordTask);
        thread.start();

        return "1";
    }


    public static String stopOnlyRecord(String paramString) {
        return getInstance().stopOnlyRecord_(paramString);
    }

    /**
     * Only clears the flag. The loop exits after its current read returns, and the result arrives
     * later as a pushed message.
     */
    public String stopOnlyRecord_(String paramString) {
        ElvivoUtil.print(" 停止录音 stopOnlyRecord_ ");
        mIsRecording = false;
        return "1";
    }



    public static String getVoicePower() {
        return getInstance().getVoicePower_();
    }

    /**
     * Reports the last buffer's dB, for example "0.0" before voice starts or after a session ends.
     */
    public String getVoicePower_() {

        return String.valueOf(mCurVoiceDB);
    }
}
