/*
 * Base class for feature managers. It keeps the Cocos2dx activity and one registered Lua callback
 * handle, and provides empty lifecycle hooks that subclasses override as needed. Lua callbacks are
 * always queued on the GL thread through runOnGLThread rather than run on the caller's thread.
 * Clean drops the activity and releases the stored Lua function.
 */
package com.elvivo.core;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ManagerBase {
	public void init( Cocos2dxActivity context )
	{
		this.mContext = context;
	}
	
	public Cocos2dxActivity getContext()
	{
		return mContext;
	}
	
	public void Clean()
	{
		this.mContext = null;
		
		// Handles above 0 are live and -1 means none; resetting to -1 stops a second Clean from
		// releasing the same handle again.
		if( mListenerForMessage > 0 )
		{
			Cocos2dxLuaJavaBridge.releaseLuaFunction( this.mListenerForMessage );
			this.mListenerForMessage = -1;
		}
	}
	
	public void setMsgListener( int listener )
	{
		// A value of 0 or less leaves pushMessage and Clean with nothing to call or release.
		this.mListenerForMessage = listener;
	}
	
	public void pushMessage( final String strResult )
	{
		Log.i( "==========>>>>   " + mListenerForMessage , strResult);
		if( this.mListenerForMessage > 0 )
		{
			// The runnable reads mListenerForMessage when it runs on the GL thread, not when it is
			// queued.
			this.mContext.runOnGLThread(new Runnable() {
				@Override
	    		public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString( mListenerForMessage, strResult );
	    		}
	           });
		}
		
	}
	
	/**
	 * Unlike pushMessage, this checks mContext and takes the handler from the caller; the handler
	 * is not released here.
	 */
	public void callLuaFunctionWithStringInMain( final int handler, final String txt){
		if( this.mContext != null )
		{
			if( handler > 0 )
			{
				this.mContext.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString( handler, txt );
					}
				});
			}
		}
	}
	
	public void onCreate( Bundle savedInstanceState)
	{
		
	}
	
	public void onDestroy ()
	{}
	
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{}

	public void onNewIntent (Intent intent )
	{}

	public void onConfigurationChanged (Configuration newConfig)
	{}

	public void onStop ()
	{}

	public void onBackPressed ()
	{}
	
	public void onPause ()
	{}
	
	public void onResume ()
	{}
	
	public void onRestart ()
	{}

	public void onSaveInstanceState (Bundle outState)
	{}

	public void onStart ()
	{}

	public void onRequestPermissionsResult (int requestCode, java.lang.String[] permissions, int[] grantResults)
	{}
	
	
	protected Cocos2dxActivity mContext = null;
	private int mListenerForMessage = -1;
}
