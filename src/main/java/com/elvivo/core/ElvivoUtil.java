/*
 * Static helpers: info logging under a fixed tag, switched by OPEN_DEBUG_LOG, and JSON getters
 * that return the caller's default, and log why, when the key is missing or its value cannot be
 * converted.
 */
package com.elvivo.core;

import android.util.Log;

import org.json.JSONObject;

public class ElvivoUtil {

	private static String DEBUG_LOG_HEAD="ELVIVO DEBUG INFO ==>>";
	private static boolean OPEN_DEBUG_LOG=true;

	public static void print(String txt)
	{
		if (OPEN_DEBUG_LOG) {
			Log.i(DEBUG_LOG_HEAD, txt);
			
		}
	}

	public static int getJsonIntValue(JSONObject inJsonObj, String key, int defaultValue)
	{
		try {
			// getInt also accepts a numeric string such as "5"; any other value goes to the catch
			// and the default.
			return inJsonObj.getInt(key);
		} catch (Exception e) {
			print("获取json参数时出现了问题:key:"+key+" 返回默认值："+String.valueOf(defaultValue));
			e.printStackTrace();
		}
		return defaultValue;
	}

	public static String getJsonStringValue(JSONObject inJsonObj, String key, String defaultValue)
	{
		try {
			return inJsonObj.getString(key);
		} catch (Exception e) {
			print("获取json参数时出现了问题:key:"+key+" 返回默认值："+defaultValue);
			e.printStackTrace();
		}

		return defaultValue;
	}
}
