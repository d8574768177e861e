/*
 * Bridges Lua scripts running in Cocos2d-x to Android services through one lazily created
 * singleton. Each static method is the entry point Lua calls, and it forwards to an instance
 * method that reads the activity stored by init. Plain answers go back as strings or ints.
 * Asynchronous answers are Lua chunks posted by function id to the GL thread through
 * Cocos2dxLuaJavaBridge, while view and activity work is posted to the UI thread. Shared mutable
 * state includes the registered callback ids, the cutscene player and its views, the
 * local-notification list and the media-picker counters, so init must come first and Clean drops
 * the activity and the singleton.
 */
package com.elvivo.core;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemProperties;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.TextView;

import com.lahm.library.EmulatorCheckCallback;
import com.lahm.library.EmulatorCheckUtil;
import com.prironor.photopicker.PhotoPickerActivity;
import com.prironor.photopicker.utils.OtherUtils;
import com.elvivo.yzg.mediamgrlibs.FFmpegUtil;
import com.elvivo.yzg.mediamgrlibs.ICompressVideoCallback;
import com.elvivo.yzg.mediamgrlibs.IPlayMediaComPlete;
import com.elvivo.yzg.mediamgrlibs.VideoReviewMgr;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * Most public static methods are called from Lua by name and signature, so renaming one or
 * changing its parameter or return types breaks the Lua side without any compile error here.
 */
public class SYNative {
	
	/**
	 * Because this is false, every printDebug call in the class is a no-op; turning it on logs
	 * under TAG_DEBUG.
	 */
	public static final boolean OPEN_DEBUG = false;
	public static String TAG = "SYNative";
	/**
	 * Request codes passed to startActivityForResult by the pickers; onActivityResult only acts
	 * when the incoming code equals one of these and the result is OK or CANCELED.
	 */
	public static int PICKUPMEDIA_IMG = 100010;
	public static int PICKUPMEDIA_VIDEO = 100020;
	public static int PLAYM_VIDEO = 100030;//播放视频标记
	public static final String TAG_DEBUG = "from SYNative>>";
	/**
	 * Created on the first getInstance call and nulled by Clean, after which the next getInstance
	 * builds a fresh object with no activity.
	 */
	private static SYNative s_Instance;
	/**
	 * Set only by init; nearly every instance method dereferences it without a null check, so init
	 * must run before any Lua call reaches this class.
	 */
	private Cocos2dxActivity mContext = null;
	private int mMemoryWarningFuncId = 0;//内存告警函数id
	private int m_keyboardstateFunId = 0;//软键盘状态回调函数的id
	/**
	 * Millisecond position recorded by pauseMedia, with -1 meaning no pause is pending; the
	 * prepared listener seeks to it once and then resets it.
	 */
	public static int pausePoint = -1;// mv暂停时用
	/**
	 * Becomes true when the cutscene player is prepared and false on every teardown path; while
	 * true, playMovie_ ignores new requests.
	 */
	private boolean isplaying = false;//cg 是否播放中
	private boolean cancount = true;
	private TextView m_tvstop;// 黑屏暂停
	private View MovieLayout;// 视频播放层
	private String mvPath;// CG播放路径
	private SurfaceView m_sv;// cg 播放重要组件
	private MediaPlayer m_mp;
	/**
	 * Lua function id invoked once through mvCallback when the cutscene ends, is skipped or fails;
	 * it is released after the call.
	 */
	private int mvCompleteCallBack = 0;// cg 播完播放回调 0表示不设置回调
	private int mvCanJump = 1;// cg 是否允许跳过 1允许 0 不允许
	/**
	 * A value of -1 means no Lua listener; the pick callbacks post only when the id is positive,
	 * and the id is not released, so one registration serves every later pick.
	 */
	private int m_pickPicturesFuncId = -1;//选图回调id
	private int m_pickVideoFuncId = -1;//选视频回调id
	private SensorManager mSensorManager;
	private boolean isEnableSensorManager = false;
	private Display mDefDisplay = null;
	/**
	 * Last display rotation seen by the sensor listener, used to call onDeviceOrantationChanged
	 * only when the rotation actually changes.
	 */
	private int mDeviceRotation = 0;

	/*隐藏跳过按钮的消息标记*/
	public static final int BUTTONTIMEUP = 10000;

	/* 缓存一般类型图片扩展名 */
	public static HashMap<String, String> NORMAL_IMG_TYPE = new HashMap<String, String>() {
		{
			put("FFD8FFE0", "jpg");
			put("89504E47", "png");
		}
	};
	
	private String locationProvider;
	private LocationManager locationManager;
	
	/**
	 * Not synchronized; the first caller creates the instance, and every static entry point goes
	 * through here.
	 */
	public static SYNative getInstance() {
		if( s_Instance == null ) {
		    s_Instance = new SYNative();
		}
		return s_Instance;
	}

	/**
	 * Besides storing the activity, starts the emulator probe, whose result lands in static fields
	 * read by getIsEmulator and getEmulatorInfo.
	 */
	public void init(Cocos2dxActivity context){
		mContext = context;
		StartCheckEmulator(context);
	}
	
	public Cocos2dxActivity getContext() {
		return mContext;
	}

	/**
	 * Nulling the notification list makes updateNotification a no-op, and nulling the singleton
	 * means later Lua calls get a new instance that needs init again.
	 */
	public void Clean() {
		mLocalPushDatas = null;
		mContext = null;
		s_Instance = null;
	}

	/**
	 * The Lua VM runs on the GL thread, so the call is posted there instead of running on the
	 * caller's thread; the function id stays registered and may be invoked again.
	 */
	public void callbackLuaFunc(final int funcId,final String strParam){
		mContext.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, strParam);
			}			
		});
	}
	
	/**
	 * One-shot variant: the Lua function is released right after it runs, so the same id must not
	 * be used again.
	 */
	public void callbackLuaFuncNRelease(final int funcId,final String strParam){
		mContext.runOnGLThread(new Runnable(){
			@Override
			public void run(){
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, strParam);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
			}			
		});
	}

	// 获得手机总内存大小，单位字节
    public long getTotalMemory()
    {
        long total_memory = 0;
        try
        {
            // Parses the first line of /proc/meminfo by keeping every digit character in order,
            // then converts kB to bytes; for example "MemTotal: 3842160 kB" gives 3842160 × 1024 =
            // 3934371840. An IOException leaves the result at 0.
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String firstLine = reader.readLine();
            char[] chars = firstLine.toCharArray();
            String digits = "";
            for (int i = 0; i < chars.length; i++)
            {
                if (chars[i] >= 48 && chars[i] <= 57)
                {
                    digits += chars[i];   
                }
            }            
            total_memory = Long.parseLong(digits) * 1024L;
            reader.close();
          
        }
        catch (IOException e)
        {
        }
        return total_memory;
    }
	
	public void setMemoryWarningFuncId(int funcId) {
		this.mMemoryWarningFuncId = funcId;
	}
	
	public void ReceiveMemoryWarning() {
		// An id of 0 means no listener; the function is not released, so it fires on every warning
		// after startListenMemoryWarning.
		if (mMemoryWarningFuncId == 0)
			return;
		callbackLuaFunc(mMemoryWarningFuncId,"");
	}
	
	/**
	 * 开始监听内存告警
	 * @param funcId,回调函数id
	 * @return "1"
	 */
	public static String startListenMemoryWarning(int funcId) {
		getInstance().setMemoryWarningFuncId(funcId);
		return "1";
	}

	/*从lua获取内存信息  返回格式为(总内存,可用内存，使用内存)%.2f，单位M*/
	public static String getMemoryInfo() {	 
		// Total memory comes from /proc/meminfo and available memory from ActivityManager, both
		// converted from bytes to MB; the third field is fixed at 0, so 4294967296 bytes total and
		// 1611137024 available give "4096.00,1536.50,0.00".
		ActivityManager activityManager = (ActivityManager) getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		activityManager.getMemoryClass();
		long availableMegs = mi.availMem;
		long totalMemory = getInstance().getTotalMemory();
		return String.format("%.2f,%.2f,%.2f",totalMemory / 1024.0 / 1024.0, availableMegs / 1024.0 / 1024.0,0.0);
	} 

	public static String getFullMemoryInfo(){
		ActivityManager activityManager = (ActivityManager) getInstance().getContext().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(mi);
		activityManager.getMemoryClass();		
		// Unlike getMemoryInfo, the third field here is this process's total PSS, which
		// Debug.MemoryInfo reports in kB; 204800 kB becomes 200.00 MB.
		Debug.MemoryInfo dmi = new Debug.MemoryInfo();
		Debug.getMemoryInfo(dmi);
		int totalPss = dmi.getTotalPss();
		long availableMegs = mi.availMem;
		long totalMemory = getInstance().getTotalMemory();
		return String.format("%.2f,%.2f,%.2f",totalMemory / 1024.0 / 1024.0, availableMegs / 1024.0 / 1024.0,totalPss / 1024.0);
	}




	/*获取机型名称*/
	public static String getDeviceName(){
			// Returns the model string exactly as the build reports it, with no formatting.
			return android.os.Build.MODEL;
	}
	
	/*获取设备版本号
	 系统版本号    名称
		15  	icecream sandwich
		16  	jelly bean
		18  	jelly bean	
	*/
	public static int getDeviceVer(){
			return android.os.Build.VERSION.SDK_INT;
	}





	
	/*初始化推送提醒  没有用，保留接口*/
	public static String createSettingNotification(String param){
		// Returns "OK" whatever param holds; the instance method only checks and splits the
		// string.
		getInstance().createSettingNotification_(param);
		return "OK";
	}
	
	public void createSettingNotification_(String param){
		/*设置推送类型*/
		if (param!= null && !"".equals(param.trim())){
			param.split(",");
		}
	}




	/*创建本地推送 */
	private List<LocalPushData> mLocalPushDatas = new ArrayList<LocalPushData>();
	
	/**
	 * Lua entry point for a batch of notifications in the "###" / ":::" format parsed by the
	 * instance method.
	 */
	public static void createLocalNotificationInCollection(String param){
		getInstance().createLocalNotificationInCollection_(param);
	}
	
	public void createLocalNotificationInCollection_(String param){
		// A literal "nil" is treated like an empty string, because Lua may pass its nil rendered
		// as text.
		if (param  == null || "".equals(param.trim()) || "nil".equals(param.trim()) ) 
			return ;
		/* 格式: 标题:::内容:::参数:::时间戳 ，多条之间用 ### 分隔 */
		mLocalPushDatas = new ArrayList<LocalPushData>();
		
		String[] group = param.split("###");
		if ( group != null && group.length > 0 ){
			for (int i=0 ;i < group.length ; ++i ){
				String single = group[i];
				if (single  == null || "".equals(single.trim())){
					continue;
				}
				String[] components = single.split(":::") ;
				// Entries without exactly four parts are skipped silently; for example
				// "A:::hi:::3:::1200###B:::yo:::0:::0" adds A and skips B, because B's time is not
				// positive.
				if( components !=null && components.length == 4){
					String title = components[0];
					String msg = components[1];
					int actionParam = (int)paserTime(components[2],0) ;
					long pushDate = paserTime(components[3],0) ;
					if (pushDate > 0){		
						// The current epoch second is only used in the debug log; the push time is
						// passed on unchanged.
						long sec = System.currentTimeMillis() / 1000;						
						printDebug(" Android ===== >> msg p2  " + i + title +"--" + actionParam+ "   " + pushDate + "  "+ sec+"  "+(pushDate - sec) ) ;
						createLocalNotification_(title, msg, actionParam, pushDate);
					}
				}	
			}
		}	
	}
	
	/**
	 * Parses with Integer.valueOf after trimming, so " 42 " gives 42, while "abc" or a value
	 * beyond int range such as "2147483648" prints a stack trace and returns defaultValue.
	 */
	public static long paserTime(String str,long defaultValue){
		printDebug("  paserTime ==== " + str); 
		if (str == null)
			return defaultValue ;
		str = str.trim();
		
		long result = defaultValue ;
		
		try{
			  result  = Integer.valueOf(str) ;
			  printDebug("  paserTime ==== " + result); 
		}catch (Exception e) {
			   e.printStackTrace();  
		}
		return result ;	
	}
	
	public static String createLocalNotification(String name,String content,int param,float pushTime){	
		// The float push time is widened to double on the way in, and the method reports "1"
		// whatever happens.
		getInstance().createLocalNotification_(name, content, param, pushTime);
		return "1";
	}
	
	public void createLocalNotification_(String name,String content,int param,double pushTime){	
		LocalPushData data = new LocalPushData(name, content, param, pushTime) ;
		int index = -1 ;
		/*查询是否之前已经存申请过通知*/
		for (int i =0 ; i < mLocalPushDatas.size(); ++i){
			LocalPushData data_exited = mLocalPushDatas.get(i) ;
			printDebug(String.format("data_name=%s, name=%s  time = %s",data_exited.mNameString,name,String.valueOf(data.mPushTime)));
			if (name.equals(data_exited.mNameString)){
				index = i ;
				break ;			
			}
		}
		
		if ( index == -1 ){
			mLocalPushDatas.add(data);
		}else{
			mLocalPushDatas.set(index,data);
		}
		// Every add or replace resends the whole list to the service rather than only the changed
		// entry.
		updateNotification();
	}

	
	/*取消本地推送*/
	public static String deleteLocalNotification(String name){
		getInstance().deleteLocalNotification_(name);
		return "1";
	}
	
	public void deleteLocalNotification_(String name){
		// TextUtils.equals tolerates a null name; only the first match is removed, and the service
		// is refreshed even when nothing matched.
		for (int i= 0; i < mLocalPushDatas.size(); ++i) {
			LocalPushData wrapper = mLocalPushDatas.get(i);
			if (TextUtils.equals(wrapper.mNameString, name)) {
				mLocalPushDatas.remove(i);
				break;
			}
		}
		updateNotification();
	}
	
	public void updateNotification(){
		// Skipped after Clean; otherwise the service receives "size" plus extras "data0" to
		// "dataN-1", so an empty list sends size 0.
		if( mContext!= null && mLocalPushDatas!= null ){
			Intent intent = new Intent();
			intent.putExtra("size", mLocalPushDatas.size());
			for (int i = 0; i < mLocalPushDatas.size(); ++i) {
				intent.putExtra(String.format("data%d", i), mLocalPushDatas.get(i));
			}
			intent.setClass(mContext, LocalPushService.class);
			mContext.startService(intent);								
		}
	}

	/*退出游戏*/
	public static String exitGame() {
		// System.exit ends the process, so the return statement is never reached in practice.
		getInstance().mContext.finish();
		System.exit(0);
		return "1";
	}
	
	/**
	 * "versionCode" and "versionName" come from PackageInfo; any other key, or a null versionName,
	 * falls through to the manifest meta-data. There the value is stringified, so an integer 123
	 * becomes "123"; a missing key, absent meta-data or any exception yields defaultValue.
	 */
	public String getAppChannelInfo_(String key, String defaultValue){
		try {
			PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
			if("versionCode".equals(key)){
				String versionCode = String.valueOf(packageInfo.versionCode);
				if(versionCode != null){
					return versionCode;
				}
			}else if("versionName".equals(key)){
				String versionName = packageInfo.versionName;
				if(versionName != null){
					return versionName;
				}
			}
			printDebug("getAppChannelInfo_     " + key); 
			ApplicationInfo ai = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(),PackageManager.GET_META_DATA);
			  if(ai.metaData != null){					 
				  Object object = ai.metaData.get(key);
				  if(object == null)
					   return defaultValue;	
				  String value = String.valueOf(object);
				  return value;
			  }
		  } catch (Exception e) {
			 e.printStackTrace();
		  }
		return defaultValue;
	}
	
	public static String getAppChannelInfo(String key, String defaultValue){
		return getInstance().getAppChannelInfo_(key,defaultValue);
	}

		
	/*键盘监听*/
	public void _initKeyBoardCallBack(int funcId){
		// Only a positive id enables the callback in _KeyBoardStateChange.
		m_keyboardstateFunId = funcId;
	}
	
	public static String initKeyBoardCallBack(int funcId){
		printDebug("  注册了软键盘 监听   " + funcId);
		getInstance()._initKeyBoardCallBack(funcId);		
		return "1";
	}
	
	/**
	 * Posts a Lua chunk such as " return { k_s = 1 }" to the registered function without releasing
	 * it; if nothing is registered, it only logs an error.
	 */
	public void _KeyBoardStateChange(int k_state){
		printDebug("_KeyBoardStateChange " + k_state + "AAAAAAAAAAAAAAAAAA " + m_keyboardstateFunId);
		if (m_keyboardstateFunId > 0 ){
			mContext.runOnGLThread(new Runnable(){
				@Override
				public void run(){
					final String str = String.format(" return { k_s = %d }",k_state);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_keyboardstateFunId, str);
				}			
			});
		}else{
			Log.e("初始化设置错误"," 没有设置 软键盘状态监听 回调的 函数 ！！！");
		}
	}
	
	public static void KeyBoardStateChange(int k_state){
	  getInstance()._KeyBoardStateChange(k_state);	 
	}
	
	public static String copyToPasteboard(String param){	
	   return 	getInstance().copyToPasteboard_(param);
	}
	
	public String copyToPasteboard_(final String text) {
		 // Clipboard access is posted to the UI thread, so "1" is returned before the text is
		 // actually copied.
		 mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB){  
				    ClipboardManager clipboard = (ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				    if (clipboard != null){
				    	ClipData clip = ClipData.newPlainText("data", text); // 将ClipData内容放到系统剪贴板里
				        clipboard.setPrimaryClip(clip);
				    }
				}else{ 
				    android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE); 
				    if( clipboard!= null ){
				    	clipboard.setText(text); 
				    }
				}
			}
		 });
		 return "1";
	   }    
	   
	/**
	 * Reads the clipboard on the UI thread and answers through a one-shot callback: text longer
	 * than maxlength is cut to its first maxlength chars, so "abcdef" with 4 gives "abcd". Null
	 * text, or a non-positive cbfid, leads to the empty-string call below with the same cbfid. The
	 * method returns "" at once.
	 */
	public String getPasteboardText_(final int maxlength,final int cbfid){
		mContext.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				android.text.ClipboardManager cpm = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
				CharSequence text = cpm.getText();  
				boolean suc = false;
				if(text!=null) {
					StringBuffer sb=new StringBuffer(text);
					String str = sb.toString();
					if (str != null && str.length() > maxlength){
						str = str.substring(0, maxlength);
					}
					if (cbfid > 0){
						suc = true;
						callbackLuaFuncNRelease(cbfid,str);
					}
				}	
				if (suc == false)
				  callbackLuaFuncNRelease(cbfid,"");
			}
		});
		return "";
	}
	   
	/**
	 * Picks GPS when that provider is enabled, otherwise the network provider, and returns "0"
	 * when neither is enabled. It reads only the cached last-known fix and never requests a new
	 * one.
	 */
	public String getLocation_() {	       
        // 获取位置管理服务
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // 优先使用GPS，其次网络定位
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            //如果是GPS 
            locationProvider = LocationManager.GPS_PROVIDER;
        }else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network 
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }else {
        	return "0";
        }   
        Location location = locationManager.getLastKnownLocation(locationProvider);
        if (location != null) {
        	double longitude = location.getLongitude();
        	double latitude = location.getLatitude();
        	// Longitude comes first, then latitude, each with six decimals, for example
        	// "116.397128,39.916527"; with no cached fix the method returns "0".
        	return String.format("%f,%f", longitude,latitude);
        }else {
        	return "0";
        }
	}
	   
	public static String getPasteboardText(int maxLength,int cbfid){	   
	   return 	getInstance().getPasteboardText_(maxLength,cbfid);	
	}
	   
	public static String getLocation(){
	   return 	getInstance().getLocation_();	
	}   
	   
	public static String playMovie(String strParam,int cbFuncId,int canJump,String param2){
	   return 	getInstance().playMovie_(strParam,cbFuncId,canJump,param2);
	}
	   
	/**
	 * Inflates the movie layout on the UI thread and stacks it over the game view; playback itself
	 * starts later in svcb.surfaceCreated, which opens mvPath as an asset. A call while a cutscene
	 * is playing returns "1" and changes nothing.
	 */
	public String playMovie_(String strParam,int cbFuncId,int canJump,String param2){
		if (isplaying)
		    return "1" ;
		mvCanJump = canJump;
		mvCompleteCallBack = cbFuncId; 
		mvPath = strParam;
		cancount = true;

		mContext.runOnUiThread(new Runnable(){
	        @Override
	        public void run(){
	        		LayoutInflater li = getContext().getLayoutInflater();
		        	MovieLayout = li.inflate(R.layout.movieplay, null);
		        	m_sv = MovieLayout.findViewById(R.id.mv_display);
		        	m_sv.getHolder().addCallback(svcb);
		        	// Puts the video surface above the game's own GL surface so that the cutscene
		        	// is visible.
		        	m_sv.setZOrderMediaOverlay(true);
		        	m_sv.setFocusableInTouchMode(true);
		        	m_tvstop = MovieLayout.findViewById(R.id.mv_stop);
		        	m_sv.setKeepScreenOn(true);
		        	android.view.ViewGroup.LayoutParams lp = new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		        	// Attaching the layout creates the surface, which triggers svcb and starts the
		        	// player.
		        	getContext().addContentView(MovieLayout, lp);           	
		        	m_tvstop.setVisibility(View.GONE);           
		        	// Tapping the stop label releases the player, detaches the layout, reports
		        	// success through the one-shot callback and clears isplaying.
		        	m_tvstop.setOnClickListener(new View.OnClickListener(){
		        	@Override
		          		public void onClick(View v){
			               	if (m_mp !=null) {
			            		   m_mp.stop();	            		      
			            		   m_mp.reset();	            		      
			            		   m_mp.release();    
			            		   m_mp = null;            		      
			               	}
			          		    if(MovieLayout != null){ 		
			                	   if (m_sv != null){
			                		   m_sv.setKeepScreenOn(false);
			                		   m_sv = null; 
			                	   }
			                	   ViewParent vp = MovieLayout.getParent();
			                	   if(vp != null) 			
			                		   ((ViewGroup)vp).removeView(MovieLayout);
			                	   MovieLayout = null;            		   
			                	   m_tvstop = null;              	        	     	     	     	      
			                	   
			          		    }
				               	   mvCallback(true);
				               	   isplaying = false;           			
				        	}      
			    	});	
			    	    	   
			    	// Returning true consumes every touch so that none reach the game underneath;
			    	// only ACTION_UP acts, and only when mvCanJump is non-zero, running the same
			    	// teardown as the stop label.
			    	m_sv.setOnTouchListener(new View.OnTouchListener(){
			          		@Override
			          		public boolean onTouch(View v, MotionEvent event) {
								int actiontype = event.getAction();
								switch (actiontype) {
								case MotionEvent.ACTION_DOWN:
									break;
								case MotionEvent.ACTION_UP:
									if(mvCanJump != 0) { 
										if(m_mp != null) {           			
											m_mp.stop();	            		      
					            		    m_mp.reset();	            		      
					            		    m_mp.release();    
					            		    m_mp = null; 	
										}  
										if(MovieLayout != null){ 	 			         	
										   	if (m_sv != null){
						                		   m_sv.setKeepScreenOn(false);
						                		   m_sv = null; 			                		   
								        	}
									   	    ViewParent vp = MovieLayout.getParent();
									   	    if(vp != null) 			
						                	   ((ViewGroup)vp).removeView(MovieLayout);
						            		MovieLayout = null;            		   
						            		m_tvstop = null;                       	     	     	     	      
									   	} 
										mvCallback(true);
										isplaying = false;
								}
									break;
								case MotionEvent.ACTION_CANCEL:
									break;
								default:
									break;
								}
								return true;
			          		}
			    	});  
	        }
		});	
			return "1";	
	}	

	// 暂停播放并记录回退 1.5 秒后的位置
	public void pauseMedia() {
		// For example, a pause at 4000 ms records 2500, and a pause at 900 ms records 0; with no
		// player, -1 is recorded, which blocks resumeMedia.
		if ( m_mp != null ){
			m_mp.pause();
			pausePoint = m_mp.getCurrentPosition()-1500;		
	        if (pausePoint < 0) 
	        	pausePoint = 0;		
			}		
		else
		   pausePoint = -1;
	}
	
	public void resumeMedia(){
		// Restarts the existing player where it stopped without seeking; the 1.5 s rewind is
		// applied only when surfaceCreated rebuilds the player and the prepared listener seeks to
		// pausePoint.
		if ( m_mp != null && pausePoint >= 0 ) 
			m_mp.start();
	}
	
	public MediaPlayer getCGMediaPlay(){
	   return m_mp;
	}
	 
	// 获取电量信息
	public static String getBatteryInfo(){
	   return getInstance().getBatteryInfo_();
	}
	   
	   
	// 返回格式为(电量,充电状态)
	public String getBatteryInfo_(){
		// Registering a null receiver just returns the sticky battery intent without keeping a
		// registration; a missing level reads as -1.
		Intent batteryInfoIntent = mContext.getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)) ;		
		int level = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);		
		int status = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);	
	    int chargingState = 0;
	    // Charging below 100 gives 2, charging at 100 gives 0, not charging gives 1, full gives 3,
	    // and any other status, such as discharging, stays 0; so a level of 85 while charging
	    // returns "85,2".
	    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
	    		if (level < 100){
	    			chargingState = 2;// 充电
	    		}else{
	    			chargingState = 0;// 未充电
	    		}
	    }
	    else if (status == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
	    		chargingState = 1;// 未在充电
	    }
	    else if (status == BatteryManager.BATTERY_STATUS_FULL) {
	    		chargingState =3; // 充电 满
	    }
		return String.format("%d,%d", level,chargingState) ;
	}	
	   

		/**
		 * Returns the external storage root when it is mounted, otherwise the app's private files
		 * directory.
		 */
		public static String getSDCardPath(){
			String sdcard = android.os.Environment.getExternalStorageState();
			if (sdcard.equals(android.os.Environment.MEDIA_MOUNTED)) { 
				sdcard = android.os.Environment.getExternalStorageDirectory().toString();  
			}else{
				sdcard = getInstance().getContext().getFilesDir().getAbsolutePath();
			}       
			return sdcard;
		}	   
		   	
		/**
		 * Maps the Lua-side permission key to an Android permission name; it is built lazily with
		 * four defaults. permissionReqTimes counts how many runtime requests each key has
		 * triggered.
		 */
		private HashMap<Integer,String> permissionKV = null;
		private HashMap<Integer,Integer> permissionReqTimes = new HashMap<Integer,Integer>();

		/**
		 * A null value only ensures the defaults exist; a non-null value adds a key or overrides a
		 * default.
		 */
		public void addPermissionKV_(int key,String value){
			if (permissionKV == null ){
				permissionKV = new HashMap<Integer,String>();
				permissionKV.put(27,"android.permission.RECORD_AUDIO");
				permissionKV.put(26,"android.permission.CAMERA");
				permissionKV.put(29,"android.permission.READ_PHONE_STATE");
				permissionKV.put(30,"android.permission.WRITE_EXTERNAL_STORAGE");
			}
			//相应 代码中的 permission 字符串常量定义
			if ( value != null  ){
				permissionKV.put(key, value);
			}		
		}

		public static void addPermissionKV(int key,String value){
			getInstance().addPermissionKV_(key, value);
		}

		/**
		 * On API 23 and above this returns 0 when granted, 3 while a runtime request is shown (at
		 * most two requests per key), and 1 after that. On API 19 to 22 it returns the raw checkOp
		 * result obtained by reflection, or -1 on failure, and below API 19 it returns -1. For key
		 * 26 denied three times in a row, the calls return 3, 3 and then 1.
		 */
		public int checkPerMission_(int op) {// 本地开关的检测			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (permissionKV == null ){
				      addPermissionKV_(0,null);
				}			
				String pm = permissionKV.get(op);				
				if (ContextCompat.checkSelfPermission(getContext(), pm) != PackageManager.PERMISSION_GRANTED) { //开关是否开启
					Integer reqTimes = permissionReqTimes.get(op);
					if (reqTimes == null)
						reqTimes = 0;
					if (reqTimes < 2) { //权限在2次以下，则去请求
						permissionReqTimes.put(op, ++reqTimes);
					// The grant result is not returned to this method; Lua sees 3 and must call
					// again later to learn the outcome.
					ActivityCompat.requestPermissions(getContext(),new String[] { pm }, 199800);
						return 3; //正在请求
					}						
					return 1; //已请求过多次，未授权
				}						
				return PackageManager.PERMISSION_GRANTED;			
			}else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	            // The same int serves as the first argument to the framework's checkOp(int, int,
	            // String), called through reflection with the calling uid and this package name.
	            Object appOps = mContext.getSystemService(Context.APP_OPS_SERVICE);
	            Class appOpsClass = appOps.getClass();
	            Class[] paramTypes = new Class[3];
	            paramTypes[0] = Integer.TYPE;
	            paramTypes[1] = Integer.TYPE;
	            paramTypes[2] = String.class;
				Integer result = -1;
				try {					
					Method checkOp = appOpsClass.getDeclaredMethod("checkOp", paramTypes);
	                Object[] args = new Object[3];
	                args[0] = Integer.valueOf(op);
					args[1] = Binder.getCallingUid();
					args[2] = mContext.getPackageName();
					result = (Integer) checkOp.invoke(appOps, args);
					return result;
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
					return -1;
				} catch (IllegalAccessException e) {
					e.printStackTrace();
					return -1;
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					return -1;
				} catch (InvocationTargetException e) {
					e.printStackTrace();
					return -1;
				} 		
		   }
		  return -1;
		}
		
		public static int checkPerMission(int op){
			return getInstance().checkPerMission_(op);
		}
		   	
		/**
		 * Starts an activity for the given action string with no data or extras; if nothing
		 * handles the action, the exception is not caught here.
		 */
		public String openSystenView_(String action){
			Intent intent = new Intent();
			intent.setAction(action);
			mContext.startActivity(intent );
		    return "1";
		}

		public static String openSystenView(String action){
			return getInstance().openSystenView_(action);
		}
			
		// 有虚拟导航栏时设置沉浸式全屏
		public void setDeviceFullScrene_() {
			// Leaves the window unchanged when no navigation bar is reported.
			if ("0".equals(this.hasDeviceNavigationBar_())) {
				return;
			}
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Guards against the runnable running after Clean has nulled the activity.
					if (mContext == null || mContext.getWindow() == null) {
						return;
					}
					View decorView = mContext.getWindow().getDecorView();
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19表示的是4.4
						// These layout flags let content draw under the system bars, and the
						// sticky immersive flag keeps both bars hidden, bringing them back only
						// briefly on a swipe.
						int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
						decorView.setSystemUiVisibility(uiOptions);	
					}
				}
			});
		}
			
		public static String setDeviceFullScrene(){
			getInstance().setDeviceFullScrene_();	
		   return "1";
		}
			
		/**
		 * Starts from the framework bool config_showNavigationBar; the system property
		 * qemu.hw.mainkeys, read by reflection, overrides it, with "1" meaning no navigation bar
		 * and "0" forcing one. A reflection failure keeps the framework value.
		 */
		public String hasDeviceNavigationBar_() {
			boolean hasSoftwareKeys = false;
			Resources resources = mContext.getResources();
			int id = resources.getIdentifier("config_showNavigationBar",
					"bool", "android");
			if (id > 0) {
				hasSoftwareKeys = resources.getBoolean(id);
			}

			try {
				Class<?> systemPropertiesClass = Class
						.forName("android.os.SystemProperties");
				Method m = systemPropertiesClass.getMethod("get", String.class);
				String navBarOverride = (String) m.invoke(
						systemPropertiesClass, "qemu.hw.mainkeys");
				if ("1".equals(navBarOverride)) {
					hasSoftwareKeys = false;
				} else if ("0".equals(navBarOverride)) {
					hasSoftwareKeys = true;
				}
			} catch (Exception e) {
			}

			if (hasSoftwareKeys){
				return "1";
			} else{
				return "0";
			}
		}
			
		public static String hasDeviceNavigationBar() {
			return getInstance().hasDeviceNavigationBar_();
		}
		 
		
		/**
		 * 获取到状态栏的高度
		 * @return
		 */
		public static int getStatusBarHeight() {
			return getInstance()._getStatusBarHeight();
		}

		/**
		 * Reads the framework dimen status_bar_height in pixels and returns 0 when there is no
		 * activity or no such resource.
		 */
		public int _getStatusBarHeight(){
			 int result = 0;
			 int resourceId = 0;
			 if( getContext() != null )
				 resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
			 if (resourceId > 0) {
				 result = getContext().getResources().getDimensionPixelSize(resourceId);
			 }

			 return result;
		}

		/**
		 * 返回屏幕高度，包含虚拟按键
		 * @return
		 */
		public static int getDisplayHeightContainBar() {
			return getInstance()._getDisplayHeightContainBar();
		}

		public int _getDisplayHeightContainBar() {
			DisplayMetrics outMetrics = new DisplayMetrics();
			// getRealMetrics measures the full panel including system bars, so on a phone whose
			// getMetrics height is 2210 it can return 2340.
			getContext().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
			return outMetrics.heightPixels;
		}

		/**
		 * 返回屏幕宽度，包含虚拟按键
		 * @return
		 */
		public static int getDisplayWidthContainBar() {
			return getInstance()._getDisplayWidthContainBar();
		}

		public int _getDisplayWidthContainBar() {
			DisplayMetrics outMetrics = new DisplayMetrics();
			getContext().getWindowManager().getDefaultDisplay().getRealMetrics(outMetrics);
			return outMetrics.widthPixels;
		}

		public static int getDisplayHeight() {
			return getInstance()._getDisplayHeight();
		}

		public int _getDisplayHeight(){
			DisplayMetrics disp = new DisplayMetrics();
			// getMetrics excludes areas taken by system decorations such as the navigation bar.
			getContext().getWindowManager().getDefaultDisplay().getMetrics(disp);
			return disp.heightPixels;
		}
		
		public static int getDisplayWidth() {
			return getInstance()._getDisplayWidth();
		}

		public int _getDisplayWidth(){
			DisplayMetrics disp = new DisplayMetrics();
			getContext().getWindowManager().getDefaultDisplay().getMetrics(disp);
			return disp.widthPixels;
		}
	   
		public static int getDisplayMaxWidth() {
			return getInstance()._getDisplayMaxWidth();
		}

		/**
		 * Computes the same value as _getDisplayWidth, through the same getMetrics call.
		 */
		public int _getDisplayMaxWidth() {
			DisplayMetrics disp = new DisplayMetrics();
			getContext().getWindowManager().getDefaultDisplay().getMetrics(disp);
			return disp.widthPixels;
		}

		public static int getDisplayContentWidth(){
			return getInstance()._getDisplayContentWidth();
		}
		
		/**
		 * 返回屏幕宽度，内容宽度
		 * @return
		 */
		public int _getDisplayContentWidth(){
			Rect mainRect = new Rect();
			// The visible display frame is the part of the window not covered by system windows,
			// so this width can be smaller than the display width.
			getContext().getWindow().getDecorView().getWindowVisibleDisplayFrame(mainRect);
			return mainRect.width();
		}
	   
	   /* 是否有刘海屏：华为 */
		public static boolean hasHuaWeiNotchInScreen(Context context) {
			// Loads a vendor utility class by name and calls its static notch query; on devices
			// without that class the lookup throws, a message is logged and the method returns
			// false.
			boolean ret = false;
			try {
				ClassLoader cl = context.getClassLoader();
				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
				ret = (boolean) get.invoke(HwNotchSizeUtil);
			} catch (ClassNotFoundException e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen ClassNotFoundException");
			} catch (NoSuchMethodException e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen NoSuchMethodException");
			} catch (Exception e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen Exception");
			} catch (Throwable e) {
	     }
			return ret;
		}
		    		    		 		

		/* 是否有刘海屏：oppo */
		public static boolean hasNotchInScreenAtOppo(Context context) {
			// Reports a vendor system feature string through PackageManager, so no reflection is
			// needed.
			return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
		}

	   /* 是否有刘海屏：vivo */
		public static boolean hasNotchInScreenAtVoio(Context context) {
			// Calls a vendor static method with the NOTCH_IN_SCREEN_VOIO flag through reflection;
			// any failure returns false.
			boolean ret = false;
			try {
				ClassLoader cl = context.getClassLoader();
				Class FtFeature = cl.loadClass("android.util.FtFeature");
				Method get = FtFeature.getMethod("isFeatureSupport",int.class);
				ret = (boolean) get.invoke(FtFeature,NOTCH_IN_SCREEN_VOIO);
			} catch (ClassNotFoundException e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen ClassNotFoundException");
			} catch (NoSuchMethodException e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen NoSuchMethodException");
			} catch (Exception e) {
				Log.e("cocos2dx gamecore", "hasNotchInScreen Exception");
			} catch (Throwable e) {
	     }
			return ret;
		}

	   /* 是否有刘海屏：com.miui */
	public static boolean hasNotchInScreenAtXiaomi(Context context) {
		boolean ret = false;
		try {
			// Reads a vendor system property through the hidden SystemProperties API; only the
			// value 1 counts as a notch, and the default 0 covers a missing property.
			int has = SystemProperties.getInt("ro.miui.notch",0);
			ret = (has == 1);
		} catch (Exception e) {
			Log.e("cocos2dx gamecore", "hasNotchInScreen Exception");
		}
		return ret;
	}

	   /* 是否有刘海屏：魅族 */
		public static boolean hasNotchInScreenAtMeiZu(Context context) {
			boolean ret = false;
			try {
				// Reads a vendor static boolean field by reflection; a missing class or field is
				// logged and yields false.
				Class flymeFeature = Class.forName("flyme.config.FlymeFeature");
				Field get = flymeFeature.getDeclaredField("IS_FRINGE_DEVICE");
				ret = (boolean) get.get(null);
			}catch (Exception e){
			    Log.e("cocos2dx gamecore", "hasNotchInScreen Exception");
			}
			Log.i("hasNotchAtMeiZu>>>>",String.valueOf(ret));
			return ret;
	    }

    /* 是否有刘海屏：一加 6t 或则 6*/
		public static boolean hasNotchInScreenAtOnePlus(Context context) {
			String model = Build.MODEL;
			// Checks the model string against three hard-coded model names by substring.
			boolean ret = (model.contains("ONEPLUS A6000")||model.contains("ONEPLUS A6010")||model.contains("GM1900"));
			return ret;
		}


	   /* 是否有刘海屏：三星 */
	public static boolean hasNotchInScreenAtSamsung(Context context) {
		boolean ret = false;
		try {
			Resources resources = context.getResources();
			// A non-empty framework string config_mainBuiltInDisplayCutout counts as a notch, so
			// this check is not limited to one vendor.
			int resourceId =resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
			String cut = null;
			if (resourceId > 0) {
				cut = resources.getString(resourceId);
			}
			if (!(cut== null || TextUtils.isEmpty(cut))){
				ret = true;
			}
		} catch (Exception e) {
			Log.e("cocos2dx gamecore", "hasNotchInScreen Exception");
		}
		return ret;
	}

		/* Lenovo */
		public static boolean hasNotchInScreenAtLenovo(Context context) {
			boolean ret = false;
			Resources resources = context.getResources();
			// A framework bool config_screen_has_notch, where present, is returned directly.
			int resourceId =resources.getIdentifier("config_screen_has_notch", "bool", "android");
			if (resourceId > 0) {
				ret = resources.getBoolean(resourceId);
			}
			return ret;
		}
		    
	   /**
	     * 判断是否刘海屏
	     */
		public static String isAndroidHasNotch() {
			String result = "0";
			// The "0" assignment is overwritten at once; the result is "1" or "0" from
			// _isAndroidHasNotch.
			result = getInstance()._isAndroidHasNotch();
			Log.e("cocos2dx gamecore", "gamecore hasNotchInScreen ?:" + result);
			return result;
		}

		/**
		 * On API 28 and above, cutout bounding rects from the root window insets decide first. The
		 * insets are null until the decor view is attached, and in that case, or when no cutout is
		 * reported, the vendor probes below still run in order and the first true one returns "1".
		 */
		public String _isAndroidHasNotch(){
			boolean ret = false;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //如果API Level>=28 判断是否刘海屏
				// 如果 API LEVEL >= 28 并且 挖空区域 返回的 Rect  ret == true ，说明有刘海屏。
				final WindowInsets rootWindowInsets = mContext.getWindow().getDecorView().getRootWindowInsets();
				if (rootWindowInsets != null) {
					final DisplayCutout displayCutout = rootWindowInsets.getDisplayCutout();
					if (displayCutout != null) {
						final List<Rect> boundingRects = displayCutout.getBoundingRects();
						if (boundingRects != null && boundingRects.size() > 0) {
							ret = true;
						}
					}
				}
				if (ret == true){
					Log.e("cocos2dx gamecore", "gamecore hasNotchInScreen ?: Android P");
					return "1";
				}
			}

			if (hasHuaWeiNotchInScreen(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtOppo(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtVoio(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtXiaomi(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtMeiZu(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtOnePlus(mContext)) {
				return "1";
			} else if (hasNotchInScreenAtSamsung(mContext)){
				return "1";
			} else if (hasNotchInScreenAtLenovo(mContext)){
			    return "1";
		    }
			return "0";
		}
		    
	   /* 返回顶部刘海高度 json {huawei=1||0,xiaomi=1||0} */
	   public static int getNotchTopHeight(String json){
		   int ret = getInstance()._getNotchTopHeight(json);
		   return ret;
	   }

	   	/**
	   	 * On API 28 and above it returns the safe inset on the side facing the top of the content:
	   	 * top for ROTATION_0, left for ROTATION_90, right for ROTATION_270 and bottom for
	   	 * ROTATION_180, so a device turned to ROTATION_90 with a left inset of 80 returns 80.
	   	 * Older devices use the vendor probes chosen by the JSON flags, and -1 means unknown.
	   	 */
	   	public int _getNotchTopHeight(String json) {
		   Cocos2dxActivity activity = getContext();
		   if (activity == null) {
		   	return -1;
		   }

		   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //如果API Level>=28, 用新接口
			   final DisplayCutout displayCutout = getContext().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
			   //取得距离顶部安全距离，竖屏是topMargin  横屏 leftMargin
			   int screenTopMargin = displayCutout.getSafeInsetTop();
			   int screenBottomMargin = displayCutout.getSafeInsetBottom();
			   int screenLeftMargin = displayCutout.getSafeInsetLeft();
			   int screenRightMargin = displayCutout.getSafeInsetRight();
			   WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			   int rotation = windowManager.getDefaultDisplay().getRotation();
			   int ret = -1;
			   if (rotation == Surface.ROTATION_270) {
				   ret = screenRightMargin;
			   }else if(rotation == Surface.ROTATION_90){
				   ret = screenLeftMargin;
			   }else if(rotation == Surface.ROTATION_0){
				   ret = screenTopMargin;
			   }else if(rotation == Surface.ROTATION_180){
				   ret = screenBottomMargin;
			   }
			   Log.i("_getNotchTopHeight==>"," rotation:"+rotation+ "screenTopMargin:"+screenTopMargin+" screenBottomMargin:"+screenBottomMargin+" screenLeftMargin:"+screenLeftMargin+" screenRightMargin:"+screenRightMargin);
			   return ret;
		   }

		   int r = -1;
		   // Passing 1 as the default means a key missing from the JSON counts as enabled, so "{}"
		   // runs both probes and only an explicit 0 skips one.
		   int value = 1;
		   if (getIntFromJson(json, "huawei", value) != 0) {
			   r = getNotchTopHeight_HuaWei();
		   }
		   // The second probe runs only when the first gave no height of 0 or more.
		   if (r >= 0) {
			   return r;
		   }
		   if (getIntFromJson(json, "xiaomi", value) != 0) {
			   r = getNotchTopHeight_XiaoMi();
		   }
		   return r;
	   }

	   	public static int getNotchBottomHeight() {
	   		return  getInstance()._getNotchBottomHeight();
		}

	   	/**
	   	 * Only API 28 and above can answer, through the bottom safe inset; older versions and a
	   	 * missing activity both give -1.
	   	 */
	   	public int _getNotchBottomHeight() {
			if (getContext() == null) {
				return -1;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {//如果API Level>=28, 用新接口
				final DisplayCutout displayCutout = getContext().getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
				int screenBottomMargin = displayCutout.getSafeInsetBottom();
				return screenBottomMargin;
			}
			return -1;
		}

	   /*华为刘海*/
		public static int getNotchTopHeight_HuaWei() {
			// The vendor method returns {width, height}; index 1 is the height, and the preset
			// {-1, -1} makes any failure return -1.
			int[] ret = new int[] { -1, -1 };
			try {
				ClassLoader cl = getInstance().getContext().getClassLoader();
				Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
				Method get = HwNotchSizeUtil.getMethod("getNotchSize");
				ret = (int[]) get.invoke(HwNotchSizeUtil);
			} catch (Exception e) {
				Log .e("尝试获取尺寸","获取华为刘海失败，请忽略");
				e.printStackTrace();
			} catch (Throwable e) {
			}
			return ret[1];
		}
	    	

	   /* 小米刘海  */
		public static int getNotchTopHeight_XiaoMi() {
			int ret = -1;
			// Uses the status bar height as the notch height, since the notch sits inside the
			// status bar on these devices; -1 when the resource is missing.
			int resourceId = getInstance().getContext().getResources().getIdentifier("status_bar_height","dimen", "android");
			if (resourceId > 0) {
				ret = getInstance().getContext().getResources().getDimensionPixelSize(resourceId);
			}
			return ret;
		}

	   /**
	    * 返回手机系统版本  
	    * 
	    * @return
	    */
	   	public static int getSystemVer() {
			return android.os.Build.VERSION.SDK_INT;
		}	 
		    
		   // 软选图
		// -----------------------------------------------------------------------------------------------
		public void _setPickPicListener( int funcId )
		{
			m_pickPicturesFuncId = funcId;
		}
			
		public static String setPickPicListener( int funcId )
		{
			printDebug("  注册了软选图 监听   " + funcId);
			getInstance()._setPickPicListener(funcId);		
			return "1";
		}
			
		/**
		 * Posts the Lua chunk built by onActivityResult to the registered listener; with no
		 * positive id the result is dropped.
		 */
		public void pickPicsCallbackToLua(final String strResult )
		{
			printDebug("pickPicsCallbackToLua:" +m_pickPicturesFuncId + strResult);
			if (m_pickPicturesFuncId > 0 )
			{
				mContext.runOnGLThread(new Runnable(){
					@Override
					public void run()
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_pickPicturesFuncId, strResult);
					}			
				});
			}
		}
		
		// 软选视频功能
		//-----------------------------------------------------------------------------------------------
		public void _setPickVideoListener( int funcId )
		{
			m_pickVideoFuncId = funcId;
		}
			
		public static String setPickVideoListener( int funcId )
		{
			printDebug("_setPickVideoListener:  注册了选视频 监听   " + funcId);
			getInstance()._setPickVideoListener(funcId);		
			return "1";
		}
			
		public void pickVideoCallbackToLua(final String strResult )
		{
			printDebug("pickVideoCallbackToLua " + m_pickVideoFuncId + strResult);
			if (m_pickVideoFuncId > 0 )
			{
				mContext.runOnGLThread(new Runnable(){
					@Override
					public void run()
					{
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(m_pickVideoFuncId, strResult);
					}			
				});
			}
		}
			
		public static String getThumbNailImageWithURL(String param, int callback)
		{
			return  getInstance().getThumbNailImageWithURL_(param,callback);
		}

		/**
		 * Reads id, savePath, url, time in ms (default 1000) and size (default 960×640) from the
		 * JSON and queues an asynchronous FFmpeg task that writes one mjpeg frame at that time.
		 * "1" is returned at once, and the callback later receives a table with isSuccess and both
		 * paths, without being released.
		 */
		public String getThumbNailImageWithURL_(String param, int callback)
		{
			printDebug("getThumbNailImageWithURL_ :" +callback +"  param:" +param );
			final String id = getStringFromJson(param,"id","id_default");
			final String outPutPath = getStringFromJson(param,"savePath", null);
			final String sourcePutPath = getStringFromJson(param,"url", null);
			final int time = getIntFromJson(param,"time",1000);
			final int width = getIntFromJson(param,"width",960);
			final int height = getIntFromJson(param,"height",640);
			final int callBack = callback;

			// Converts milliseconds to seconds as a float, so a time of 2500 becomes 2.5.
			FFmpegUtil.addThumbnailVideoTask(getContext(),id,sourcePutPath,outPutPath,width,height,time/1000.0f,"mjpeg", new ICompressVideoCallback() {
				@Override
				public void onProcess(String id ,int progressValue) {
				}

				@Override
				public void onSuccess(String id) {

					final String result = String.format("return { isSuccess = true , url ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					printDebug("url获取缩略图成功：id " + id + "  callBack:" + callBack+ " result:" + result);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}

				@Override
				public void onFail(String id) {
					printDebug("url获取缩略图失败：id" + id);
					String result = String.format("return { isSuccess = false , url ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack,result);
							}
						});
					}
				}
			});
			return "1";
		}

		public static String getThumbNailImageWithURLSYS(String param, int callback)
		{
			return  getInstance().getThumbNailImageWithURLSYS_(param,callback);
		}

		/**
		 * Same reply shape as the URL variant, but it uses FFmpegUtil.createVideoThumbnail with
		 * its last flag false and takes no time position.
		 */
		public String getThumbNailImageWithURLSYS_(String param, int callback)
		{
			printDebug("getThumbNailImageWithURLSYS_" +param );
			getStringFromJson(param,"id","id_default");
			final String outPutPath = getStringFromJson(param,"savePath", null);
			final String sourcePutPath = getStringFromJson(param,"url", null);
			final int width = getIntFromJson(param,"width",960);
			final int height = getIntFromJson(param,"height",640);
			final int callBack = callback;

			FFmpegUtil.createVideoThumbnail(getContext(),sourcePutPath,outPutPath,width,height, new ICompressVideoCallback() {
				@Override
				public void onProcess(String id,int progressValue) {
				}

				@Override
				public void onSuccess(String id) {
					final String result = String.format("return { isSuccess = true , url ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					printDebug("url获取缩略图成功：id" + id + "  callBack:" + callBack+ " result:" + result);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}

				@Override
				public void onFail(String id) {
					printDebug("url获取缩略图失败：id " + id);
					String result = String.format("return { isSuccess = false , url ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack,result);
							}
						});
					}
				}

			},false);
			return "1";
		}

		public static String getNativeThumbNailImageWithPath(String param, int callBack) {
			printDebug("getNativeThumbNailImageWithPath=>>"+param);
			return  getInstance().getNativeThumbNailImageWithPath_(param,callBack);
		}


		/**
		 * Local-file counterpart of getThumbNailImageWithURL_: the source comes from the "path"
		 * key, and the reply names it path instead of url.
		 */
		public String getNativeThumbNailImageWithPath_(String param, int callback)
		{
			final String id = getStringFromJson(param,"id","id_default");
			final String outPutPath = getStringFromJson(param,"savePath", null);
			final String sourcePutPath = getStringFromJson(param,"path", null);
			final int width = getIntFromJson(param,"width",960);
			final int height = getIntFromJson(param,"height",640);
			final int time = getIntFromJson(param,"time",1000);
			final int callBack = callback;

			FFmpegUtil.addThumbnailVideoTask(getContext(),id,sourcePutPath,outPutPath,width,height,time/1000.0f,"mjpeg", new ICompressVideoCallback() {
				@Override
				public void onProcess(String id,int progressValue) {
				}

				@Override
				public void onSuccess(String id) {
					printDebug("获取缩略图成功：id" + id);
					final String result = String.format("return { isSuccess = true , path ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					printDebug("====>>>>result callBack :" + callBack + "  result:" + result);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}

				@Override
				public void onFail(String id) {
					printDebug("获取缩略图失败：id" + id);
					final String result = String.format("return { isSuccess = false , path ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}
			});
			return "1";
		}


		//(输入) param :json格式数据包括了 路径、保存路径宽度、高度信息
		public static String getNativeThumbNailImageWithPathSYS(String param, int callBack)
		{
			printDebug("getNativeThumbNailImageWithPathSYS=>>" + param);
			return  getInstance().getNativeThumbNailImageWithPathSYS_(param,callBack);
		}

		/**
		 * Width and height default to -1 here rather than 960×640, and createVideoThumbnail gets
		 * true as its last flag.
		 */
		public String getNativeThumbNailImageWithPathSYS_(String param, int callback)
		{
			getStringFromJson(param,"id","id_default");
			final String outPutPath = getStringFromJson(param,"savePath", null);
			final String sourcePutPath = getStringFromJson(param,"path", null);
			final int width = getIntFromJson(param,"width",-1);
			final int height = getIntFromJson(param,"height",-1);
			final int callBack = callback;

			FFmpegUtil.createVideoThumbnail(getContext(),sourcePutPath,outPutPath,width,height, new ICompressVideoCallback() {
				@Override
				public void onProcess(String id,int progressValue) {
				}

				@Override
				public void onSuccess(String id) {
					printDebug("获取缩略图成功：id" + id);
					final String result = String.format("return { isSuccess = true , path ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					printDebug("====>>>>result callBack :" + callBack + "  result:" + result);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}

				@Override
				public void onFail(String id) {
					printDebug("获取缩略图失败：id" + id);
					final String result = String.format("return { isSuccess = false , path ='%s' , savePath='%s'}",sourcePutPath,outPutPath);
					if (callBack > 0){
						mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result );
							}
						});
					}
				}
			},true);
			return "1";
		}

		
		//-----------------------------------------------------------
	   public static int selectPicNum = 0;
	   /**
	    * Counts pictures whose compressed copy has been saved; each completion uses it as the
	    * output file number, and the run finishes when it equals selectPicNum.
	    */
	   public static int zipPicIndex = 0;
	   /**
	    * Used as a string prefix for output names such as prefix + "0.jpg", so it must end with a
	    * path separator for the files to land inside a directory.
	    */
	   public static String pickPicturesPath = null;
	   //-----------------------------------------------------------
	   
	   //-----------------------------------------------------------
	   public static int selectVideoNum = 0;
	   /**
	    * Counts finished video compressions; the final reply is sent when it equals
	    * selectVideoNum.
	    */
	   public static int zipVideoIndex = 0;
	   public static String pickVideoPath = null;
	   
	   //-----------------------------------------------------------
	   
	   public static String pickPictures(String param){
		   getInstance()._pickPictures(param);
		   return "1";
	   }
	   
	   /**
	    * maxCnt defaults to 4; the picker runs for a result with PICKUPMEDIA_IMG, so the host
	    * activity must pass its onActivityResult to this object's onActivityResult.
	    */
	   public void _pickPictures(String param){
		   pickPicturesPath = getStringFromJson(param,"path", null);
		   final int maxCount = getIntFromJson(param,"maxCnt",4);
		   
		   mContext.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(mContext, PhotoPickerActivity.class);
				intent.putExtra("is_show_camera", false);
				intent.putExtra("select_mode", 1); // 多选模式
				intent.putExtra("max_num", maxCount);
				intent.putExtra("media_type", "所有图片");
				mContext.startActivityForResult(intent, PICKUPMEDIA_IMG ); 
			}
			   
		  });

	   }
	   
	   //-----------------------------------------------------------
	   public static String pickVideo(String param)
	   {
		   getInstance()._pickVideo(param);
		   return "1";
	   }
	   
	   //------------------------------------------------------------
	   public void _pickVideo(String param)
	   {
		   // maxCnt defaults to 1, and the picker is asked for videos with the PICKUPMEDIA_VIDEO
		   // request code.
		   pickVideoPath = getStringFromJson(param,"path", null);
		   final int maxCount = getIntFromJson(param,"maxCnt",1);
		   
		   mContext.runOnUiThread(new Runnable(){
					@Override
					public void run() {
						Intent intent = new Intent(mContext, PhotoPickerActivity.class);
						intent.putExtra("is_show_camera", false);
						intent.putExtra("select_mode", 1); // 多选模式
						intent.putExtra("max_num", maxCount);
						intent.putExtra("media_type", "所有视频");
						mContext.startActivityForResult(intent, PICKUPMEDIA_VIDEO ); 
					}
				   
				});

	   }
	   
		//------------------------------------------------------------
	   public static void translateToJpg(String pngFilePath, String jpgFilePath) {

		   Log.i("pngFilePath:", pngFilePath);
		   Log.i("jpgFilePath:", jpgFilePath);
		
		   // Decodes any format BitmapFactory supports and re-encodes it as JPEG at quality 100;
		   // if decoding fails, no output file is written.
		   Bitmap bitmap = BitmapFactory.decodeFile(pngFilePath);
			
		   if (bitmap == null) {
			   Log.i("fail", " bitmap  = null !!");

			   return;
		   }

		   try {
			   BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(jpgFilePath));
		  
			   if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) {
				   bos.flush();
		       }
		  
			   bos.close();
		   } catch (IOException e) {
			   e.printStackTrace();
		   } finally {
		      if (bitmap != null) {// 若bitmap不为null，则在finally中回收
				  bitmap.recycle();
			  }
		   }
		 }
		    
	   /**
	    * Lua result types used below are 1 for success, 10 for a video compression failure, 11 for
	    * a cancelled or empty video pick or a picture compression error, 12 for a picture save
	    * failure, and 13 for a cancelled or empty picture pick. A PLAYM_VIDEO result is only read
	    * and logged.
	    */
	   public void onActivityResult(int reqCode, int resultCode, Intent data) {
		   printDebug("onActivityResult=>>>>>>" + reqCode +"  resultCode:" +resultCode );
	       //视频
		   if (reqCode == PICKUPMEDIA_VIDEO && resultCode == mContext.RESULT_CANCELED) {
	    	   pickVideoCallbackToLua("return {type = 11}"); 
	    	   return;
	       }else if(reqCode == PICKUPMEDIA_IMG && resultCode == mContext.RESULT_CANCELED){		    	   
	    	   pickPicsCallbackToLua("return {type = 13}"); 
	    	   return;
	       }else if( reqCode == PICKUPMEDIA_IMG && resultCode == mContext.RESULT_OK ){
					ArrayList<String> picLst = data.getStringArrayListExtra("picker_result");
					selectPicNum = picLst.size();
					if( selectPicNum <= 0 ){
				    	pickPicsCallbackToLua("return {type = 13}"); 
						return;
					}else{
						// Counters and the error flag are reset before any asynchronous
						// compression starts, because the completion callbacks read them.
						zipPicIndex = 0;
						zipPicNeedEnd = false;
						final StringBuffer sb = new StringBuffer();
				        for( int i = 0 ; i< selectPicNum ; i ++ ){
					        	      
				        	String s = picLst.get(i);
				        	 printDebug("=====>>abpath："+s);
				        	 final File imgFile  = new File(s);

		        	    	 final String fileHead = OtherUtils.getFileHeader(s);
		        	    	 String uploadExtension = "jpg";
		        	    	 String upperCaseFileHeader = null;
		        	    	 String translatePath = null;
		        	    	 File upLoadimgFile = imgFile;
		        	    	 // getFileHeader can return null; that case skips the upper-casing and
		        	    	 // forces the re-encode below.
		        	    	 if( fileHead != null ){
		        	    		 upperCaseFileHeader = fileHead.toUpperCase();
		        	    	 }
		        	    	 /*拿到文件扩展名*/
		        	    	 if (s.lastIndexOf(".") > 0)
		        	    		 uploadExtension = s.substring(s.lastIndexOf(".") + 1);
		        	    	 // 文件可以正常读取，并且通过了图片类型的校验
		        	    	 // 将文件 转换成 一般类型的 文件格式 (jpg)

		        	    	 if ( fileHead == null || !NORMAL_IMG_TYPE.containsKey(upperCaseFileHeader) || uploadExtension != NORMAL_IMG_TYPE.get(upperCaseFileHeader)){            	    		 
		        	    		 // Pictures are re-encoded to a temporary "translate<i>.jpg" under
		        	    		 // the output prefix unless the header is a known key and the
		        	    		 // extension test on the line above passes.
		        	    		 translatePath = pickPicturesPath + "translate"+ i+".jpg";
		        	    		 translateToJpg(s,translatePath);
		        	    		 upLoadimgFile = new File(translatePath);
		        	    		 uploadExtension = "jpg";
		        	    	 } 
		        	    	 
		        	    	 printDebug("=====>>translatePath："+translatePath + " translatePathTemp:" +uploadExtension + " fileHead:"+upperCaseFileHeader);
		        	    	 
		        	    	 final String translatePathReal = translatePath;
		        	    	 final String extension = uploadExtension;

		        	    	 // Luban compresses asynchronously and launch returns at once, so the
		        	    	 // loop starts every task before any finishes, and tasks may complete
		        	    	 // in any order.
		        	    	 Luban.with(mContext)
				                     .load(upLoadimgFile)
				                     .setCompressListener(new OnCompressListener(){
											@Override
											public void onStart() {
												Log.e("cocos2d", "图片压缩开始");
											}
											
											@Override
											public void onSuccess(File file) {
												// 删除转换时生成的临时文件
												if (translatePathReal != null)	{
													File file1 = new File(translatePathReal);
													if(file1.exists()) {
														file1.delete();
													}
												}
												
												try {
													FileInputStream f = new FileInputStream(file);
													// The file number is the completion count at the
													// moment this task finishes, so output numbers
													// follow completion order, not the order in which
													// pictures were selected.
													final String savePath = pickPicturesPath + zipPicIndex + "."+extension;	
													
													// Builds entries like ['0']='0.jpg', so two pictures
													// end as return {type = 1, param = {num = 2 ,
													// fileNames = {['0']='0.jpg', ['1']='1.png', }}},
													// and Lua accepts the trailing comma.
													sb.append(String.format("['%s']='%s', ", String.valueOf(zipPicIndex),String.valueOf(zipPicIndex)+"."+extension));
													
													FileOutputStream fo = new FileOutputStream(savePath);
													byte[] b = new byte[1024];	
													int i = 0;	
													while ((i = f.read(b)) != -1)	{
														fo.write(b, 0, i);
													}
													f.close();
													fo.flush();
													fo.close();
													++zipPicIndex;
													Log.e("cocos2d", "图片压缩保存成功"+" savePath:" + savePath);
													// The success reply fires only when every picture
													// has been saved; after any failure the count cannot
													// reach the total, so Lua receives only the error
													// reply.
													if (zipPicIndex == selectPicNum){
														final String  result =String.format("return {type = 1, param = {num = %d , fileNames = {%s}}}",selectPicNum,sb.toString());
														pickPicsCallbackToLua(result); 
													}
												}catch(Exception e) {
													Log.e("cocos2d", "图片压缩保存失败");
													// The volatile flag is read by the launch loop, but
													// because tasks run asynchronously it only stops
													// tasks not yet started when it is set.
													zipPicNeedEnd = true;
													pickPicsCallbackToLua("return {type = 12}"); 	
													return ;
												}		
											}
											
											@Override
											public void onError(Throwable e) {
												Log.e("cocos2d", "图片压缩失败");
												zipPicNeedEnd = true;
												pickPicsCallbackToLua("return {type = 11}"); 	
											}
										}).launch();
		        	    	 
		        	    	if (zipPicNeedEnd) { 
		        	    	    return; 
		        	    	} 
					     }		     	
				    }			
		       }else if( reqCode == PICKUPMEDIA_VIDEO &&  resultCode == mContext.RESULT_OK ){//选视频列表        	    	   
				   // Each video is compressed to pickVideoPath plus the source file name when the
				   // source exists as a file, so "/x/clip.mov" becomes pickVideoPath + "clip.mov";
				   // otherwise the name is the index plus the extension, with "mp4" when the path
				   // has no dot.
				   ArrayList<String> picLst = data.getStringArrayListExtra("picker_result");
				   selectVideoNum = picLst.size();
        	    	   if( selectVideoNum <= 0 ){        	    		   
        	    		   pickVideoCallbackToLua("return {type = 11}"); 
        	    		   return; 
        	    	   }else{ 
          	    		   zipVideoIndex = 0;
          	    		   for( int i = 0 ; i < selectVideoNum ; i ++ ) {     	   
        	    			   String mediaType;
        	    			   String abpath = picLst.get(i);
        	    			   if (abpath.lastIndexOf(".") > 0)
        	    				   mediaType = abpath.substring(abpath.lastIndexOf(".") + 1);
        	    			   else
        	    				   mediaType = "mp4";
        	    			   String outPutPath = pickVideoPath + i + "."+ mediaType;
        	    			   File f = new File(abpath);
        	    			   if( f.exists() && f.isFile() ){
        	    				    outPutPath = pickVideoPath + f.getName();
        	    			   }
        	    			   final  String _abpath = abpath;
        	    			   final  String _outPutPath = outPutPath;

        	    			   printDebug("====>>>开始压缩视频abpath："+abpath + "  outPutPath："+_outPutPath);
        	    			   // The ffmpeg crf (quality) of each compressed video.
        	    			   final int crf = 30;
        	    			   
        	    			   // The output path also serves as the task id; each task reports
        	    			   // separately through the callback below.
        	    			   FFmpegUtil.addCompressVideoTask(getContext(),_outPutPath,_abpath,_outPutPath,crf,new ICompressVideoCallback() {
		        	    			@Override
		        	    			public void onProcess(String id ,int progressValue) {
		        	    			} 
		        	    			
		        	    			@Override
		        	    			public void onSuccess(String outputPath) {
		        	    				zipVideoIndex ++;
		        	    				printDebug("====>>>压缩视频成功abpath："+_abpath + "  outPutPath："+outputPath);
		        	    			    // Only the task that brings the count to the total sends
		        	    			    // the reply, and it reports that task's own output path,
		        	    			    // size, extension and duration, for example return {type =
		        	    			    // 1 , param ={path='/o/clip.mov', fileSize=1048576 ,
		        	    			    // mediaType ='mov' ,duration = 12 } }.
		        	    			    if (zipVideoIndex == selectVideoNum ){
		        	    			    	int fileSize = FFmpegUtil.getFileSize(outputPath);
		        	    			    	  String mediaType;
		        	    			    	   
		        	    			    	  
		        	    			    	   if (_abpath.lastIndexOf(".") > 0)
		        	    			    		   mediaType = _abpath.substring(_abpath.lastIndexOf(".") + 1);
		        	    			    	   else
		        	    			    		   mediaType = "mp4";
		        	    			    	   int duration = FFmpegUtil.getDuration(_outPutPath);
		        	    			    	   
		        	    			    	   pickVideoCallbackToLua(String.format("return {type = 1 , param ={path='%s', fileSize=%d , mediaType ='%s'  ,duration = %d } }", outputPath, fileSize,mediaType,duration)); 
		        	    			    }
		        	    			}
		        	   
		        	    			@Override
		        	    			public void onFail(String reason) {
		        	    				// Each failing video sends its own type 10 reply; the
		        	    				// success count is not touched, so a batch with a failure
		        	    				// never sends the success reply.
		        	    				pickVideoCallbackToLua("return {type = 10}"); 
		        	    			}
	        	    			});
        	    		   }
        	    	   }   
	       }	else if (reqCode == PLAYM_VIDEO && resultCode == mContext.RESULT_OK){
	    			  String id = data.getStringExtra("id");
	    			  String path = data.getStringExtra("path");
	    			  int status = data.getIntExtra("status", VideoReviewMgr.FINISHEDTYPE_COMPLETE);
	    			  printDebug("播放完毕=====>>>vid:" + id + "  path:" + path + "  status:"+status );
	       }
	   }
	   
	   
	volatile boolean zipPicNeedEnd = false;//压缩图片出错时 标识压缩出错

	/**
	 * Missing or unparsable JSON, a missing key or a non-numeric value all yield defaultValue; the
	 * Android JSONObject coerces numeric strings and truncates doubles, so {"w":"12"} and
	 * {"w":12.7} both give 12.
	 */
	public static int getIntFromJson(String param,String key,int defaultValue){
		 int ret = defaultValue;
		 try
	     {
			 if( param ==null || key ==null ){
				 return ret;
			 }
	         JSONObject jsonObject = new JSONObject(param);
	         ret = jsonObject.getInt(key);	         
	     }catch (JSONException e) {
	          e.printStackTrace();
       }catch(Throwable e){
       }
		 return ret;
	}
	
    /**
     * getString stringifies non-string values, so {"n":5} gives "5"; a missing key or bad JSON
     * logs a warning and returns defaultValue.
     */
    public static String getStringFromJson(String param,String key,String defaultValue){
    	 String ret = defaultValue;
		 try
	     {
			 if(param == null || key == null){
				 return ret;
			 }
	         JSONObject jsonObject = new JSONObject(param);
             ret = jsonObject.getString(key);
        }catch (JSONException e) {
	        	Log.w("json参数可能异常", e.getMessage());
        }catch(Throwable e){
		 }
		 return ret;
	}

	private int deviceRotationChangeListener = -1;//屏幕方向变化回调id
	/**
	 * Starts at ROTATION_90, so on a device first seen at ROTATION_0 the first report is " return
	 * {old = 1, new = 0}".
	 */
	private int deviceRotation = Surface.ROTATION_90;//上次记录的屏幕方向

	//------------------------------------------------------------
	   //视频播放控件
	public String playVideo_(String param,int callback)
	{
		final int callBack = callback;
		String   file = getStringFromJson(param,"file",null);
		String path=getStringFromJson(param,"path",null);
		String url =getStringFromJson(param,"url", null);
		int canSkip = getIntFromJson(param,"canSkip",1);
		int preLoading = getIntFromJson(param,"preLoading",1);
	   	int isCutForSuit = getIntFromJson(param,"fillCut",0);
	   	int isFullScreen = getIntFromJson(param,"fillFull",0);
	   	getIntFromJson(param,"cgFlag",0);

		Log.i("====>>>>>isCutForSuit:",""+isCutForSuit);
		
	    if( path == null && url == null && file==null){
	    	 if (callBack > 0){
	    		 final String result = String.format("return { isSuccess = false}");
	    		mContext.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, result);
						}
				  });
	    	 }
			return "1";
	    }
	    
		VideoReviewMgr.getInstance().initMgr(getContext());
		VideoReviewMgr.getInstance().setIsShowLoading(preLoading == 1);
		VideoReviewMgr.getInstance().setIsCanSkip(canSkip == 1);
		VideoReviewMgr.getInstance().setIsCutForSuit(isCutForSuit == 1);
		VideoReviewMgr.getInstance().setIsFullScreen(isFullScreen == 1);
		VideoReviewMgr.getInstance().setCompleteCallBack(new IPlayMediaComPlete() {
			@Override
			public void onFinish(final int type, String id) {

				if (callBack > 0){
					 // The finish type from VideoReviewMgr is forwarded as-is; the Lua function is
					 // not released, so it can receive later completions.
					 final String result = String.format("return { isSuccess = true , type =%d }",type );
					 mContext.runOnGLThread(new Runnable() {
							@Override
							public void run() {
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack,result );
							}
					   });
				}
			}
		});
		
	       if( url != null  ){
	    	   VideoReviewMgr.getInstance().playRemoteVideo(url);
	       }else if(path != null){
	    	   VideoReviewMgr.getInstance().playLocalVideo(path);
	       }else if(file != null) {
	    	   VideoReviewMgr.getInstance().playAssetsVideo(file);
	       }  
	    
		 return "1";
	}

	//视频播放控件
	public static String playVideo(String param,int callback){
		return  getInstance().playVideo_(param,callback);
	}

	/*停止播放视频*/
	public String stopPlayingVideo_(){
		// Delegates to the shared video manager; the completion callback, if any, is not invoked
		// here.
		VideoReviewMgr.getInstance().stopPlayingVideo();
		return "1";
	}

	/*停止播放视频*/
	public static String stopPlayingVideo(){
		return  getInstance().stopPlayingVideo_();
	}




	public static String getAndroidOpenUUID(){
		// A new random UUID is generated on every call, so the value is not a stable device
		// identifier.
		UUID uuid = UUID.randomUUID();
		String uuidStr = uuid.toString();
		return uuidStr;
	}



	public static int getDisplayRotation()
	{
		return getInstance().getDisplayRotation_();
	}

	//获取的是屏幕方向常量 (0~3)
	public int getDisplayRotation_(){
		// Surface constants: 0 is ROTATION_0, 1 is ROTATION_90, 2 is ROTATION_180 and 3 is
		// ROTATION_270.
		int rotation = ((WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
			printDebug("Activity Rotation rotation:" +rotation);
		return rotation;
	}

	public String setDeviceRotationListener_(int listener){
		deviceRotationChangeListener = listener;
		return "1";
	}

	public static String setDeviceRotationListener(int listener){
		return  getInstance().setDeviceRotationListener_(listener);
	}


 	/**
 	 * Called from the sensor listener; when the display rotation differs from the last reported
 	 * one, it posts " return {old = 1, new = 3}" style chunks to the listener. deviceRotation only
 	 * updates while a listener is registered.
 	 */
 	public void onDeviceOrantationChanged(){
		if (deviceRotationChangeListener <= 0)
			return;
		final int rotation = getDisplayRotation_();
	    final int temp = deviceRotation;
		if (temp != rotation){
			deviceRotation = rotation;
			mContext.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					String s =  String.format(" return {old = %d, new = %d}",temp,rotation);
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(deviceRotationChangeListener, s);
				}
			});
		}
	}



	/**
	 * State 1 sets the enable flag before registering, because registerDeviceOrantationListener_
	 * refuses to register while the flag is false; any other state clears the flag and
	 * unregisters.
	 */
	public void setDeviceOrantationListenerState_(int state) {
		if (state == 1) { // 当state == 1 开启方向感应
			isEnableSensorManager = true;
			registerDeviceOrantationListener();
		} else { //当state 不等于1 移除方向感应器
			isEnableSensorManager = false;
			cleanDeviceOrantationListener();
		}
	}

	public static void setDeviceOrantationListenerState(int state){
		getInstance().setDeviceOrantationListenerState_(state);
	}

	public static String cleanDeviceOrantationListener(){
		return getInstance().cleanDeviceOrantationListener_();
	}

	public String cleanDeviceOrantationListener_(){
		Log.i("cleanListener>>","cleanDeviceOrantationListener_ isEnableSensorManager:"+isEnableSensorManager);
	    // A manager that was never created means nothing was registered, so there is nothing to
	    // unregister.
	    if (mSensorManager != null){
			mSensorManager.unregisterListener(mSensorEventListener);
			Log.i("cleanListener>>","cleanDeviceOrantationListener_ success!!");
		}
		return "1";
	}

	public static String registerDeviceOrantationListener(){
		return getInstance().registerDeviceOrantationListener_();
	}

	public String registerDeviceOrantationListener_() {
		Log.i("registerListener>>","registerDeviceOrantationListener_ isEnableSensorManager:"+isEnableSensorManager);
		if (isEnableSensorManager == false)
			return "0";
		if (getContext() == null) {
			return "0";
		}
		if (mSensorManager == null) {
			mSensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
		}
		//获取加速度传感器并注册监听
		if(mSensorManager != null){
			Log.i("registerListener>>","SensorManager.registerListener success!");
			// The accelerometer only serves as a frequent trigger at game rate; the listener
			// ignores its values and reads the display rotation instead.
			mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		}
		return "1";
	}

	public SensorEventListener mSensorEventListener = new SensorEventListener(){
		public void onAccuracyChanged(Sensor sensor, int accuracy){
		}

		public void onSensorChanged(SensorEvent event){
			// The default display is fetched once and cached for all later sensor events.
			if (mDefDisplay == null){
				mDefDisplay = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			}
		int rotation = mDefDisplay.getRotation();
		Log.i("onSensorChanged>>","mDeviceRotation:"+mDeviceRotation+" rotation:"+rotation);
		if(mDeviceRotation != rotation) {
			mDeviceRotation = rotation;
			SYNative.getInstance().onDeviceOrantationChanged();
		}
	   };
 };

	public MediaPlayer.OnPreparedListener  pl = new MediaPlayer.OnPreparedListener() {		          
			    public void onPrepared(MediaPlayer mp) {
			    		// Only a positive pausePoint causes a seek and is then reset to -1; a
			    		// value of 0 starts from the beginning and stays 0.
			    		if (pausePoint > 0){
			        	    mp.seekTo(pausePoint); 
			        	    pausePoint = -1;
			    		}
			        	    mp.start();
			        	    isplaying = true;
			    		}
			      };	
	   
	   
		 
	/**
	 * Each time the surface is created, including after it is destroyed and rebuilt when the app
	 * returns from the background, any old player is released and a new one is built from the
	 * asset at mvPath. prepareAsync hands off to the prepared listener, which seeks to pausePoint
	 * and starts playback.
	 */
	public SurfaceHolder.Callback svcb =new  SurfaceHolder.Callback() {
			    	@Override
			    	public   void surfaceChanged(   SurfaceHolder   holder,  int format, int width, int height) {    		
			    	}
			    	@Override
			    	public  void surfaceCreated(SurfaceHolder holder) {
			          	        	
			        	if(m_mp != null) {           			
			        			m_mp.stop();	            		      
			        			m_mp.reset();	            		      
			        			m_mp.release();    
			        			m_mp = null;            		      
			        	}
			        	if(m_mp == null){
			                  try{
			                	  // openFd needs the asset to be stored uncompressed in the
			                	  // package; otherwise it throws and the catch below reports
			                	  // failure.
			                	  AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd(mvPath);
			                      m_mp = new MediaPlayer();
			                      m_mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			                      m_mp.setDisplay(m_sv.getHolder());
			                      m_mp.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());			        			        
			                      
			                      m_mp.setOnPreparedListener(pl);
			                      m_mp.setOnCompletionListener(cl);
			                      m_mp.setLooping(false);
			                      m_mp.prepareAsync();	                
			                  }catch(Exception e){
			                	  e.printStackTrace();
			                	  // On any failure Lua is told false, the player is released and
			                	  // the layout detached, so the game becomes visible again.
			                	  mvCallback(false);
			                	  if (m_mp != null )
			                	  {
			                			m_mp.stop();
			                			m_mp.reset();	    
			                			m_mp.release();        
			                			m_mp = null;  
			                	  }	
			                	  
		                      if(MovieLayout != null){ 		
		                    	   
		         			    	if (m_sv != null) {
		                    	           m_sv.setKeepScreenOn(false);
		         			    	}
		              	     ViewParent vp = MovieLayout.getParent();
		            			    	if(vp != null) 			
		            			    		((ViewGroup)vp).removeView(MovieLayout);
		                    	 MovieLayout = null;            		   
		                    	 m_tvstop = null;                       	     	     	     	      

		                      }
	                      
		                      isplaying = false;	             	               		                      
			                	    	
			                  }        		
			            } 	     	     
			    	}
			    	
			    	@Override
			    	public void surfaceDestroyed(SurfaceHolder holder) {
			    	
			    		
			    	}
			}; 

	public void mvCallback(boolean isPlayDown){
		// The reply is " return { true }" for a finished or skipped cutscene and " return { false
		// }" for a failure; the function is released after one call, and an id of 0 sends nothing.
		if (mvCompleteCallBack > 0){
			String result;	
			if (!isPlayDown){
				result = String.format(" return { false }");
			}else{
				result = String.format(" return { true }");
			}
			callbackLuaFuncNRelease(mvCompleteCallBack, result);
		}
	}
	   
	public MediaPlayer.OnCompletionListener cl = new MediaPlayer.OnCompletionListener(){
   		public void onCompletion(MediaPlayer mp) {
   			// The completion event is moved to the UI thread because it detaches views; the
   			// callback id and the skip flag are reset to their defaults after the reply.
   			getContext().runOnUiThread(new Runnable(){
	 	            @Override
	 	            public void run(){	 	            	 	           
 	            	if (m_mp !=null) {
    					   m_mp.stop();	            		      
    					   m_mp.reset();	            		      
    					   m_mp.release();    
    					   m_mp = null;            		      
 	            	}
           		    if(MovieLayout != null){ 		
      			    	 if (m_sv != null) {     		    
                    	           m_sv.setKeepScreenOn(false);
      			    	}
           		     ViewParent vp = MovieLayout.getParent();
         			    	if(vp != null) 			
         			    		((ViewGroup)vp).removeView(MovieLayout);
        		       MovieLayout = null;            		   
        		       m_tvstop = null;                       	     	     	     	      
        		     } 
           		     isplaying = false;
           		     mvCallback(true);           		     
           		     mvCompleteCallBack = 0;
           		     mvCanJump = 1;
	        		 }    
	        });       	    	   
	   }
    };   
	  
	   	public static String canPlayCG(){	   		
	   		// Reports "1" unconditionally.
	   		return "1";
	   }

    /**
     * Created with the default constructor, so it is bound to the looper of the thread that first
     * builds this singleton. BUTTONTIMEUP hides the stop label only while a cutscene is playing.
     */
    public Handler mhandler = new Handler(){
   	
            public void handleMessage(Message msg){
	          	  super.handleMessage(msg);        	  	  	
	          	switch(msg.what){
	          	case BUTTONTIMEUP :
	          		 if(m_tvstop != null && isplaying == true){
		          		  m_tvstop.setVisibility(View.GONE); 	 
		          		  cancount = true;
		          	  }		           		
		              break;		                	  
		         }      	   
	       }
    };
	    
    public  BroadcastReceiver   m_br = new  BroadcastReceiver()  {
		public void onReceive(Context context, Intent intent)  {			  
	
		 }
    };    

	/*系统存储可用大小，单位字节*/
	public static String getSystemStoreAvailableSize(){
		return getInstance().getSystemStoreAvailableSize_();
	}

	public String getSystemStoreAvailableSize_(){
		// Measures the system root partition, not app storage; available blocks times block size,
		// so 1000 blocks of 4096 bytes gives "4096000". The long getters are used from API 18.
		StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
		long blockSize;
		long availableBlocks;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			availableBlocks = stat.getAvailableBlocksLong();
		} else {
			blockSize = stat.getBlockSize();
			availableBlocks = stat.getAvailableBlocks();
		}
		long size = availableBlocks * blockSize;
		printDebug("系统存储可用 getSystemStoreAvailableSize:" + size + "b");
		return String.valueOf(size);
	}

	/*系统存储总大小，单位字节*/
	public static String getSystemStoreHoldSize(){
		return getInstance().getSystemStoreHoldSize_();
	}

	public String getSystemStoreHoldSize_(){
		// Same partition as the available-size query, but total blocks are counted instead of free
		// ones.
		StatFs stat = new StatFs(Environment.getRootDirectory().getPath());
		long blockSize;
		long blockCount;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			blockSize = stat.getBlockSizeLong();
			blockCount = stat.getBlockCountLong();
		} else {
			blockSize = stat.getBlockSize();
			blockCount = stat.getBlockCount();
		}
		long size = blockCount * blockSize;
		printDebug("系统存储总大小 getSystemStoreHoldSize:" + size + "b");
		return String.valueOf(size);
	}

	/*外部存储卡可用大小，未挂载时为0*/
	public static String getSdcardStoreAvailableSzie(){
		return getInstance().getSdcardStoreAvailableSzie_();
	}

	public String getSdcardStoreAvailableSzie_(){
		long size;
		// Returns "0" when external storage is not mounted; otherwise it multiplies available
		// blocks by block size on that volume.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(sdcardDir.getPath());
			long blockSize;
			long availableBlocks;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				availableBlocks = stat.getAvailableBlocksLong();
			} else {
				blockSize = stat.getBlockSize();
				availableBlocks = stat.getAvailableBlocks();
			}
			size = availableBlocks * blockSize;
		} else {
			size = 0;
		}
		printDebug("外部存储卡可用大小 getSdcardStoreAvailableSzie:" + size + "b");
		return String.valueOf(size);
	}

	/*外部存储卡总大小，未挂载时为0*/
	public static String getSdcardStoreHoldSzie(){
		return getInstance().getSdcardStoreHoldSzie_();
	}

	public String getSdcardStoreHoldSzie_(){
		long size;
		// Total size of the external volume, or "0" when it is not mounted.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(sdcardDir.getPath());
			long blockSize;
			long blockCount;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				blockSize = stat.getBlockSizeLong();
				blockCount = stat.getBlockCountLong();
			} else {
				blockSize = stat.getBlockSize();
				blockCount = stat.getBlockCount();
			}
			size = blockCount * blockSize;
		} else {
			size = 0;
		}
		printDebug("外部存储卡总大小 getSdcardStoreHoldSzie:" + size + "b");
		return String.valueOf(size);
	}

	/*设备开机以来接收的总字节数*/
	public static String getInternetTotalRxBytes(){
		return getInstance().getInternetTotalRxBytes_();
	}

	public String getInternetTotalRxBytes_(){
		// Counts since boot across all interfaces; TrafficStats returns -1 (UNSUPPORTED) on
		// devices without these statistics.
		long totalRxBytes = TrafficStats.getTotalRxBytes();
		printDebug("接收字节数 getInternetTotalTxBytes:" + totalRxBytes + "b");
		return String.valueOf(totalRxBytes);
	}

	/*设备开机以来发送的总字节数*/
	public static String getInternetTotalTxBytes(){
		return getInstance().getInternetTotalTxBytes_();
	}

	public String getInternetTotalTxBytes_(){
		long totalTxBytes = TrafficStats.getTotalTxBytes();
		printDebug("发送字节数 getInternetTotalTxBytes:" + totalTxBytes + "b");
		return String.valueOf(totalTxBytes);
	}

	/**
	 * The core count is returned as a string, "-1" when the directory cannot be listed.
	 */
	public static String getProcessorCount(){
		getInstance();
		return String.valueOf(getNumberOfCPUCores());
	}

	/**
	 * Maximum frequency in kHz as a string, "-1" when unknown.
	 */
	public static String getProcessorFrequency(){
		getInstance();
		return String.valueOf(getCPUMaxFreqKHz());
	}
	  
	/**
	 * Accepts "cpu" followed only by digits, so cpu0 and cpu12 pass while cpufreq and cpuidle
	 * fail; a bare "cpu" also passes because the digit loop does not run.
	 */
	private static final FileFilter CPU_FILTER = new FileFilter() {
        @Override
        public boolean accept(File pathname) {
            String path = pathname.getName();
            //regex is slow, so checking char by char.
            if (path.startsWith("cpu")) {
                for (int i = 3; i < path.length(); i++) {
                    if (path.charAt(i) < '0' || path.charAt(i) > '9') {
                        return false;
                    }
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Vendor feature flag passed to the reflected isFeatureSupport call in hasNotchInScreenAtVoio.
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;    //是否有凹槽
		public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008; // 是否有圆角 (不一定有刘海,但一定是全面屏)
    /**
     * Sentinel -1 returned by the CPU helpers when a value cannot be read.
     */
    private static int DEVICEINFO_UNKNOWN = -1;

    /**
     * Gets the number of cores available in this device, across all processors.
     * Requires: Ability to peruse the filesystem at "/sys/devices/system/cpu"
     * @return The number of cores, or -1 if failed to get result
     */
    public static int getNumberOfCPUCores() {
        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
            // API 10 及以下按单核处理
            return 1;
        }
        int cores;
        try {
            // listFiles returns null when the directory cannot be read, and the resulting
            // NullPointerException is caught and mapped to -1.
            cores = new File("/sys/devices/system/cpu/").listFiles(CPU_FILTER).length;
        } catch (SecurityException e) {
            cores = DEVICEINFO_UNKNOWN;
        } catch (NullPointerException e) {
            cores = DEVICEINFO_UNKNOWN;
        }
        return cores;
    }

    /**
     * Reads each core's cpuinfo_max_freq, parses its leading digits (for example "1804800\n" gives
     * 1804800 kHz) and keeps the largest. When no core file yields a number, it falls back to the
     * "cpu MHz" line of /proc/cpuinfo scaled by 1000, and -1 means unknown.
     */
    public static int getCPUMaxFreqKHz() {
        int maxFreq = DEVICEINFO_UNKNOWN;
        try {
            // The core count is recomputed on each iteration; a count of -1 skips the loop and
            // goes straight to the fallback.
            for (int i = 0; i < getNumberOfCPUCores(); i++) {
                String filename =
                        "/sys/devices/system/cpu/cpu" + i + "/cpufreq/cpuinfo_max_freq";
                File cpuInfoMaxFreqFile = new File(filename);
                if (cpuInfoMaxFreqFile.exists()) {
                    byte[] buffer = new byte[128];
                    FileInputStream stream = new FileInputStream(cpuInfoMaxFreqFile);
                    try {
                        stream.read(buffer);
                        int endIndex = 0;
                        // Trim the first number out of the byte buffer.
                        while (buffer[endIndex] >= '0' && buffer[endIndex] <= '9'
                                && endIndex < buffer.length) endIndex++;
                        String str = new String(buffer, 0, endIndex);
                        Integer freqBound = Integer.parseInt(str);
                        if (freqBound > maxFreq) maxFreq = freqBound;
                    } catch (NumberFormatException e) {
                        //Fall through and use /proc/cpuinfo.
                    } finally {
                        stream.close();
                    }
                }
            }
            if (maxFreq == DEVICEINFO_UNKNOWN) {
                FileInputStream stream = new FileInputStream("/proc/cpuinfo");
                try {
                    int freqBound = parseFileForValue("cpu MHz", stream);
                    // "cpu MHz : 1500.000" gives 1500 and therefore 1500000 kHz; a missing line
                    // gives -1 × 1000 = -1000, which is not above -1, so the result stays -1.
                    freqBound *= 1000; //MHz -> kHz
                    if (freqBound > maxFreq) maxFreq = freqBound;
                } finally {
                    stream.close();
                }
            }
        } catch (IOException e) {
            maxFreq = DEVICEINFO_UNKNOWN; //Fall through and return unknown.
        }
        return maxFreq;
    }

    /**
     * Reads a the file from a given <code>FileInputStream</code>, find the value
     * of a given field, and return its value, if any. The format of the file
     * should be one or more lines containing a name, followed by optional whitespace,
     * a colon, optional whitespace, the value, optional whitespace, and a newline
     * @param textToMatch the text to match at the start of the line
     * @param stream the open <code>FileInputStream</code> to read from
     * @return the corresponding value, rounded to an <code>int</code>, or <code>DEVICEINFO_UNKNOWN</code> if not found
     */
    private static int parseFileForValue(String textToMatch, FileInputStream stream) {
        // Only the first 1024 bytes are read, so a field that starts later in the file is reported
        // as not found.
        byte[] buffer = new byte[1024];
        try {
            int length = stream.read(buffer);
            for (int i = 0; i < length; i++) {
                // Index 0 covers the first line; after a newline, i is moved onto the next line's
                // first character before prefix matching starts.
                if (buffer[i] == '\n' || i == 0) {
                    if (buffer[i] == '\n') i++;
                    for (int j = i; j < length; j++) {
                        int textIndex = j - i;

                        //Text doesn't match query at some point.
                        if (buffer[j] != textToMatch.charAt(textIndex)) {
                            break;
                        }
                        //Text matches query here.
                        if (textIndex == textToMatch.length() - 1) {
                            return extractValue(buffer, j);
                        }
                    }
                }
            }
        } catch (IOException e) {
        } catch (NumberFormatException e) {
        }
        return DEVICEINFO_UNKNOWN;
    }


    /**
     * Helper method for reading values after a colon in the given byte array
     */
    private static int extractValue(byte[] buffer, int index) {
        // Skips to the first digit before the end of the line and reads the run of digits, so
        // "1500.000" stops at the dot and gives 1500; a line with no digit gives -1.
        while (index < buffer.length && buffer[index] != '\n') {
            if (buffer[index] >= '0' && buffer[index] <= '9') {
                int start = index;
                index++;
                while (index < buffer.length && buffer[index] >= '0'
                        && buffer[index] <= '9') {
                    index++;
                }
                // With a high byte of 0, this deprecated constructor maps each byte to the char of
                // the same value, which turns ASCII digits into their characters.
                String str = new String(buffer, 0, start, index - start);
                return Integer.parseInt(str);
            }
            index++;
        }
        return DEVICEINFO_UNKNOWN;
    }

    public static boolean is64bit() {
    	boolean b64bit = false;
    	// From API 21, any supported 64-bit ABI counts; older versions look for "aarch64" on the
    	// first line of /proc/cpuinfo and stay false on read errors.
    	if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
    		b64bit = (Build.SUPPORTED_64_BIT_ABIS.length > 0);
    	}else{
    		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
			b64bit = reader.readLine().contains("aarch64");
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }	
        Log.i(TAG, "b64bit: "+b64bit);
        return b64bit;     
    }
    
    public static String getIs64bit() {
        return is64bit()?"1":"0";
    }	   
	   
	/**
	 * Static, so the result survives Clean; it stays "" unless the checker's callback reports
	 * something.
	 */
	private static String mEmulatorStr = "";
	private static boolean mIsEmulator = false;

	private static void StartCheckEmulator(Activity activity) {
		// The checker's boolean result is stored directly, and the callback separately records the
		// information string it finds.
		mIsEmulator = EmulatorCheckUtil.getSingleInstance().readSysProperty(activity, new EmulatorCheckCallback() {

			@Override
			public void findEmulator(final String emulatorInfo) {
				mEmulatorStr = emulatorInfo;
				Log.i(TAG, "StartCheckEmulator emulatorInfo: " + emulatorInfo);
			}
		});
		Log.i(TAG, "StartCheckEmulator mIsEmulator: " + mIsEmulator);
	}
	
    /**
     * StartCheckEmulator runs when init gets the activity. getEmulatorInfo stays "" until the
     * check finds something.
     */
    public static String getIsEmulator() {
        // Reports "0" until init has run the check.
        return mIsEmulator?"1":"0";
    }
    
    public static String getEmulatorInfo() {
    	return mEmulatorStr;
    }

	public static String setImgExtendWitheName(String json) // 设置其他类型
															// 图片格式 key 文件头
															// -- value 扩展名
	{
		// A null argument returns "0"; any other input returns "1", even when parsing fails.
		if (json == null)
			return "0";

		printDebug("setImgExtendWitheName:" + json);
		try {

			// Expects an array such as [{"key":"ABCD1234","value":"xyz"}]: a non-empty value adds
			// or replaces that header, and an empty value removes it. Lookups upper-case the
			// header first, so keys must be upper-case to match.
			JSONArray jsonArray = new JSONArray(json);

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject record = jsonArray.getJSONObject(i);
				String key = record.getString("key");
				String value = record.getString("value");

				if (!"".equals(value)) {
					NORMAL_IMG_TYPE.put(key, value);
				} else {
					if (NORMAL_IMG_TYPE.containsKey(key)) {

						NORMAL_IMG_TYPE.remove(key);
					}
				}
			}
		} catch (Exception ex) {

			ex.printStackTrace();
		}
		return "1";
	}

	public static void printDebug(String msg) {

		// OPEN_DEBUG is a compile-time constant, so with it false the logging call is dead code,
		// though callers still build the message string.
		if (OPEN_DEBUG) {
			Log.i(TAG_DEBUG, msg);
		}
	}	  
	   
}
