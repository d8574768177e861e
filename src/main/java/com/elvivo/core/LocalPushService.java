/*
 * Service that holds a list of scheduled local notifications. It saves the list as a JSON array in
 * xiyoupmsg.dat in the app files directory and posts a notification when an entry falls due while
 * the app is not in the foreground. Every start or bind goes through pushDataFlush. An intent
 * carrying "size" and "data0".."dataN-1" replaces the list, while a null intent reloads it from
 * the file. pushDataFlush then starts a fresh TaskThread that checks the list every second while
 * holding the service lock. The Elvivo_Xiyou_RestartService broadcast restarts the service with
 * the list read back from the file.
 */
package com.elvivo.core;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.IBinder;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONObject;

public class LocalPushService extends Service {

	///////////////////////////////////////////////////////////
	// PUBLIC MEMBER
	///////////////////////////////////////////////////////////

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("PushService", "LocalPushService onBind");
		// Binding runs the same flush but returns null, so no client receives a binder.
		pushDataFlush(intent);
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i("PushService", "LocalPushService onCreate");
		IntentFilter filter = new IntentFilter();
		// The receiver is registered on the service itself and unregistered in onDestroy, so it
		// listens only while the service lives.
		filter.addAction("Elvivo_Xiyou_RestartService");

		mReceiver = new ServiceDestoryBroadCastReceiver();
		registerReceiver(mReceiver, filter);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onStart(Intent intent, int startId) {
		Log.i("PushService", "LocalPushService onStart");
		pushDataFlush(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i("PushService", "LocalPushService onStartCommand");
		// When the system restarts a killed sticky service with no pending start, the intent is
		// null, which makes pushDataFlush reload from the file.
		pushDataFlush(intent);
		// After Service Killed this service will restart automatically
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("PushService", "push_service destroy");
		if (mPushThread != null) {
			// Only sets the flag; the thread stops after its current sleep or check.
			mPushThread.setRunningState(false);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
	}

	
	
	public void sendRestartBC()
	{
		
		Intent intent = new Intent();
		intent.setAction("Elvivo_Xiyou_RestartService");
		// Uses the same extra layout pushDataFlush reads, although the receiver rebuilds its
		// intent from the saved file rather than from these extras.
		intent.putExtra("size", mLocalPushDatas.size() );

		for (int i=0; i<mLocalPushDatas.size(); i++)
		{
			intent.putExtra(String.format("data%d", i), mLocalPushDatas.get(i));
		}
		
		sendBroadcast(intent);
	}

	
	/**
	 * Synchronized on the service, the same lock TaskThread holds during checkPush, so the list is
	 * not replaced while a check is running.
	 */
	public synchronized void pushDataFlush( Intent intent )
	{
		mSaveIntent = intent;
		if( intent != null )
		{

			// Replaces the list rather than merging, so any entry missing from the intent is
			// dropped.
			mLocalPushDatas = new ArrayList<LocalPushData>();

			// A non-null intent with no "size" gives 0, so an empty array is stored and the saved
			// list is wiped.
			int nSize = intent.getIntExtra("size", 0);
			Log.i( " size ===> ", String.format("size:%d", nSize) );

			LocalPushData data = null;
			boolean bContinue;
			double nNow = 0;
			for (int i = 0; i < nSize; i++)
			{
				data = intent.getParcelableExtra(String.format("data%d", i));
				if (null != data)
				{
					bContinue = true;
					nNow = System.currentTimeMillis() / 1000.0 ;
					//修改过期的
					if( data.mPushTime <= nNow )
					{
						// Example: a daily entry at 1000 with now 90000 becomes 1000+86400=87400,
						// which is still past, then 173800, the first time later than now.
						if (data.mRepeatType == 1) {
							// add day 过期的调整到下次推送时间
							data.mPushTime = getCycleTime(data.mPushTime, 86400.0, nNow);
						} else if (data.mRepeatType == 2) {
							// add week node
							data.mPushTime = getCycleTime(data.mPushTime, 86400.0 * 7, nNow);
						} else {
							// A one-shot entry that is already past is dropped without a
							// notification.
							bContinue = false;
						}
					}
					
					if (bContinue) {
						mLocalPushDatas.add(data);
					}
				}
			}

			storeList( mLocalPushDatas );
		}
		else
		{
			// A missing, empty or unreadable file leaves the current in-memory list as it was.
			ArrayList<LocalPushData> temp = readLocalList();
			if (temp != null && temp.size() > 0) {
				mLocalPushDatas = temp;
			}
		}
		
		startPushThread();
	}

	/**
	 * Overwrites the whole file, because FileOutputStream without append truncates, with one
	 * object per entry. A null list is ignored.
	 */
	public void storeList( ArrayList<LocalPushData> list )
	{
		if( list == null )
		{
			return;
		}
		
		try {
			String 			filePathString;
			String strRootPath = getFilesDir().getAbsolutePath();
			if( strRootPath.endsWith( "/" ) || strRootPath.endsWith( "\\" ) )
			{
				filePathString = (strRootPath + "xiyoupmsg.dat");
			}
			else
			{
				filePathString = (strRootPath + "/xiyoupmsg.dat");
			}
			
			File file = new File( filePathString );
			if( !file.getParentFile().exists() )
			{
				file.getParentFile().mkdirs();
			}

			if( !file.exists() )
			{
				file.createNewFile();
			}
			
			JSONArray aJsonArray = new JSONArray();
			
			for (int i = 0; i < list.size(); i++)
			{
				JSONObject jsonObject = new JSONObject();
				
				jsonObject.putOpt("mNameString", list.get(i).mNameString);
				jsonObject.putOpt("mMsgString", list.get(i).mMsgString);
				// putOpt leaves out a null name or message. readLocalList's getString then throws
				// on that entry, and the whole read returns null.
				jsonObject.putOpt("mPushTime", list.get(i).mPushTime);
				jsonObject.putOpt("mRepeatType", list.get(i).mRepeatType);
			
				aJsonArray.put(jsonObject);
			}

			String strSavePlistString = aJsonArray.toString();
			if( null != strSavePlistString )
			{
				FileOutputStream fOutput = new FileOutputStream( file.getAbsolutePath() );
				fOutput.write( strSavePlistString.getBytes() );
				fOutput.flush();
				fOutput.close();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the directory or file is missing or when any read or parse step fails;
	 * otherwise returns a list, which may be empty.
	 */
	public ArrayList<LocalPushData> readLocalList()
	{
		try {
			
			String 			filePathString;
			String strRootPath = getFilesDir().getAbsolutePath();
			if( strRootPath.endsWith( "/" ) || strRootPath.endsWith( "\\" ) )
			{
				filePathString = (strRootPath + "xiyoupmsg.dat");
			}
			else
			{
				filePathString = (strRootPath + "/xiyoupmsg.dat");
			}
			
			File file = new File( filePathString );
			if( !file.getParentFile().exists() )
			{
				file.getParentFile().mkdirs();
				// A missing directory is created, and null is returned because no saved file can
				// exist yet.
				return null;
			}

			if( !file.exists() )
			{
				return null;
			}
			
			FileInputStream fis = new FileInputStream(file.toString());
			InputStreamReader isr = new InputStreamReader(fis);
			// 用定长字符读取
			BufferedReader bfr = new BufferedReader(isr);

			int readcount = 0;
			String line;
			char[] charBuffer = new char[1024];
			StringBuilder sb = new StringBuilder();

			// 读取文件内容
			while ((readcount = isr.read(charBuffer)) > 0) {
				line = new String(charBuffer, 0, readcount);
				sb.append(line);
			}

			// 一定不要忘记了关闭
			bfr.close();
			isr.close();
			fis.close();
			
			String jsonString = sb.toString();

			// The file must contain a JSON array; anything else throws, and the method returns
			// null.
			JSONArray jsonArray = new JSONArray(jsonString);
			
			ArrayList<LocalPushData> dataTemp = new ArrayList<LocalPushData>();
			for (int i = 0; i < jsonArray.length(); i++) {

				
				JSONObject object = jsonArray.getJSONObject(i);
				if (null != object) {
					String nameString = object.getString("mNameString");
					String msgString = object.getString("mMsgString");
					double pushTime = object.getDouble("mPushTime");
					int repeatType = object.getInt("mRepeatType");
					
					if ( nameString != null && msgString != null)
					{
						LocalPushData data = new LocalPushData(nameString, msgString, repeatType, pushTime);
						dataTemp.add(data);
					}
				}
			}
			
			return dataTemp;
		}
		catch(Exception e){
			e.printStackTrace();
			return null;
		}
		
	}
	
	public void startPushThread()
	{
		// The old thread is only flagged to stop, not joined. It may still be asleep or checking
		// when the new one starts; checks hold the service's lock, so they run one at a time.
		if( mPushThread != null )
		{
			mIsRunning = false;
			mPushThread.setRunningState( false );
			// Saves the current list, including times already rolled forward, before the new
			// thread takes over.
			if (mLocalPushDatas != null && mLocalPushDatas.size() > 0) {
				storeList(mLocalPushDatas);
			}
		}
		
		mIsRunning = true;
		mPushThread = new TaskThread();
		mPushThread.start();
	}
	
	
	
	/**
	 * 创建通知.
	 * 
	 * @param msg
	 * @param title
	 */
	public void createLocalNotification(String msg, String title)
	{
		Context context = getApplicationContext();
		String ns = Context.NOTIFICATION_SERVICE;
		// The notification title is always app_name; the title argument is not shown, and msg is
		// used for both the ticker and the body.
		String appName = context.getResources().getText(R.string.app_name).toString();
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
		
		Resources r = getResources();
		// Looks up the "icon" mipmap by name; when it is absent, the id is 0 and is only logged.
		int nIconId = r.getIdentifier("icon", "mipmap", getPackageName());
		if (nIconId <= 0)
		{
			Log.i( "com.elvivo.xiyou", "建立推送的时候，找不到图标资源");
		}
		
		// Used when no call_back_activity string resource gives the activity class to open on tap.
		String strCallBackActivity = "com.elvivo.yzg.YZGMain";
		int nId = r.getIdentifier("call_back_activity", "string", getPackageName());
		if (nId > 0)
		{
			strCallBackActivity = r.getString(nId);
		}
		else
		{
			Log.i( "com.elvivo.xiyou", "找不到点击推送图标回调的activity名称 ，请在string 资源中配置 call_back_activity ");
		}
		
		Intent intentIntent = new Intent();
		intentIntent.setClassName(context.getPackageName(), strCallBackActivity);
		PendingIntent contentItent = PendingIntent.getActivity(  context,  
                0,  
                intentIntent,  
                0);
		
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(nIconId);
		builder.setTicker(msg);
		builder.setContentTitle(appName);
		builder.setContentText(msg);
		builder.setWhen(System.currentTimeMillis());
		builder.setContentIntent(contentItent);
		// Every notification uses id 0, so each new one replaces any earlier one still showing.
		mNotificationManager.notify(0, builder.getNotification());
	}
	
	/**
	 * True only when a process named exactly the package name has foreground importance; a null
	 * process list gives false.
	 */
	public boolean isAppOnForeground()
	{ 
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
		.getSystemService(Context.ACTIVITY_SERVICE); 
		String packageName = getApplicationContext().getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();   
		if (appProcesses == null)
		{
			return false;
		}
		   
		for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
		{
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
			{   
				return true;   
			}   
		}   
		return false;

	}
	
	/**
	 * Returns the files directory of the current Cocos2dx activity, not of this service; that
	 * activity must exist.
	 */
	public static String getSDCardPath ()
	{
		Cocos2dxActivity currentActivity = Cocos2dxActivity.getContext();       		
		String path = currentActivity.getFilesDir().getAbsolutePath();          		
		return path;  
	}
	
	//msg 1 秒为单位
	public double getCycleTime( double msg , double step , double nowtime )
	{
		if( step <= 0 )
		{
			return msg;
		}
		
		while( true )
		{
			if( msg > nowtime )
			{
				return msg;
			}
			
			msg += step;
		}
	}
	
	
	///////////////////////////////////////////////////////////
	// critial area
	///////////////////////////////////////////////////////////
	private ArrayList<LocalPushData> mLocalPushDatas = new ArrayList<LocalPushData>();
	/**
	 * The current checker thread; startPushThread flags the old one to stop and replaces it.
	 */
	private TaskThread mPushThread = null;
	private Intent mSaveIntent = null;
	private boolean mIsRunning = false;
	private ServiceDestoryBroadCastReceiver mReceiver = null;
	
	///////////////////////////////////////////////////////////
	// internal class
	///////////////////////////////////////////////////////////
	class TaskThread extends Thread
	{
		/**
		 * volatile, so a stop flag set from another thread is seen by the run loop.
		 */
		private volatile boolean isrunning = false;
		
		public TaskThread ()
		{
			super();
			isrunning = true;
		}
		
		@Override
		public synchronized void start ()
		{
			super.start();
		}
		
		public void setRunningState (boolean running)
		{
			isrunning = running;
		}
		
		/*
		 * 检查到期的消息推送
		 */
		private void checkPush()
		{
			// i counts visited entries and nRemove counts removed ones, so i - nRemove is the
			// current index. Example: [A one-shot due, B] removes A at index 0, then i=1 and
			// nRemove=1 reach B at index 0.
			int i = 0;
			
			LocalPushData data = null;
			double nNow = System.currentTimeMillis() / 1000.0 ;
			int nRemove = 0;
			
			while (i - nRemove < mLocalPushDatas.size())
			{
				data = mLocalPushDatas.get(i - nRemove);
					
					if (data == null)
					{
						i += 1;
						continue;
					}
					
					if ( nNow < data.mPushTime)
					{
						i += 1;
						continue;
					}
					
					// A due entry is notified only when the app is in the background, but it is
					// advanced or removed either way.
					if( isAppOnForeground() == false )
					{
						//发送通知
						createLocalNotification(data.mMsgString, data.mNameString);
					}

					//设置下一个推送
					if (data.mRepeatType == 1) {
						// add day
						data.mPushTime += 86400.0;
					} else if (data.mRepeatType == 2) {
						// add week node
						data.mPushTime += 86400.0 * 7;
					} else {
						mLocalPushDatas.remove(i - nRemove);
						nRemove++;
					}
					
					// The file is rewritten after every due entry, so a restart keeps the advanced
					// times.
					storeList(mLocalPushDatas);
				i += 1;
			}
			
			
		}
		
		@Override
		public void run ()
		{
			super.run();
			
			while( isrunning )
			{
				try{
					// The thread sleeps before taking the lock, so pushDataFlush can run between
					// checks.
					Thread.sleep(1000);
					if( null == mLocalPushDatas )
					{
						Thread.sleep(10000);
						continue;
					}
					
					synchronized (LocalPushService.this) {
						checkPush();
					}
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
					// An interrupt ends the thread for good.
					break;
				}
			}
		}
	}
	
	public class ServiceDestoryBroadCastReceiver extends BroadcastReceiver {
		 
		@Override
		public void onReceive(Context context, Intent intent) {
			 if(intent.getAction().equals("Elvivo_Xiyou_RestartService")){
				 
				 Intent localIntent = new Intent();

				 // Reads the saved file, not the broadcast's extras. If the file is missing or
				 // empty, the intent has no "size", and pushDataFlush then stores an empty list.
				 ArrayList<LocalPushData> tempList = readLocalList();
				 
				 if (tempList != null && tempList.size() > 0) {
					 localIntent.putExtra("size", tempList.size());
					 for (int i = 0; i < tempList.size(); i++ ) {
						 localIntent.putExtra(String.format("data%d", i), tempList.get(i));
					 }
				 }
				 localIntent.setClass(context, LocalPushService.class);

				 context.startService(localIntent);
			 }
		}
	}
}
