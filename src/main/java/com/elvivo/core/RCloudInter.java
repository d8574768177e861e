/*
 * Static entry points, each forwarding to an instance method on a lazily created singleton that
 * returns the string "1" without further work; it also offers a JSON field lookup helper and a
 * process-name lookup that returns null.
 */
package com.elvivo.core;

import android.content.Context;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 融云SDK 接口
 * */
public class RCloudInter  extends ManagerBase
{
    private static String myRoomId;
	static RCloudInter s_Instance;
	
	@Override
	public void init(Cocos2dxActivity contex) 
	{
		super.init(contex);

	}

	/**
	 * Creates the shared instance on first call and returns that same object afterwards, so every
	 * static entry point works on one instance.
	 */
	public static RCloudInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new RCloudInter();
		return s_Instance;
	}

	public static String InitSDK(String appKey){
		return getInstance().initSDK_(appKey);
	}

	public static String setMessageListener(int msgListener){
		return getInstance().setMessageListener_(msgListener);
	}

	public static String connect(String token){
		return getInstance().connect_(token);
	}

	public static String sendMessage(String message){
		return getInstance().sendMessage_(message);
	}

	public static String joinChatRoom(String params){
		return getInstance().joinChatRoom_(params);
	}

	public String initSDK_(String appKey) {
		return "1";
	}

	public String setMessageListener_(int msgListener) {
		return "1";
	}

	public String connect_(String token) {
		return "1";
	}

	public String sendMessage_(String message) {
		return "1";
	}

	public String joinChatRoom_(String params) {
		return "1";
	}


	/**
	 * Json字符串中提取 字段内容
	 * @param jstr  Json格式字符串
	 * @param key  Json字符串内的键KEY
	 * @return  jstr 中 key 对应的value
	 */
	public String getStrFromJstr(String jstr,String key){
		// Any JSONException, from malformed text or a missing key, is printed and the method falls
		// through to return null; e.g. key "b" in {"a":"x"} gives null.
		try {
			JSONObject jsonObject = new JSONObject(jstr);
			return jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  null;
	}

	static public String getCurProcessName(Context context) {
		return null;
	}
}
