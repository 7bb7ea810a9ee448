/*
 * Shows one topic's header image and title, then fills a list of its child articles fetched in the
 * background. onCreate reads the extras, draws the header, shows a progress dialog and starts
 * LoadDataThread. That thread sends the shared request parameters plus entityId through
 * clazz.getResultMap and reports LOAD_SUCCESS or LOAD_ERROR to the handler. On the main thread the
 * handler then builds one row per article or shows an error toast, and it closes the dialog in
 * both cases. Tapping the header or a row opens NewsInfoActivity with the article-content URL.
 */
package com.zenroria.newagency.activity;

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
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;
import com.ftwj.lazy.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MainChildVideoActivity extends BaseActivity{
	/**
	 * 图片加载
	 */
	public ImageLoader imageLoader;

	/**
	 * 进度条
	 */
	private android.app.AlertDialog dlg;

	@ViewInject(R.id.video_child_main_image_view)
	private ImageView video_child_main_image_view;
	@ViewInject(R.id.video_child_title_view)
	private TextView video_child_title_view;
	@ViewInject(R.id.video_child_news_container)
	private LinearLayout video_child_news_container;

	/**
	 * The background thread replaces this before it posts LOAD_SUCCESS, and initViews reads it
	 * only after that message arrives, so the message sets the order.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private String topicId = "";
	private String title = "";
	private String imagePath = "";

	private void initParams() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// String.valueOf turns a missing extra into the text "null", which is why image paths
			// are checked against both "" and "null".
			topicId = String.valueOf(extras.getString("topic_id"));
			title = String.valueOf(extras.getString("title"));
			imagePath = String.valueOf(extras.getString("imagePath"));
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.main_video_child;
	}

	// 接收子线程发送的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Both outcomes dismiss the progress dialog. Only success inflates the article rows.
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				initViews();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				// 错误处理
				SystemTools.Toast(MainChildVideoActivity.this,"服务器繁忙,信息获取失败.");
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 加入Activity管理器
		manager.add(this);

		initParams();

		// 初始化图片加载类
		imageLoader = new ImageLoader(this);

		// The header image is requested only when a path was passed; otherwise the view keeps its
		// layout default. The loader used here was created just before, and it is ready before
		// LoadDataThread starts, so initViews can use it for every row.
		if(!"".equals(imagePath) && !"null".equals(imagePath)) {
			imageLoader.DisplayImage("http://203.0.113.23/gsrd//" + imagePath, this, video_child_main_image_view);
		}
		video_child_title_view.setText(title);
		video_child_main_image_view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 文章内容
				Bundle extras = new Bundle();
				// The header opens the topic itself and passes topic_id without a group_id, unlike
				// the article rows.
				extras.putString("topic_id", topicId);
				extras.putString("wap_url", "http://203.0.113.23/gsrd/service/articleContent.htm");
				
				interceptor.startActivityNotFinishCurrent(MainChildVideoActivity.this, NewsInfoActivity.class, extras);
			}
		});
				
		// 初始化进度条
		dlg = SystemDialog.initDownloadProcessBar(this);
		// 加载数据
		new LoadDataThread().start();
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			initDatas();
		}
	}

	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// NameValuePairs fills in the shared parameters first, and entityId then names the parent
		// topic whose children are listed.
		NameValuePairs.buidNameValuePairList(params, MainChildVideoActivity.this);
		params.add(new BasicNameValuePair("entityId", topicId));

		String url = "http://203.0.113.23/gsrd/service/getChildArticleList.htm";
		Map<String, Object> moduleObj = clazz.getResultMap(url, params);
		// A null map and any status other than "1" are both reported as LOAD_ERROR. Only status
		// "1" stores the returned list.
		if (moduleObj == null) {
			Message message = new Message();
			message.what = What.LOAD_ERROR;
			handler.sendMessage(message);
		} else {
			String status = String.valueOf(moduleObj.get("status"));
			if (status.equals("1")) {
				try {
					list = (List<Map<String, Object>>) moduleObj.get("list");
					Message message = new Message();
					message.what = What.LOAD_SUCCESS;
					handler.sendMessage(message);
				} catch (Exception e) {}
			} else {
				Message message = new Message();
				message.what = What.LOAD_ERROR;
				handler.sendMessage(message);
			}
		}
	}

	private void initViews() {
		// A missing or empty list leaves the container empty, with no message shown.
		if (null == list || list.isEmpty()) {
			return;
		}
		
		for (Map<String, Object> map : list) {
			// Each row map is read by the keys ID, TITLE and ENTITY_PIC_PATH, and a missing key
			// yields the text "null".
			final String vid = String.valueOf(map.get("ID"));
			String title = String.valueOf(map.get("TITLE"));
			
			View view = getLayoutInflater().inflate(R.layout.main_video_child_news_item, null);
			TextView news_title_view = (TextView) view.findViewById(R.id.news_title_view);
			news_title_view.setText(title);
			
			ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);
			String imagePaths = String.valueOf(map.get("ENTITY_PIC_PATH"));
			if(!"".equals(imagePaths) && !"null".equals(imagePaths)) {
				imageLoader.DisplayImage("http://203.0.113.23/gsrd//" + imagePaths, this, news_image_view);
			}
			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 文章内容
					Bundle extras = new Bundle();
					extras.putString("topic_id", vid);
					// Rows pass their own ID as topic_id and the parent topicId as group_id.
					extras.putString("group_id", topicId);
					extras.putString("wap_url", "http://203.0.113.23/gsrd/service/articleContent.htm");
					interceptor.startActivityNotFinishCurrent(MainChildVideoActivity.this, NewsInfoActivity.class, extras);
				}
			});
			video_child_news_container .addView(view );
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back closes only this screen and consumes the key. Other keys return false.
			finish();
			flag = true;
			break;
		}
		return flag;
	}
	/**
	 * Has the single-View signature that an android:onClick layout attribute needs. back_pre
	 * finishes the screen the same way the back key does.
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
		// 返回
		case R.id.back_pre:
			finish();
			break;
		}
	}
	
}
