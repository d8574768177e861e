/*
 * Bridges Lua calls to QR code scanning and generation: ScanQrCode opens the capture screen for a
 * result, and onActivityResult sends the decoded text back as a Lua chunk through pushMessage.
 * CreateQrCode reads fields from a JSON string, builds a bitmap with a drawable logo, writes it as
 * a PNG and reports the saved path the same way. All static entry points go through one lazily
 * created singleton, and setMessageListener stores the listener id through setMsgListener.
 */
package com.elvivo.core;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.elvivo.qrcode.zxing.BitmapUtil;
import com.elvivo.qrcode.zxing.android.CaptureActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 扫描二维码
 * */
public class ScanInter extends ManagerBase
{
	private final static String TAG = "cocos2dx";
	/**
	 * Request code that ties the capture screen's result back to onActivityResult; results with
	 * any other code are ignored there.
	 */
	private static final int SCANNING_CODE = 1496;
	private static final String DECODED_CONTENT_KEY = "codedContent";
	private static final String DECODED_BITMAP_KEY = "codedBitmap";
	static ScanInter s_Instance;
	
	@Override
	public void init(Cocos2dxActivity contex) 
	{
		super.init(contex);
		Log.e(TAG, "二维码生成与扫描 使用开源zxing 1.0.0 init");

	}
	
	public static ScanInter getInstance()
	{
		if (s_Instance == null)
			s_Instance = new ScanInter();
		return s_Instance;
	}
	
	
	public String setMessageListener_(int nMsgListener) 
	{
		ScanInter inst = getInstance();
		inst.setMsgListener(nMsgListener);
		return "1";
	}
	static public String setMessageListener(int nMsgListener)
	{
		return getInstance().setMessageListener_(nMsgListener);
	}
		
	/**
	 * 打开扫描界面扫描二维码
	 */
	private void ScanQrCode_()
	{
		// Started for a result with SCANNING_CODE so the reply reaches onActivityResult below.
		Intent openCameraIntent = new Intent(getContext(),CaptureActivity.class);
		getContext().startActivityForResult(openCameraIntent, SCANNING_CODE);
	}

	/**
	 * 扫描界面返回后调用，通过 requestCode 判断
	 * 扫描结果通过 pushMessage 回调给 lua：
	 *           "return {type = 1, param = {content = \"%s\"}}"  表示扫描结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == SCANNING_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// String.valueOf turns a missing extra into the text "null", so Lua then
					// receives content = "null" rather than no message.
					String codedContent =  String.valueOf(data.getStringExtra(DECODED_CONTENT_KEY));
					Log.e(TAG, "二维码 扫描结果： "+ codedContent );
					pushMessage(String.format("return {type = 1, param = {content = \"%s\"}}", escapeLuaString(codedContent)));
				}
			}
		}
	}

	// 转义 lua 字符串字面量中的特殊字符
	private static String escapeLuaString(String str) {
		// Backslashes are doubled first so the backslashes added for quotes and line breaks are
		// not doubled again; e.g. a"b becomes a\"b.
		return str.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	
	/** 生成二维码
	 * @param jsonStr  来自lua的Json字符串，包含字段：
	 *   content       二维码内容
	 *   imageDirPath  图片保存目录
	 *   imageName     图片文件名
	 *   imgWidth      图片宽度（默认 100）
	 *   showLogoFlag  是否显示logo（默认 0）
	 * 生成成功后回调 lua："return {type = 2, param = {filePath = \"%s\"}}"
	 * */
	public void CreateQrCode_(String jsonStr){
		String content = getStrFromJstr(jsonStr,"content");
		String imageDirPath =  getStrFromJstr(jsonStr,"imageDirPath");
		// Width and logo flag fall back to 100 and 0 when the key is absent or not an integer;
		// e.g. {"content":"x"} gives width 100.
		int imgWidth = getIntFromJstr(jsonStr, "imgWidth", 100);
		int showLogoFlag = getIntFromJstr(jsonStr, "showLogoFlag", 0);
		String imageName =  getStrFromJstr(jsonStr,"imageName");
		createQrImage(content, imageDirPath,imageName,imgWidth,showLogoFlag);
	}

	// 根据  本机图片创建二维码Bitmap
	private void createQrImage(String content, String filePath,String imageName,int nWidth,int showLogoFlag) {
		Log.e(TAG, "想要 生成二维码  内容" + content +"路径"+filePath );
		Log.e(TAG, "想要 生成二维码  宽度" + nWidth +"logo显示标志" + showLogoFlag);
		int itemResId = R.drawable.elvivo_qrcode_xy_neg_icon;
		try {
			Bitmap logo = BitmapFactory.decodeResource(getContext().getResources(),itemResId);
			// Only a non-null bitmap is saved; any exception is printed and swallowed, so Lua gets
			// no type 2 message when generation fails.
			Bitmap bitmapQrcode = BitmapUtil.createQRImage(content,nWidth, logo,showLogoFlag);
			if(bitmapQrcode != null)
				saveBitmap(bitmapQrcode,filePath,imageName);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void saveBitmap(Bitmap bitmap, String filePath,String imageName) throws IOException {
		String dirPath = filePath;
		// Directory and name are joined without a separator, so imageDirPath must end with one:
		// "/a/qr/" plus "b.png" gives "/a/qr/b.png".
		filePath = String.format("%s%s",filePath,imageName);
		Log.e(TAG, "开始保存二维码图片 filePath"+filePath);
		File dirfile = new File(dirPath);
		if(!dirfile.exists())
			dirfile.mkdirs();
		File file = new File(filePath);
		// An existing file of that name is removed so the new PNG replaces it.
		if (file.exists())
			file.delete();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The path is reported to Lua only when compression succeeds; write errors are printed
			// and end the method without a message.
			if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
				out.flush();
				out.close();
				Log.e(TAG, "保存二维码图片成功 路径是" + filePath);
				pushMessage(String.format("return {type = 2, param = {filePath = \"%s\"}}", filePath));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.e(TAG, "结束保存二维码图片");
	}

	/// 提供给 lua接口，扫描二维码，返回扫描结果
	static public void ScanQrCode(){
		getInstance().ScanQrCode_();
	}
	/// 提供给 lua接口，生成 二维码图片。
	static public void CreateQrCode(String info){
		getInstance().CreateQrCode_(info);
	}

	@Override
	public void onDestroy()
	{
	}
	
	/**
	 * Json字符串中提取 字段内容
	 * @param jstr  Json格式字符串
	 * @param key  Json字符串内的键KEY
	 * @return  jstr 中 key 对应的value。
	 *
	 */
	public String getStrFromJstr(String jstr,String key){
		try {
			JSONObject jsonObject = new JSONObject(jstr);
			return jsonObject.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  null;
	}
	/**
	 * Returns nDefault when the JSON is malformed, the key is missing or the value cannot be read
	 * as an int.
	 */
	public int getIntFromJstr(String jstr,String key,int nDefault){
		try {
			JSONObject jsonObject = new JSONObject(jstr);
			return jsonObject.getInt(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  nDefault;
	}
}
