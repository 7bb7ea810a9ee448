/*
 * Signs a user in. clickBtn checks the typed account and password, then runs login on a new
 * thread. login reads cached channel ids, gathers device and screen details, and posts them with
 * the credentials to the member-info service; on a non-empty result it fetches the head picture.
 * Results return to the UI thread as handler messages: success caches the user map, sets result
 * code 10 and closes the screen, and every outcome dismisses the progress dialog. userAccount and
 * userPass are written on the UI thread before the worker starts and are only read by it
 * afterwards.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserLoginActivity extends BaseActivity {
	
	@ViewInject(R.id.user_account)
	private EditText user_account;
	@ViewInject(R.id.user_pass)
	private EditText user_pass;
	
	private String userAccount = "" ;
	private String userPass    = "" ;
	
	private AlertDialog dlg;
	
	/**
	 * Runs on the thread that created the activity, so the toasts, finish and dialog dismissal
	 * happen on the UI thread even though login posts from a worker thread.
	 */
	private Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// obj is the first entry of the response list, with LOCAL_HEAD_PIC added by
				// downloadImageSource when a picture path was present.
				Map<String,Object> map = (Map<String,Object>)msg.obj;
				writeUserCache(map);
				SystemTools.Toast(UserLoginActivity.this, "登录成功.");
				// Result code 10 reports a successful login to the activity that started this one
				// for a result.
				setResult(10);
				finish();
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(UserLoginActivity.this, "服务器繁忙，请稍后再试.");
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			// login posts this code when status is 1 but the list or its first entry is null or
			// empty; it is shown as a wrong account or password.
			case -1121:
				SystemTools.Toast(UserLoginActivity.this, "帐号或密码错误.");
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			}
		}
		
	};

	@Override
	public int getLayoutId() {
		return R.layout.user_login;
	}
	
	/**
	 * Back closes the screen and consumes the event; other keys return false and are not consumed
	 * here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		//Back按键事件
		case KeyEvent.KEYCODE_BACK:
			finish();
			returnValue = true;
			break;
		}
		return returnValue;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
	}
	
	public void clickBtn(View v){
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.login_btn:
			// String.valueOf turns a null value into the text "null", which is why the check below
			// also rejects that literal.
			userAccount = String.valueOf(user_account.getText());
			userPass    = String.valueOf(user_pass.getText());
			if("".equals(userAccount)||"".equals(userPass)||"null".equals(userAccount)||"null".equals(userPass) ){
				SystemTools.Toast(this, "帐号、密码不能为空.");
			}else{
				// The dialog is created before the thread starts, so the handler always has one to
				// dismiss when a message arrives.
				dlg = SystemDialog.initDownloadProcessBar(this);
				new Thread(new Runnable(){
					@Override
					public void run() {
						login();
					}
				}).start();
			}
			break;
		case R.id.to_reg_account_btn:
			// Opens the registration page in WapActivity with the wap_url and title keys that
			// WapActivity reads in onCreate, and keeps this screen on the back stack.
			Bundle bundle = new Bundle();
			bundle.putString("wap_url","http://203.0.113.10/gsrd/service/register.htm");
			bundle.putString("title","用户注册");
			interceptor.startActivityNotFinishCurrent(this, WapActivity.class,bundle);
			break;
		}
	}
	
	private void login() {
		// Must run first, because it fills bdUserId and bdChannelId, which are sent below.
		initCacheChannelDatas();
		String phoneModel = "";
		String osType     = "";
		String screenSize = "";
		String screenPixel = "";
		// Each detail is read in its own try, so a failure leaves only that value empty and the
		// request still goes out.
		try{
			phoneModel = Build.MODEL;
		}catch(Exception e){}
		try{
			osType     = "android "+Build.VERSION.RELEASE;
		}catch(Exception e){}
		try{
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);  
			screenSize  = dm.widthPixels+"x"+dm.heightPixels;
			// xdpi is a float, and cutting at the last dot keeps the integer part, e.g. 320.0
			// becomes "320".
			String xdpi = String.valueOf(dm.xdpi);
			if(xdpi.contains(".")){
				xdpi = xdpi.substring(0, xdpi.lastIndexOf("."));
			}
			screenPixel = xdpi;
		}catch(Exception e){}
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("code", getImsiNum()));
		params.add(new BasicNameValuePair("phoneModel", phoneModel));
		params.add(new BasicNameValuePair("osType", osType));
		params.add(new BasicNameValuePair("screenSize", screenSize));
		params.add(new BasicNameValuePair("screenPixel", screenPixel));
		params.add(new BasicNameValuePair("loginName", userAccount));
		params.add(new BasicNameValuePair("password", userPass));
		params.add(new BasicNameValuePair("bdUserId", bdUserId));
		params.add(new BasicNameValuePair("bdChannelId", bdChannelId));
		// clazz is inherited from BaseActivity; a null map is reported as a server error.
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/queryMemberInfo.htm", params);
		if(moduleObj == null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else{
			// A missing status becomes "null" and falls through to the error branch.
			String status = String.valueOf(moduleObj.get("status"));
			//返回状态正常
			if(status.equals("1")){
				List<Map<String,Object>> userInfoList = (List<Map<String,Object>>) moduleObj.get("list");
				if(userInfoList == null || userInfoList.isEmpty()){
					Message msg = new Message();
					msg.what = -1121;
					handler.sendMessage(msg);
				}else{
					Map<String,Object> userInfo = userInfoList.get(0);
					if(userInfo == null || userInfo.isEmpty()){
						Message msg = new Message();
						msg.what = -1121;
						handler.sendMessage(msg);
					}else{
						// Runs on this worker before the success message, so the map the handler
						// caches already carries the local picture path.
						downloadImageSource(userInfo);
						Message msg = new Message();
						msg.obj = userInfo;
						msg.what = What.LOAD_SUCCESS;
						handler.sendMessage(msg);
					}
				}
			}else{
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Both start empty, so the request still carries both keys when no channel cache exists.
	 */
	private String bdUserId    = "";  
	private String bdChannelId = "";
	/**
	 * On a missing file, an empty map or any exception, the two fields keep their earlier values;
	 * a missing key in the JSON becomes the text "null".
	 */
	public void initCacheChannelDatas(){
		try{	
			String fileName = "cache_channelinfo";
			String json =  SystemTools.readDataFile(this, fileName);
			if(SystemTools.checkNull(json)){
				Map<String,Object> map = JsonTool.toMap(json);
				if(map == null || map.isEmpty()){
				}else{
					bdUserId = String.valueOf(map.get("userId"));
					bdChannelId = String.valueOf(map.get("channelId"));
				}
			}
		}catch(Exception e){
			Log.e("UserLoginActivity", " channel缓存信息读取失败.");
		}
	}
	
	/**
	 * Joins the subscriber id and SIM serial with a dash; a null from either is appended as
	 * "null", e.g. "null-null" when there is no SIM.
	 */
	private String getImsiNum(){
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
	    StringBuilder sb = new StringBuilder();
	    sb.append(tm.getSubscriberId());
	    sb.append("-");
	    sb.append(tm.getSimSerialNumber());
	    return sb.toString();
	}
	
	/**
	 * 缓存用户信息
	 * @param map
	 */
	private void writeUserCache(Map<String,Object> map){
		String jsonStr = JsonTool.toString(map);
		String fileName = "cache_userinfo";
		SystemTools.writeDataFile(this, fileName, jsonStr, Context.MODE_PRIVATE);
	}
	
	/**
	 * 下载头像图片并记录本地路径
	 */
	private void downloadImageSource(Map<String, Object> map) {
			// Picture files are kept under the SD card path in nagency/source/head and named after
			// the last path segment of HEAD_PIC_PATH.
			String localpath = SystemConsts.SDCARD_PATH+"/"+"nagency/source/head/";
			String pic_url = String.valueOf(map.get("HEAD_PIC_PATH"));
			if("".equals(pic_url) || "null".equals(pic_url)){
			}else{
				// "upload/head/a1.jpg" gives "a1.jpg"; with no slash, lastIndexOf returns -1 and
				// the whole path is used as the name.
				String filename = pic_url.substring(pic_url.lastIndexOf("/")+1)  ;
				File f = new File(localpath+filename);
				// A file already present under that name is reused without fetching.
				if(!f.exists()){
					downLoadImage("http://203.0.113.10/gsrd/"+pic_url, localpath,filename);
				}
				// Set whether or not the download succeeded, so this path can name a file that
				// does not exist.
				map.put("LOCAL_HEAD_PIC", localpath+filename);
			}
	}
	
	/**
	 * 下载图片
	 * @param serverUrl
	 * @param localPath
	 * @param fileName
	 */
	private void downLoadImage(String serverUrl ,String localPath,String fileName){
		InputStream in = null;
		FileOutputStream fos=null;
		try{
			//构造URL
			URL imgUrl = new URL(serverUrl);
			//打开连接
			HttpURLConnection urlConn = (HttpURLConnection)imgUrl.openConnection();
			//输入流
			in = urlConn.getInputStream();
			//创建本地文件夹
			File file = new File(localPath);
			if(!file.exists()){
				file.mkdirs();
			}
			//创建文件夹下的文件
			File file1 = new File(localPath+fileName);
			if(!file1.exists()){
				file1.createNewFile();
			}
			//创建输出流
			fos = new FileOutputStream(file1);
			//存储文件
			int i = 0;
			// Copies in 512-byte chunks; read returns -1 at the end of the stream.
			byte[] buffer = new byte[512];
			while((i = in.read(buffer)) != -1){
				fos.write(buffer,  0, i);
				fos.flush();
			}
		}catch(Exception e){
			//删除本地文件
			File file = new File(localPath+fileName);
			// The partial file is removed on any failure, so a later login tries again, because
			// downloadImageSource only downloads when the file is missing.
			file.delete();
		}finally{
			// Both streams are closed here whether the copy succeeded or not; errors from close
			// are ignored.
			try{
				if(in!=null){
					in.close();
				}
				if(fos!=null){
					fos.close();
				}
			}catch(Exception e){}
		}	
	}

}
