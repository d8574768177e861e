/*
 * Singleton that receives the host activity's lifecycle events and passes them on to the crash
 * handler, SYNative, NmgAudioRecorder, ScanInter and the FFmpeg loader. init must run first,
 * because the wake lock in activityOnResume reads m_context. Clean clears the static instance, so
 * the next getInstance builds a new bridge that needs init again. The screen-dim wake lock is
 * acquired on every resume and released on pause.
 */
package com.elvivo.core;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import com.elvivo.core.voice.NmgAudioRecorder;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class ActivityBridge {

	/**
	 * Builds the instance on the first call, and again after Clean has set s_Instance to null.
	 */
	public static ActivityBridge getInstance ()
	{
		if( null == s_Instance )
		{
			s_Instance = new ActivityBridge();
		}
		return s_Instance;
	}
	
	public void onDestroy ()
	{
		this.Clean();
	}
	
	public Cocos2dxActivity getContext ()
	{
		return this.m_context;
	}
	
	public void init (Cocos2dxActivity context)
	{
		this.m_context = context;
		// A null path makes CrashHandler pick its default log file under getSDCardPath.
		CrashHandler.getInstance().init( null );

		PSNetwork.init( context );
		PSNative.init( context );
		SYNative.getInstance().init( context );
		NmgAudioRecorder.getInstance().init( context );
		ScanInter.getInstance().init( context );

		try {
			// If the device cannot run the binary, the error is only logged and init carries on.
			FFmpeg.getInstance( context ).loadBinary( new LoadBinaryResponseHandler() );
		} catch (FFmpegNotSupportedException e) {
			Log.e( "ActivityBridge", "ffmpeg binary not supported on this device", e );
		}
	}
	
	public void Clean ()
	{
		// The static reference is cleared before the managers are cleaned, so a later getInstance
		// returns a fresh bridge whose m_context is null.
		ActivityBridge.s_Instance = null;

		SYNative.getInstance().Clean();
		NmgAudioRecorder.getInstance().Clean();
	}
	
	public void onTrimMemory (int level)
	{
		SYNative.getInstance().ReceiveMemoryWarning();
	}
	
	public void onLowMemory ()
	{
		SYNative.getInstance().ReceiveMemoryWarning();
	}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		ScanInter.getInstance().onActivityResult( requestCode, resultCode, data );
		SYNative.getInstance().onActivityResult( requestCode, resultCode, data );
	}

	public void onStop ()
	{
	}
	
	public void activityOnPuase ()
	{
		// With reference counting off, this one release undoes any number of earlier acquires.
		if( null != m_wakelock && m_wakelock.isHeld() )
		{
			m_wakelock.release();
		}

		SYNative.getInstance().pauseMedia();
	}
	
	public void activityOnResume ()
	{
		// The lock is created on the first resume and reused after that.
		if( m_wakelock == null )
		{
			PowerManager pm = (PowerManager) m_context.getSystemService( Context.POWER_SERVICE);
			m_wakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "YZG:WAKELOCK");
			// Non-counted, so repeated resumes don't stack acquisitions that pause would then need
			// to match.
			m_wakelock.setReferenceCounted( false );
		}
		
		m_wakelock.acquire();
	}
	
	public void appBecomeBackgroud ()
	{
	}

	public void appBecomeActive ()
	{
	}
	

	static ActivityBridge s_Instance = null;

	private PowerManager.WakeLock m_wakelock = null;
	private Cocos2dxActivity m_context = null;
}
