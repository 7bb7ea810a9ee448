/*
 * Splash screen that loads startup data on a background thread and then opens the next screen.
 * initDatas first reads the launch advert and keeps the first entry's time, picture and click
 * address. It then loads the home promotion list, downloads each picture and sorts the entries
 * into three static lists by page. It posts one message to the handler. The handler opens the
 * advert screen with those three values as extras when a picture path exists, and otherwise opens
 * the home screen. The fields are written on the worker thread and read in the handler only after
 * the message is sent.
 */
package com.zenroria.newagency.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.FileHelper;
import com.zenroria.newagency.tools.SystemTools;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * 启动页:获取启动广告和首页三个页面的推广图片,然后打开广告页,没有广告时打开首页
 */
public class SplashActivity extends BaseActivity {

	private String launthTime = "";
	private String ad_pic_path = "";
	private String ad_click_url = "";

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// String.valueOf of a missing value gives "null", so that text counts as "no
				// advert" just like "".
				if (!"".equals(ad_pic_path) && !"null".equals(ad_pic_path)) {
					Bundle extras = new Bundle();
					extras.putString("launthTime", launthTime);
					extras.putString("ad_pic_path", ad_pic_path);
					extras.putString("ad_click_url", ad_click_url);
					interceptor.startActivityAndFinishCurrent(SplashActivity.this, MainAdverActivity.class, extras);
				} else {
					interceptor.startActivityAndFinishCurrent(SplashActivity.this, MainActivity.class, null);
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(SplashActivity.this, "网络延时,信息获取失败.");
				interceptor.startActivityAndFinishCurrent(SplashActivity.this, MainActivity.class, null);
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.splash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				initDatas();
			}
		}).start();
	}

	@SuppressWarnings("unchecked")
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		Map<String, Object> moduleObj = clazz.getResultMap(SystemConsts.URL_SUFIX_FOR_SPLASHIMAGES, params);
		// Only a failed first request takes the error path. The error toast is followed by the
		// home screen.
		if (moduleObj == null) {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
			return;
		}
		if (String.valueOf(moduleObj.get("status")).equals("1")) {
			List<Map<String, Object>> adList = (List<Map<String, Object>>) moduleObj.get("list");
			// The advert fields keep their "" defaults when the status is not 1 or the list is
			// empty. The handler then opens the home screen.
			if (adList != null && !adList.isEmpty()) {
				Map<String, Object> map = adList.get(0);
				launthTime = String.valueOf(map.get("LAUNCH_TIME"));
				ad_pic_path = String.valueOf(map.get("PIC_PATH"));
				ad_click_url = String.valueOf(map.get("CLICK_URL"));
			}
		}
		// The same params list is sent again. If this request fails, LOAD_SUCCESS is still posted
		// and the three static lists keep their previous contents.
		moduleObj = clazz.getResultMap(SystemConsts.URL_SUFIX_FOR_MAINTOPADVER, params);
		if (moduleObj != null && String.valueOf(moduleObj.get("status")).equals("1")) {
			List<Map<String, Object>> topList = (List<Map<String, Object>>) moduleObj.get("list");
			// The lists are cleared only after a successful response, just before they are
			// refilled.
			SystemConsts.ADLIST.clear();
			SystemConsts.PAGE2ADLIST.clear();
			SystemConsts.PAGE3ADLIST.clear();
			if (topList != null) {
				for (Map<String, Object> map : topList) {
					map.put("pic", downloadImageSource(String.valueOf(map.get("PIC_PATH"))));
					String page = String.valueOf(map.get("PAGE"));
					// PAGE "2" and "3" go to their own lists. Every other value, including a
					// missing one, goes to ADLIST.
					if ("2".equals(page)) {
						SystemConsts.PAGE2ADLIST.add(map);
					} else if ("3".equals(page)) {
						SystemConsts.PAGE3ADLIST.add(map);
					} else {
						SystemConsts.ADLIST.add(map);
					}
				}
			}
		}
		Message msg = new Message();
		msg.what = What.LOAD_SUCCESS;
		handler.sendMessage(msg);
	}

	/**
	 * 下载推广图片到本地,返回本地路径
	 */
	private String downloadImageSource(String pic_url) {
		// An empty or "null" path gives "" and no download.
		if ("".equals(pic_url) || "null".equals(pic_url)) {
			return "";
		}
		String localpath = SystemConsts.SDCARD_PATH + "/nagency/";
		// The local name is the text after the last '/', so "a/b/c.png" is stored as "c.png". Two
		// addresses with the same last part share one file.
		String filename = pic_url.substring(pic_url.lastIndexOf("/") + 1);
		// An existing file is reused without a request.
		if (!new File(localpath + filename).exists()) {
			try {
				HttpURLConnection urlConn = (HttpURLConnection) new URL("http://203.0.113.23/gsrd/" + pic_url).openConnection();
				// Any exception here is caught. The same local path is returned whether or not the
				// file was written.
				FileHelper.write2SDFromInput(localpath, filename, urlConn.getInputStream());
			} catch (Exception e) {
			}
		}
		return localpath + filename;
	}
}
