/*
 * Base class for screens that prepares each one in a fixed order in onCreate. It hides the title
 * bar, takes the shared context manager and interceptor from SystemConsts, creates an HTTP helper,
 * loads the cached user profile into public fields, inflates the subclass layout from getLayoutId
 * and then fills the @ViewInject fields. Pressing back twice within two seconds finishes the
 * screen, calls manager.close and sends a closeApp request on a background thread. onDestroy
 * removes the activity from the manager, which the shown subclasses add themselves to.
 */
package com.zenroria.framework.base;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.http.HttpClazz;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

public abstract class BaseActivity extends Activity {
	
	public ContextManager manager = null;
	
	public ContextInterceptor interceptor = null;
	
	public HttpClazz clazz = null;
	
	public String user_id = "";
	
	public String login_name = "";
	
	public String user_name = "";
	
	public String local_head_pic = "";
	
	public String tel = "";
	
	public String email = "";
	
	/**
	 * Time of the last hint-showing back press, in milliseconds; starting at 0 makes the first
	 * press always show the hint.
	 */
	private long exitTime = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this has to precede
		// setContentView below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		super.onCreate(savedInstanceState);
		this.manager = SystemConsts.manager;
		this.interceptor = SystemConsts.interceptor;
		this.clazz = new HttpClazz();
		initCacheDatas();
		setContentView(getLayoutId());
		// Runs after setContentView; before it, findViewById would find none of the layout's
		// views.
		autoInjectAllField();
	}

	public void autoInjectAllField() {
		try {
			Class<?> clazz = getClass();
			Field[] fields = clazz.getDeclaredFields();
			for (Field field : fields) {
				if (field.isAnnotationPresent(ViewInject.class)) {
					ViewInject inject = field.getAnnotation(ViewInject.class);
					int id = inject.value();
					if (id > 0) {
						field.setAccessible(true);
						field.set(this, this.findViewById(id));
					}
				}
			}
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the cache_userinfo file as a JSON object and copies profile keys into fields.
	 * String.valueOf turns a missing key into the text "null", which is reset to empty for every
	 * field except user_id and local_head_pic. Any exception is only logged, and the fields keep
	 * their earlier values.
	 */
	public void initCacheDatas(){
		try{
			String fileName = "cache_userinfo";
			String json = SystemTools.readDataFile(this, fileName);
			if(SystemTools.checkNull(json)){
				Map<String,Object> map = JsonTool.toMap(json);
				if(null != map && !map.isEmpty()){
					user_id = String.valueOf(map.get("ID"));
					login_name = String.valueOf(map.get("LOGIN_NAME"));
					if("null".equals(login_name)){
						login_name = "";
					}
					user_name = String.valueOf(map.get("MEMBER_NAME"));
					if("null".equals(user_name)){
						user_name = "";
					}
					local_head_pic = String.valueOf(map.get("LOCAL_HEAD_PIC"));
					tel = String.valueOf(map.get("PHONE"));
					if("null".equals(tel)){
						tel = "";
					}
					email = String.valueOf(map.get("EMAIL"));
					if("null".equals(email)){
						email = "";
					}
				}
			}
		}catch(Exception e){
			Log.e("BaseActivity", "缓存信息读取失败.");
		}
	}

	public abstract int getLayoutId();

	@Override
	protected void onDestroy() {
		this.manager.remove(this);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: exitTime 9000 and a press at 10000 is 1000 ms later, so the screen exits; a
			// press at 12000 exceeds 2000, so the hint shows and exitTime becomes 12000.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序.", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// The request runs on its own thread because Android forbids network I/O on the
				// main thread; finish goes ahead without waiting for it.
				new Thread(new Runnable(){
					@Override
					public void run() {
						logout();
					}
				}).start();
				this.finish();
				this.manager.close();
				System.gc();
			}
			// Both presses are consumed, so the default back handling never closes the screen on
			// the first press.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Posts the common parameters built by NameValuePairs to the closeApp service.
	 */
	private void logout(){
		String urlSerivceName = "http://203.0.113.10/app/service/closeApp.htm";
		List <NameValuePair> params = new ArrayList <NameValuePair> ();
		NameValuePairs.buidNameValuePairList(params, this);
		Map<String,Object> moduleObj = clazz.getResultMap(urlSerivceName, params);
		if(null != moduleObj){
			String status = String.valueOf(moduleObj.get("status"));
			if(status.equals("1")){
				
			}
		}
	}

}
