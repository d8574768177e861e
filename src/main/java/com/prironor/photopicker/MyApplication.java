/*
 * Stores the application context in a static field at startup so code without a Context can reach
 * it.
 */
package com.prironor.photopicker;

import android.app.Application;
import android.content.Context;

public class MyApplication extends Application{
    
    public static Context ApplicationContext;
    
    public static String userId;
    
    public void onCreate() {
        super.onCreate();
        ApplicationContext = getApplicationContext();
    }
}
