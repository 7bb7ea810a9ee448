/*
 * Shows a paged feed of video news items fetched from a server and opens an item's detail screen
 * when it is tapped. onCreate starts a loader thread that runs initDatas, which sends the current
 * page number and posts LOAD_SUCCESS or LOAD_ERROR to the handler. The handler runs on the main
 * thread: it hides the load-more footer, calls initViews to append the new rows, and dismisses the
 * progress dialog. initViews also installs a touch listener. When a drag ends exactly at the
 * bottom, that listener shows the footer, increments page and starts another loader thread, so
 * page, flag, list and the footer's visibility are state shared across loads.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.ftwj.lazy.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 视频新闻界面
 **/
public class MainVideoActivity extends BaseActivity {

	@ViewInject(R.id.video_scroll_view)
	private ScrollView video_scroll_view;

	@ViewInject(R.id.video_scrollview_linear)
	private LinearLayout video_scrollview_linear;

	@ViewInject(R.id.video_load_more_liear)
	private LinearLayout video_load_more_liear;

	@ViewInject(R.id.video_news_container)
	private LinearLayout video_news_container;

	private AlertDialog dlg; // 对话框

	public ImageLoader imageLoader;

	/**
	 * Holds only the latest page from the server. Each load replaces it, so initViews appends just
	 * that page's rows below the views already in the container.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	/**
	 * One-based page number sent with each request. The scroll listener increments it before a
	 * load-more request, and the error handler rolls it back.
	 */
	private int page = 1;

	/**
	 * Set once the large first-item layout has been added, so index 0 of every later page is drawn
	 * as a normal row.
	 */
	private boolean flag = false;

	@Override
	public int getLayoutId() {
		return R.layout.main_video;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		this.imageLoader = new ImageLoader(this);
		dlg = SystemDialog.initDownloadProcessBar(this);
		// The request must not run on the main thread; its result reaches the UI only through
		// handler messages.
		new LoadDataThread().start();
	}

	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			initDatas();
		}
	}

	/**
	 * 加载数据
	 */
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		// The page is sent as text, e.g. page 2 becomes "2".
		params.add(new BasicNameValuePair("page", page + ""));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.23/portal/service/getVideoArticleList.htm", params);
		// A null result map and a status other than "1" both end in the same LOAD_ERROR message.
		if (moduleObj == null) {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR; // 失败
			handler.sendMessage(msg);
		} else {
			// String.valueOf turns a missing status into "null", which falls to the error branch.
			if (String.valueOf(moduleObj.get("status")).equals("1")) {// 成功
				try {
					list = (List<Map<String, Object>>) moduleObj.get("list");
					Message msg = new Message();
					msg.what = What.LOAD_SUCCESS; // 获取文章成功
					handler.sendMessage(msg);
				} catch (Exception e) {
				}
			} else {
				Message msg = new Message();
				msg.what = What.LOAD_ERROR; // 失败
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage can touch
	 * views safely.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS: // 获取文章成功
				if (video_load_more_liear != null
						&& video_load_more_liear.getVisibility() == View.VISIBLE) {
					video_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;

			// Message 131 is posted by the scroll listener right after it shows the footer, so the
			// footer is scrolled into view.
			case 131: // 滚动到底部
				if (video_scroll_view != null) {
					video_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			case What.LOAD_ERROR: // 失败
				SystemTools.Toast(MainVideoActivity.this, "网络延时,信息获取失败.");
				if (video_load_more_liear != null
						&& video_load_more_liear.getVisibility() == View.VISIBLE) {
					video_load_more_liear.setVisibility(View.GONE);
					// Undoes the page++ done by the scroll listener, so the next pull retries the
					// same page. It runs only while the footer is visible, which means a failed
					// first load leaves page at 1.
					page--;
				}
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;

			default:
				break;
			}
		}
	};

	private void initViews() {
		// An empty or missing page adds no rows and leaves any earlier touch listener in place.
		if (list == null || list.isEmpty()) {
			return;
		}

		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			final String topicId = String.valueOf(map.get("ID"));
			final String type = String.valueOf(map.get("TYPE"));
			final String title = String.valueOf(map.get("TITLE"));
			final String description = String.valueOf(map.get("DESCRIPTION"));
			String web_hits = String.valueOf(map.get("WEB_HITS"));
			String commentcount = String.valueOf(map.get("COMMENTCOUNT"));

			View view = null;
			// Only the very first entry of the first page uses the header layout. For example, on
			// page 1 i=0 gets the header, and on page 2 flag is already true, so i=0 gets a normal
			// row.
			if (i == 0 && !flag) {
				view = getLayoutInflater().inflate(
						R.layout.main_video_news_item_0, null);
				TextView news_title_view = (TextView) view
						.findViewById(R.id.video_title_text);
				news_title_view.setText("●" + title);
				ImageView news_image_view = (ImageView) view
						.findViewById(R.id.video_news_image_view);
				final String IMAGEPATH = String.valueOf(map
						.get("ENTITY_PIC_PATH"));
				// A missing path becomes "null" through String.valueOf, so both checks are needed
				// to skip loading.
				if (!"".equals(IMAGEPATH) && !"null".equals(IMAGEPATH)) {
					imageLoader.DisplayImage("http://203.0.113.23/portal//"
							+ IMAGEPATH, this, news_image_view);
				}

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("topic_id", topicId);
						bundle.putString("title", title);
						bundle.putString("type", type);
						bundle.putString("imagePath", IMAGEPATH);
						bundle.putString("wap_url", "http://203.0.113.23/portal/service/articleContent.htm");
						// VIDEO items open NewsInfoActivity; every other type opens
						// MainChildVideoActivity, with the same bundle in both cases.
						if ("VIDEO".equals(type)) {
							interceptor.startActivityNotFinishCurrent(
									MainVideoActivity.this,
									NewsInfoActivity.class, bundle);
						} else {
							interceptor.startActivityNotFinishCurrent(
									MainVideoActivity.this,
									MainChildVideoActivity.class, bundle);
						}
					}
				});
				video_news_container.addView(view);
				flag = true;
			} else {
				// Group-picture entries are skipped in the normal rows only; the header entry is
				// shown whatever its type.
				if ("GROUP_PICTURE".equals(type)) {
					continue;
				}
				view = getLayoutInflater().inflate(
						R.layout.main_video_news_item_1, null);
				final TextView news_title_view = (TextView) view
						.findViewById(R.id.news_title_view);
				news_title_view.setText(title);
				TextView news_desc_view = (TextView) view
						.findViewById(R.id.news_desc_view);
				news_desc_view.setText(description);
				TextView news_replay_view = (TextView) view
						.findViewById(R.id.news_replay_view);
				news_replay_view.setText(commentcount);
				TextView news_zan_view = (TextView) view
						.findViewById(R.id.news_zan_view);
				news_zan_view.setText(web_hits);
				ImageView news_image_view = (ImageView) view
						.findViewById(R.id.news_image_view);

				LinearLayout image_linear = (LinearLayout) view
						.findViewById(R.id.image_linear);
				final String IMAGEPATH = String.valueOf(map
						.get("ENTITY_PIC_PATH"));
				if (!"".equals(IMAGEPATH) && !"null".equals(IMAGEPATH)) {
					imageLoader.DisplayImage("http://203.0.113.23/portal//"
							+ IMAGEPATH, this, news_image_view);
				} else {
					// Without an image path the whole image area is removed, so the text takes the
					// full row width.
					image_linear.setVisibility(View.GONE);
				}
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 设置标题为灰色
						news_title_view.setTextColor(0xff7C7C7C);
						Bundle bundle = new Bundle();
						bundle.putString("topic_id", topicId);
						bundle.putString("title", title);
						bundle.putString("type", type);
						bundle.putString("imagePath", IMAGEPATH);
						bundle.putString("wap_url", "http://203.0.113.23/portal/service/articleContent.htm");
						if ("VIDEO".equals(type)) {
							interceptor.startActivityNotFinishCurrent(
									MainVideoActivity.this,
									NewsInfoActivity.class, bundle);
						} else {
							interceptor.startActivityNotFinishCurrent(
									MainVideoActivity.this,
									MainChildVideoActivity.class, bundle);
						}
					}
				});
				video_news_container.addView(view);
			}

		}

		// Set again after every page; setOnTouchListener replaces the earlier listener rather than
		// adding another.
		video_scroll_view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mLastY = video_scroll_view.getScrollY(); // 拖动的高度
					// Bottom means scrollY equals content height minus viewport height. For
					// example, with content 2400 and viewport 800, the listener fires only at
					// 1600. It is checked only on finger lift, so a fling that settles at the
					// bottom afterwards does not trigger it.
					if (mLastY == (video_scrollview_linear.getHeight() - video_scroll_view
							.getHeight())) {

						// The footer stays visible until the handler hides it, so this GONE check
						// blocks a second load while one is in flight.
						if (video_load_more_liear != null
								&& video_load_more_liear.getVisibility() == View.GONE) {
							video_load_more_liear.setVisibility(View.VISIBLE);
							Message msg = new Message();
							msg.what = 131; // 滚动到底部
							handler.sendMessage(msg);
							page++;
							new LoadDataThread().start();
						}
					}
				}
				// Returning false leaves the event to the ScrollView so normal scrolling still
				// works.
				return false;
			}
		});

	}

	/**
	 * Search opens on top of this screen. The other tab buttons finish this activity and replace
	 * it.
	 */
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.news_search_btn:
			interceptor.startActivityNotFinishCurrent(this,
					SearchActivity.class, null);
			break;
		case R.id.zixun_btn:
			interceptor.startActivityAndFinishCurrent(this, MainActivity.class,
					null);
			break;
		case R.id.image_btn:
			interceptor.startActivityAndFinishCurrent(this,
					ImagePartActivity.class, null);
			break;
		case R.id.zhuant_btn:
			interceptor.startActivityAndFinishCurrent(this,
					ZhuanTActivity.class, null);
			break;
		case R.id.person_btn:
			interceptor.startActivityAndFinishCurrent(this,
					UserCenterActivity.class, null);
			break;

		default:
			break;
		}
	}
}
