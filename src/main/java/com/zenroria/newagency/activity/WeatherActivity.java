/*
 * Shows the current weather and the next three days. onCreate shows a progress dialog and starts a
 * thread that posts to the weather-list service and stores the returned list in a field. The
 * thread signals the UI thread through handler, which fills the views from that list and dismisses
 * the dialog. Entry 0 holds the current conditions and entries 1 to 3 the following days. Each
 * weather text is mapped to a drawable name through Weather.map, then to a resource id by
 * reflection.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.Weather;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class WeatherActivity extends BaseActivity {

	@ViewInject(R.id.weather_city)
	private TextView weather_city;
	@ViewInject(R.id.weather_wind)
	private TextView weather_wind;
	@ViewInject(R.id.weather_w)
	private TextView weather_w;
	@ViewInject(R.id.weather_oc)
	private TextView weather_oc;
	@ViewInject(R.id.day1_weather)
	private TextView day1_weather;
	@ViewInject(R.id.day1_temp)
	private TextView day1_temp;
	@ViewInject(R.id.day2_weather)
	private TextView day2_weather;
	@ViewInject(R.id.day2_temp)
	private TextView day2_temp;
	@ViewInject(R.id.day3_weather)
	private TextView day3_weather;
	@ViewInject(R.id.day3_temp)
	private TextView day3_temp;
	
	@ViewInject(R.id.image_1)
	private ImageView image_1;
	@ViewInject(R.id.image_1_1)
	private ImageView image_1_1;
	@ViewInject(R.id.image_1_2)
	private ImageView image_1_2;
	@ViewInject(R.id.image_1_3)
	private ImageView image_1_3;
	
	@ViewInject(R.id.weahter_linear)
	private LinearLayout weahter_linear;
	
	private AlertDialog dlg;
	
	/**
	 * Replaced by the worker thread before it posts success, and read only afterwards, by
	 * initViews from the handler.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Only this branch fills the views; the error branch just shows a toast.
			case What.LOAD_SUCCESS:
				initViews();
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(WeatherActivity.this, "网络延时,信息获取失败.");
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			}
		}
		
	};
	
	@Override
	public int getLayoutId() {
		return R.layout.weather;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		// Created before the thread starts, so the handler always has a dialog to dismiss.
		dlg = SystemDialog.initDownloadProcessBar(this);
		new LoadDataThread().start();
	}

	private void initViews() {
		// A missing or empty list leaves every view untouched and does not make the panel visible.
		if(list == null || list.isEmpty()){
		}else{
			// Each entry has its own try, so a short list or a bad entry skips only that slot;
			// with two entries, for example, day2 and day3 keep their layout contents.
			try{
				Map<String,Object> map = list.get(0);
				if(map == null || map.isEmpty()){
				}else{
					String city = String.valueOf(map.get("CITY"));
					String temp = String.valueOf(map.get("TEMP"));
					String weather = String.valueOf(map.get("WEATHER"));
					String wind = String.valueOf(map.get("WIND"));
					weather_city.setText(city);
					weather_wind.setText(wind);
					weather_w.setText(weather);
					weather_oc.setText(temp);
					image_1.setBackgroundResource(nameToID(getImageName(weather)));
				}
			}catch(Exception e){
			} 
			try{
				Map<String,Object> map = list.get(1);
				if(map == null || map.isEmpty()){
				}else{
					String temp = String.valueOf(map.get("TEMP"));
					String weather = String.valueOf(map.get("WEATHER"));
					day1_weather.setText(weather);
					day1_temp.setText(temp);
					image_1_1.setBackgroundResource(nameToID(getImageName(weather)));
				}
			}catch(Exception e){
			} 
			try{
				Map<String,Object> map = list.get(2);
				if(map == null || map.isEmpty()){
				}else{
					String temp = String.valueOf(map.get("TEMP"));
					String weather = String.valueOf(map.get("WEATHER"));
					day2_weather.setText(weather);
					day2_temp.setText(temp);
					image_1_2.setBackgroundResource(nameToID(getImageName(weather)));
				}
			}catch(Exception e){
			} 
			try{
				Map<String,Object> map = list.get(3);
				if(map == null || map.isEmpty()){
				}else{
					String temp = String.valueOf(map.get("TEMP"));
					String weather = String.valueOf(map.get("WEATHER"));
					day3_weather.setText(weather);
					day3_temp.setText(temp);
					image_1_3.setBackgroundResource(nameToID(getImageName(weather)));
				}
			}catch(Exception e){
			} 
			// Runs after the four blocks, however many of them filled their views.
			weahter_linear.setVisibility(View.VISIBLE);
		}
	}

	private String getImageName(String name){
		// A weather text with no entry becomes "null", and both "null" and empty fall back to
		// wether_ico01.
		String returnStr = String.valueOf(Weather.map.get(name));
		if("".equals(returnStr)||"null".equals(returnStr)){
			returnStr = "wether_ico01";
		}
		return returnStr;
	}
	
	/**
	 * 按名称反射查找drawable资源ID，找不到返回0
	 */
	private int nameToID(String name){
		  // Stays 0 when the name is not found, and setBackgroundResource(0) removes the
		  // background.
		  int i = 0;
		  try {
			   // Reads the static int field of that name from the generated R.drawable class; an
			   // unknown name throws and is caught below.
			   Field f = R.drawable.class.getDeclaredField(name);
			   i = f.getInt(null);
		  } catch (Exception e) {
		   e.printStackTrace();
		  }
		 return i;
	}
	
	private class LoadDataThread extends Thread{
		@Override
		public void run() {
			initDatas();
		}
	}
	
	@SuppressWarnings("unchecked")
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("page", ""));
		// A null map is reported as a load error.
		Map<String,Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/getWeatherList.htm", params);
		if(moduleObj == null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else{
			String status = String.valueOf(moduleObj.get("status"));
			//返回状态正常
			if(status.equals("1")){
				try{
					// Unchecked cast; a null list still posts success, and initViews then leaves
					// the views as they are.
					list = (List<Map<String, Object>>) moduleObj.get("list");
					Message msg = new Message();
					msg.what = What.LOAD_SUCCESS;
					handler.sendMessage(msg);
				}catch(Exception e){
				}
			}else{
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * Back closes the screen and consumes the event; other keys are not consumed.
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
	
	public void clickBtn(View v){
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;
		}
	}
	
}
