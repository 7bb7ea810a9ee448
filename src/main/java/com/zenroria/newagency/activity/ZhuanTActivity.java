/*
 * Shows one server page in a WebView, with a bottom button bar that switches to the app's other
 * screens. onCreate registers the activity with the shared manager, creates a dialog from
 * SystemDialog and stores it in dlg, then configures and loads the WebView. The WebViewClient
 * reads and replaces the same dlg: it makes a new one on each page start when none is showing and
 * dismisses it when the page finishes. Downloads leave the WebView and go to whichever app handles
 * the link.
 */
package com.zenroria.newagency.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;

import static com.zenroria.newagency.consts.SystemConsts.URL_SUFIX_FOR_ZHUANT;
import static com.zenroria.newagency.consts.SystemConsts.interceptor;
import static com.zenroria.newagency.consts.SystemConsts.manager;

public class ZhuanTActivity extends BaseActivity{
	/**
	 * Shared by onCreate and the WebViewClient callbacks. It stays null until onCreate runs.
	 */
	private AlertDialog dlg;
	@ViewInject(R.id.wb_view)
	private WebView web_view;
	@Override
	public int getLayoutId() {
		return R.layout.main_zhuant;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		if(dlg==null || !dlg.isShowing()){
			
			dlg = SystemDialog.initDownloadProcessBar(ZhuanTActivity.this);
			
		}
		// Runs after dlg is set, so the first onPageStarted sees a dialog that may already be
		// showing and does not create a second one.
		initWebView();
	}
	
@SuppressLint("SetJavaScriptEnabled")
    void initWebView(){
        web_view.getSettings().setJavaScriptEnabled(true);//开启js
        web_view.clearCache(true);//清除缓存
        web_view.setTag(true);
        web_view.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Creates a dialog only when none is showing, so redirects that start several
				// pages in a row do not stack dialogs.
				if(dlg==null || !dlg.isShowing()){
					dlg = SystemDialog.initDownloadProcessBar(ZhuanTActivity.this);
				}
			}
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The null check covers a finish callback that arrives before any dialog exists.
                if(dlg!=null && dlg.isShowing()){
                    dlg.dismiss();
                }
            }
        });
        // Together with clearCache(true) above, every page is fetched from the network rather than
        // from stored copies.
        web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//从不使用缓存
        web_view.loadUrl(URL_SUFIX_FOR_ZHUANT);
        web_view.setDownloadListener(new MyWebViewDownLoadListener());
  }
	/**
	 * Search opens on top and keeps this screen; the other buttons replace it. Unknown ids do
	 * nothing.
	 */
	public void clickBtn(View view){
		switch(view.getId()){
		case R.id.news_search_btn:interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);break;
		case R.id.zixun_btn:interceptor.startActivityAndFinishCurrent(this, MainActivity.class, null);break;
		case R.id.image_btn:interceptor.startActivityAndFinishCurrent(this, ImagePartActivity.class, null);break;
		case R.id.video_btn:interceptor.startActivityAndFinishCurrent(this, MainVideoActivity.class, null);break;
		case R.id.person_btn:interceptor.startActivityAndFinishCurrent(this, UserCenterActivity.class, null);break;
		default:break;
		}
		
	}
	private class MyWebViewDownLoadListener implements DownloadListener {   
        @Override  
        public void onDownloadStart(String url, String userAgent,   
                String contentDisposition, String mimetype, long contentLength) {   
            // Ignores the MIME type and size and passes only the URL to ACTION_VIEW. If no app can
            // handle it, startActivity throws ActivityNotFoundException.
            Uri uri = Uri.parse(url);   
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
            ZhuanTActivity.this.startActivity(intent);   
        }   
        } 
}
