/*
 * Process-wide uncaught-exception handler. getInstance().init(path) installs it and fixes LOGPATH.
 * On a crash it appends a timestamp line and then the stack trace to that file, and passes the
 * exception to the handler that was the default before the first init.
 */
package com.elvivo.core;

import android.os.Environment;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Appends a timestamped separator and the stack trace of each uncaught exception to the file at
 * LOGPATH, then hands the exception on to the default handler it replaced.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler
{
    /**
     * Shared instance. uncaughtException writes the log only while this is set.
     */
    private static CrashHandler m_instance;
    /**
     * Empty until init sets it; every crash entry goes to this one file.
     */
    private static String LOGPATH = "";
    /**
     * The default handler that was in place before installation, called after the log is written.
     */
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Override
    public void uncaughtException(Thread thread, Throwable ex)
    {
    	if (this.m_instance != null) {
            try
            {
            	Log.i("Android ====>.. ", " 有异常 path = " + LOGPATH);

                // hh is a 12-hour field with no AM/PM marker, so 14:05:09 prints as 02:05:09; the
                // pattern also starts with a space.
                String now_time = new SimpleDateFormat(" yyyy-MM-dd   hh:mm:ss")
                        .format(new Date(System.currentTimeMillis()));

                // Both writers open in append mode, so earlier crashes are kept. The separator
                // writer is closed before the trace stream opens, so the separator comes first in
                // the file.
                FileWriter fw = new FileWriter(LOGPATH,true);
                String strSEP = ("===============" + now_time + "================\n \n");
                fw.write(strSEP);
                fw.flush();
                fw.close();

                FileOutputStream outStream = new FileOutputStream(LOGPATH,true);
                PrintStream printStream = new PrintStream(outStream);
                ex.printStackTrace(printStream);
                printStream.flush();
                printStream.close();
                outStream.close();
            }
            catch (FileNotFoundException e)
            {
                // A failed log write is only printed; the chained handler below still runs.
                e.printStackTrace();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // Hands the exception to the previous default handler, so its normal behaviour follows the
        // log write.
        if (mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    public void init(String path)
    {
        // Installed before LOGPATH is chosen. A null or blank path falls back to a file under
        // getSDCardPath. A second init keeps the handler saved by the first.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
        if( path != null && !"".equals( path.trim() ) )
        {
        	LOGPATH = path;
        }
        else
        {
			String strRootPath = getSDCardPath();
			// Avoids a doubled separator; for example "/storage/emulated/0" becomes
			// "/storage/emulated/0/xiyouCrashLog.log".
			if( strRootPath.endsWith( "/" ) || strRootPath.endsWith( "\\" ) )
			{
				LOGPATH = (strRootPath + "xiyouCrashLog.log");
			}
			else
			{
				LOGPATH = (strRootPath + "/xiyouCrashLog.log");
			}
        }
    }
    
	public static CrashHandler getInstance ()
	{
		if( null == m_instance )
		{
			m_instance = new CrashHandler();
		}
		
		return m_instance;
	}
	
	/**
	 * Returns the external storage root when it is mounted. Otherwise it returns the files
	 * directory of the current Cocos2dx activity, which must exist at that point.
	 */
	public static String getSDCardPath ()
	{
		String sDStateString = android.os.Environment.getExternalStorageState();
		if( sDStateString.equals(android.os.Environment.MEDIA_MOUNTED)) 
		{
			return Environment.getExternalStorageDirectory().toString();
		}
		else
		{
			Cocos2dxActivity currentActivity = Cocos2dxActivity.getContext();       		
    		String path = currentActivity.getFilesDir().getAbsolutePath();          		
    		return path;            	       	
		}		
	}
}
