/*
 * Shows a web page and a title, both taken from the starting intent's extras, and appends the
 * topic id, device location and device identifiers to the url as query parameters. The page-load
 * callbacks show and hide a progress dialog. The flag counter tracks links followed inside the
 * view, so Back steps back through them before closing the screen. Downloads the page starts are
 * handed to another app through an ACTION_VIEW intent.
 */
package com.zenroria.newagency.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.tools.DeviceTools;

public class WapActivity extends BaseActivity {
	
	@ViewInject(R.id.common_web_view)
	private WebView web_view;
	@ViewInject(R.id.title_view)
	private TextView title_view;
	
	private String wapUrl = "" ;
	private String topicId = "";
	private String title  = "";
	private int flag = 0;
	private String lat = "";
	private String lng = "";
	
	private AlertDialog dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		Bundle b = this.getIntent().getExtras();
		if(b != null){
			wapUrl = b.getString("wap_url");
			topicId  = b.getString("topic_id");
			// A missing title becomes "null" here and is reset to empty below.
			title = String.valueOf(b.getString("title"));
			if("null".equals(title)){
				title = "";
			}
		}
		title_view.setText(title);
		// Runs before initWebView because lat and lng go into the first url; any failure leaves
		// them empty.
		try{
			getLocation();
		}catch(Exception e){
		}
		if(dlg == null || !dlg.isShowing()){
			dlg = SystemDialog.initDownloadProcessBar(this);
		}
		initWebView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	void initWebView(){
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.clearCache(true);
		web_view.setTag(true);
		web_view.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				flag++;
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if(dlg == null || !dlg.isShowing()){
					dlg = SystemDialog.initDownloadProcessBar(WapActivity.this);
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(dlg != null && dlg.isShowing()){
					dlg.dismiss();
				}
			}
		});
		web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setLoadWithOverviewMode(true);
		web_view.getSettings().setSupportZoom(true);
		web_view.getSettings().setBuiltInZoomControls(true);
		String deviceId = DeviceTools.getIMEI(this);
		String deviceImsi = DeviceTools.getIMSI(this);
		// Unset values appear in the query as the text "null", e.g. a missing topic id gives
		// entityId=null.
		web_view.loadUrl(wapUrl+"?entityId="+topicId+"&lat="+lat+"&lng="+lng+"&deviceID="+deviceId+"&deviceIMSI="+deviceImsi);
		web_view.setDownloadListener(new MyWebViewDownLoadListener());
	}
	
	@Override
	public int getLayoutId() {
		return R.layout.wap;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Finishes when no link was followed or the view has no history; otherwise goes back
			// one page and lowers the counter.
			if(flag == 0 || !web_view.canGoBack()){
				finish();
			}else{
				web_view.goBack();
				flag--;
			}
			returnValue = true;
			break;
		}
		return returnValue;
	}
	
	public void clickBtn(View v){
		switch (v.getId()) {
		case R.id.info_back_btn:
			finish();
			break;
		}
	}
	
	private void getLocation() {
		LocationUtil locationUtil = new LocationUtil(this);
			if (locationUtil.isEnbled()) {
				locationUtil.exec();
				MyLocation location = locationUtil.getMyLocation();
				lat = "" + location.getLatitude();
				lng = "" + location.getLongitude();
				// A zero coordinate is treated as no fix and sent as an empty value.
				if("0.0".equals(lat)){
					lat = "";
				}if("0.0".equals(lng)){
					lng = "";
				}
			} else {
				Toast.makeText(this, "无法获取当前位置", Toast.LENGTH_LONG).show();
			}
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			 // The download url goes to whichever app handles ACTION_VIEW for it.
			 Uri uri = Uri.parse(url);   
             Intent intent = new Intent(Intent.ACTION_VIEW, uri);
             startActivity(intent);
		}
	}

}
