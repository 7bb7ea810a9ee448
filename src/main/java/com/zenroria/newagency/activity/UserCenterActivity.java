/*
 * Shows the user-center screen and sends its buttons to other screens, cache clearing, update
 * checking and logout. Button clicks arrive in clickBtn. Slow work (cache deletion, the version
 * check, the logout request) runs on new threads, which post message codes to handler so that
 * toasts, the update dialog and the browser launch happen on the main thread. The version fetched
 * by checkUpdate is kept in serverVersion and read later when code 2 opens its download address.
 * Login state comes from the inherited user_id, user_name and local_head_pic, which setUserView
 * reads at creation and again after a login or edit screen returns result code 10.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.Version;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public class UserCenterActivity extends BaseActivity{
	
	@ViewInject(R.id.head_image_view)
	private ImageView head_image_view;
	@ViewInject(R.id.user_login_linear)
	private LinearLayout user_login_linear;
	@ViewInject(R.id.user_nick_linear)
	private LinearLayout user_nick_linear;
	@ViewInject(R.id.user_nick_view)
	private TextView user_nick_view;
	@ViewInject(R.id.exit_login)
	private Button exit_login;

	/**
	 * Message codes: 1 shows the update dialog, -1 reports the app is already current, 2 opens the
	 * server version's URL in a viewer, and 33 reports the cache as cleared; other codes are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				dialog();
			} else if (msg.what == -1) {
				SystemTools.Toast(UserCenterActivity.this, "当前已是最新版本.");
			} else if (msg.what ==2) {
				// serverVersion was set by checkUpdate before it posted code 1, and code 2 is only
				// sent by that dialog's confirm button.
				Uri u = Uri.parse(serverVersion.getUrl());  
				Intent it = new Intent(Intent.ACTION_VIEW, u); 
				startActivity(it);
			}else if(msg.what == 33){
				SystemTools.Toast(UserCenterActivity.this, "缓存清理成功.");
			}
		}
	};
	
	/**
	 * Back closes the screen and consumes the event; every other key returns false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 boolean ret = false;    
		 if(keyCode == KeyEvent.KEYCODE_BACK){
			 finish(); 
			 ret = true;
		 }
		 else{
		  ret = false;
		 }
		 return ret;
	}

	@Override
	public int getLayoutId() {
		return R.layout.main_user_center;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the inherited manager so that the logout path can close it through
		// manager.close().
		manager.add(this);
		setUserView();
	}
	
	/**
	 * Decoded avatar, cached so that setUserView decodes the file only once; it is recycled in
	 * onDestroy.
	 */
	private Bitmap bitmap = null;
	
	private Version serverVersion = null;
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("检测到应用程序有更新，是否更新？");
		builder.setTitle("提示");
		// Confirming posts code 2 rather than launching the viewer here; cancelling only closes
		// the dialog.
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Message msg = new Message();
				msg.what = 2;
				handler.sendMessage(msg);
				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		builder.create().show();
	}

	

	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.news_search_btn:
			interceptor.startActivityNotFinishCurrent(UserCenterActivity.this,
					SearchActivity.class, null);
			break;
		case R.id.back_btn:
			finish();
			break;
		case R.id.to_login_btn:
			// An empty or literal "null" user id means nobody is logged in, so the login screen
			// opens; otherwise the profile editor opens. Both use request code 10, which
			// onActivityResult checks.
			if("".equals(user_id)||"null".equals(user_id)){
				Intent intent = new Intent(this,UserLoginActivity.class);
				startActivityForResult(intent, 10);
			}else{
				Intent intent = new Intent(this,UserCenterEditActivity.class);
				startActivityForResult(intent, 10);
			}
			break;
		case R.id.my_shouc_btn:
			Bundle bundle5 = new Bundle();
			bundle5.putString("title", "我的收藏");
			bundle5.putString("type", "favorite");
			interceptor.startActivityNotFinishCurrent(UserCenterActivity.this,
					MyActivity.class, bundle5);
			break;
		case R.id.my_message_btn:
			Bundle bundle6 = new Bundle();
			bundle6.putString("title", "我的消息");
			bundle6.putString("type", "message");
			interceptor.startActivityNotFinishCurrent(UserCenterActivity.this,
					MyActivity.class, bundle6);
			break;
		case R.id.clear_cache_btn:
			// Deletion runs off the main thread, and code 33 is posted once it returns; errors are
			// swallowed, so the toast appears even if nothing was deleted.
			new Thread(new Runnable() {
				@Override
				public void run() {
					clearLocalCacheFiles();
					Message msg = new Message();
					msg.what = 33;
					handler.sendMessage(msg);
				}
			}).start();
			break;
		case R.id.update_btn:
			SystemTools.Toast(UserCenterActivity.this, "正在检查更新...");  
			new Thread(new Runnable() {
				@Override
				public void run() {
					checkUpdate();
				}
			}).start();
			break;
		case R.id.feedback_btn:
			interceptor.startActivityNotFinishCurrent(UserCenterActivity.this,
					FeedBackActivity.class, null);
			break;
		case R.id.about_btn:
			Bundle bundle = new Bundle();
			bundle.putString("wap_url",
					"http://203.0.113.10/gsrd/about/about_us.html");
			bundle.putString("title", "关于我们");
			interceptor.startActivityNotFinishCurrent(UserCenterActivity.this,
					WapActivity.class, bundle);
			break;
		case R.id.exit_login:
			// The logout request runs on its own thread while the cached user info is overwritten
			// at once with an empty JSON map. The screen and the manager's activities then close
			// without waiting for the server reply.
			new Thread(new Runnable() {
				@Override
				public void run() {
					logout();
				}
			}).start();
			Map<String, Object> map = new HashMap<String, Object>();
			String jsonStr = JsonTool.toString(map);
			SystemTools.writeDataFile(UserCenterActivity.this,"cache_userinfo",jsonStr, Context.MODE_PRIVATE);
			finish();
			manager.close();
			System.gc();
			break;
		}
	}
	
	/**
	 * Sends the common parameters from buidNameValuePairList to the logout service; a status of
	 * "1" and any other status both lead to no action, and a null result is skipped.
	 */
	private void logout(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, UserCenterActivity.this);
		String logout = "http://203.0.113.10/gsrd/service/loginOut.htm";
		Map<String, Object> moduleObj = clazz.getResultMap(logout, params);
		if (moduleObj != null) {
			String status = String.valueOf(moduleObj.get("status"));
			if (status.equals("1")) {
				//成功
			} else {
				//失败
			}
		}
	}
	
	private void clearLocalCacheFiles() {
		try {
			// The direct files of nagency go first; its tmpimages subfolder is emptied and removed
			// by the second call.
			File file = new File(SystemConsts.SDCARD_PATH + "/nagency");
			deleteFolderFiles(file);
			
			File file2 = new File(SystemConsts.SDCARD_PATH + "/nagency/tmpimages");
			deleteFolderFiles(file2);
			
		} catch (Exception e) {
		}
	}

	/**
	 * Removes only direct children, then the folder itself; it does not recurse. Any exception,
	 * such as listFiles returning null for a missing folder, is caught and ignored.
	 */
	private void deleteFolderFiles(File file) {
		try {
			File files[] = file.listFiles();
			for (File f : files) {
				f.delete();
			}
			file.delete();
		} catch (Exception e) {
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result 10 for request 10 reloads the cached user data; bitmap is cleared so that a
		// changed avatar file is decoded again.
		if(requestCode==10&&resultCode==10){
			super.initCacheDatas();
			bitmap = null;
			setUserView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	private void setUserView(){
		// A logged-in user gets the nickname row and exit button, and the login row is hidden;
		// nothing here reverses this. The nickname text is set in either case.
		if(!"".equals(user_id)&&!"null".equals(user_id)){
			exit_login.setVisibility(View.VISIBLE);
			user_nick_linear.setVisibility(View.VISIBLE);
			user_login_linear.setVisibility(View.GONE);
		}
		try{
			if(!"".equals(local_head_pic)&&!"null".equals(local_head_pic)){
				if(bitmap==null){
					bitmap = BitmapFactory.decodeFile(local_head_pic);
				}
				head_image_view.setImageBitmap(bitmap);
			}
		}catch(Exception e){
			
		}
		user_nick_view.setText(user_name);
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Frees the avatar's pixel memory before the activity goes away.
		if(bitmap!=null){
			bitmap.recycle();
		}
		super.onDestroy();
	}

	/**
	 * Runs on a worker thread. A null version posts nothing, so the "checking" toast has no
	 * follow-up. Example: server version 5 against installed 4 posts code 1; 4 against 4 posts -1.
	 */
	private void checkUpdate(){
		serverVersion = SystemTools.getServerVersion("apk/version.data");
		if( null != serverVersion ){
			  int currentVersion = SystemTools.getVersionCode(this);  
			  int sversion = serverVersion.getVersion();  
				if(sversion>currentVersion){  
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}else{
					Message msg = new Message();
					msg.what = -1;
					handler.sendMessage(msg);
				}
		}
	}
}
