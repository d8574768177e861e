/*
 * Lua-facing entry points for phone verification, each static method forwarding to a lazily
 * created singleton; setMessageListener stores the listener id through setMsgListener and returns
 * "1", and a helper reads string fields from JSON text.
 */
package com.elvivo.core;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 短信验证码SDK
 * */
public class SmsSDKInter  extends ManagerBase
{

	static SmsSDKInter s_Instance;
	
	@Override
	public void init(Cocos2dxActivity contex) 
	{
		super.init(contex);
	}
	
	/**
	 * Returns the same instance after the first call, so all static entry points share one object.
	 */
	public static SmsSDKInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new SmsSDKInter();
		return s_Instance;
	}

	static private String appKey = "YOUR_APP_KEY";// 请替换为您申请的appKey
	static private String appSecret = "YOUR_APP_SECRET";// 请替换为您申请的appSecret

	@Override
	public void onDestroy()
	{
	}
	
	
	public String setMessageListener_(int nMsgListener) 
	{
		SmsSDKInter inst = getInstance();
		inst.setMsgListener(nMsgListener);
		return "1";
	}
	/**
	 * Always returns "1" after registering, whatever the id.
	 */
	static public String setMessageListener(int nMsgListener)
	{
		return getInstance().setMessageListener_(nMsgListener);
	}

	public void getVerificationCode_(String phone, String zoneCode) {
	}
	static public void getVerificationCode(String phone, String zoneCode)
	{
		getInstance().getVerificationCode_(phone,zoneCode);
	}

	public void verifyPhone_(String phone, String zoneCode,String verificationCode) {
	}
	static public void verifyPhone(String phone, String zoneCode,String verifyCode)
	{
		getInstance().verifyPhone_(phone, zoneCode, verifyCode);
	}

	/**
	 * Json字符串中提取 字段内容
	 * @param jstr  Json格式字符串
	 * @param key  Json字符串内的键KEY
	 * @return  jstr 中 key 对应的value。
	 *
	 */
	public String getStrFromJstr(String jstr,String key){
		// Malformed JSON or a missing key is caught, printed and turned into a null return, so
		// callers must check for null.
		try {
			JSONObject jsonObject = new JSONObject(jstr);
			return jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  null;
	}
}
