/*
 * Paged list of consultation items with pull-to-refresh and load-more. A LoadDataThread fetches
 * one page into the list field, then the handler draws rows on the main thread and hides the
 * progress and load-more indicators. The page counter and clearflag are shared between these
 * paths. A refresh resets page to 1 and sets clearflag so old rows are removed, while a release at
 * the scroll bottom sets clearflag to 0, advances page and shows the load-more bar. Tapping a row
 * opens WapActivity with the topic id and the detail URL.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;
import com.zenroria.newagency.view.RefreshableView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ConsultationActivity extends BaseActivity implements RefreshableView.RefreshListener {
	
	@ViewInject(R.id.cs_news_container)
	private LinearLayout cs_news_container;
	
	@ViewInject(R.id.cs_scroll_view)
	private ScrollView cs_scroll_view;
	
	@ViewInject(R.id.cs_scrollview_linear)
	private LinearLayout cs_scrollview_linear;
	
	@ViewInject(R.id.cs_load_more_liear)
	private LinearLayout cs_load_more_liear;
	
	private AlertDialog dlg;
	
	/**
	 * Looked up in initViews, so it stays null until the first non-empty page arrives.
	 */
	private RefreshableView mRefreshableView1;
	
	/**
	 * Holds only the latest page, because initDatas replaces it with the server's list instead of
	 * adding to it.
	 */
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();
	
	/**
	 * One-based page number sent as the page parameter.
	 */
	private int page = 1;

	@Override
	public int getLayoutId() {
		return R.layout.consultation;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.manager.add(this);
		// The dialog covers the first load and is closed by the handler on success or on error.
		dlg = SystemDialog.initDownloadProcessBar(this);
		new LoadDataThread().start();
	}
	
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			initDatas();
		}
	}
	
	/**
	 * An empty page returns before anything changes, so old rows and the scroll listener stay as
	 * they are. Otherwise rows are cleared when clearflag is 1, one inflated consultation_item is
	 * appended per map, and the touch listener is set again, replacing the earlier one.
	 */
	private void initViews(){
		if(null == list || list.isEmpty()){
			return;
		}
		mRefreshableView1 = (RefreshableView) findViewById(R.id.refresh_root1);
		mRefreshableView1.setRefreshListener(this);
		if(null != cs_news_container){
			if(clearflag == 1){
				cs_news_container.removeAllViews();
			}
		}
		for(int i = 0;i<list.size();i++){
			Map<String,Object> map = this.list.get(i);
			// Values pass through String.valueOf, so a missing key shows up as the text "null".
			final String topicId = String.valueOf(map.get("ID"));
			final String description = String.valueOf(map.get("CONTENT"));
			final String title = String.valueOf(map.get("TITLE"));
			final View view = getLayoutInflater().inflate(R.layout.consultation_item, null);
			final TextView news_title_view = (TextView)view.findViewById(R.id.news_title_view);
			final TextView news_desc_view = (TextView)view.findViewById(R.id.news_desc_view);
			final ImageView default_image_ico = (ImageView)view.findViewById(R.id.default_image_ico);
			news_title_view.setText(Html.fromHtml(title));
			news_desc_view.setText(Html.fromHtml(description));
			final ImageView view1 = (ImageView)view.findViewById(R.id.news_image_view);
			LinearLayout layout = (LinearLayout)view.findViewById(R.id.image_linear);
			LinearLayout layout1 = (LinearLayout)view.findViewById(R.id.jianyi_info_imgs);
			String imagePaths = String.valueOf(map.get("PIC_PATH"));
			// The picture icon shows only when PIC_PATH is present and neither empty nor "null".
			if(!"".equals(imagePaths) && !"null".equals(imagePaths)){
				default_image_ico.setVisibility(View.VISIBLE);
			}else{
				default_image_ico.setVisibility(View.GONE);
			}
			view.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// Greys the title to mark the item as opened before the details start.
					news_title_view.setTextColor(0xff7c7c7c);
					Bundle extras = new Bundle();
					extras.putString("topic_id", topicId);
					extras.putString("title", "详情");
					extras.putString("wap_url", "http://203.0.113.10/app/service/toConsultationInfo.htm");
					interceptor.startActivityNotFinishCurrent(ConsultationActivity.this, WapActivity.class, extras);
				}
			});
			cs_news_container.addView(view);
		}
		cs_scroll_view.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_UP){
					int mLastY = cs_scroll_view.getScrollY();
					// scrolled to the bottom: load the next page
					if(mLastY == (cs_scrollview_linear.getHeight() - cs_scroll_view.getHeight())){
						if(null != cs_load_more_liear){
							// The GONE check stops a second release from starting another load
							// while one is running; the handler hides the bar again.
							if(cs_load_more_liear.getVisibility() == View.GONE){
								cs_load_more_liear.setVisibility(View.VISIBLE);
								clearflag = 0;
								Message msg = new Message();
								// Message 131 is handled below by scrolling fully down, which
								// brings the newly shown bar into view.
								msg.what = 131;
								handler.sendMessage(msg);
								page = page + 1;
								new LoadDataThread().start();
							}
						}
					}
				}
				// Returning false leaves the touch to the ScrollView's own scrolling.
				return false;
			}
		});
	}

	// 1: clear the existing items before showing the loaded list
	private int clearflag = 0;
	/**
	 * Goes back to the first page and marks the next successful load to replace all rows.
	 */
	@Override
	public void onRefresh(RefreshableView view) {
		if(list != null){
			page = 1;
			clearflag = 1;
			list.clear();
			new LoadDataThread().start();
		}
	}
	
	/**
	 * Runs on a LoadDataThread. On status "1" the list field is replaced with the server's list
	 * and LOAD_SUCCESS is sent; if reading the list throws, no message is sent.
	 */
	private void initDatas() {
		String urlSerivceName = "http://203.0.113.10/app/service/getConsultationList.htm";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("page", page + ""));
		Map<String, Object> moduleObj = clazz.getResultMap(urlSerivceName,
				params);
		if (moduleObj != null) {
			String status = String.valueOf(moduleObj.get("status"));
			if (status.equals("1")) {
				try {
					list = (List<Map<String, Object>>) moduleObj.get("list");
					Message msg = new Message();
					msg.what = What.LOAD_SUCCESS;
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			} else {
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			} 
		} else {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * On success the handler hides the load-more bar, draws the page and ends the refresh and
	 * dialog. On error it does the same without drawing, and steps page back by one if the
	 * load-more bar was visible. Example: a failed load of page 3 sets page to 2, so the next
	 * bottom release asks for page 3 again.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				if(null != cs_load_more_liear){
					if(cs_load_more_liear.getVisibility() == View.VISIBLE){
						cs_load_more_liear.setVisibility(View.GONE);
					}
				}
				initViews();
				if (mRefreshableView1 != null) {
					mRefreshableView1.finishRefresh();
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(ConsultationActivity.this,"网络延时,信息获取失败.");
				if(null != cs_load_more_liear && cs_load_more_liear.getVisibility() == View.VISIBLE){
					cs_load_more_liear.setVisibility(View.GONE);
					page = page - 1;
				}
				if (mRefreshableView1 != null) {
					mRefreshableView1.finishRefresh();
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case 131:
				if(null != cs_scroll_view){
					cs_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Search and publish open over this screen without finishing it.
	 */
	public void clickBtn(View view){
		switch(view.getId()){
			case R.id.back_pre:
				this.finish();
				break;
			case R.id.news_search_btn:
				interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
				break;
			case R.id.consultation_pub:
				interceptor.startActivityNotFinishCurrent(this, ConsultationWriteActivity.class, null);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Defers entirely to BaseActivity, which removes this activity from the manager.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back finishes at once, skipping the double-press exit; other keys return false without the
	 * superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}

}
