package com.baidu.speech;
import android.content.Context;
public class EventManagerFactory { public static EventManager create(Context context, String name) { return null; } }
