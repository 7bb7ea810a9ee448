/*
 * Shows a cloud of search keywords fetched from a server, runs a news search when the user taps a
 * keyword or types one, and renders the results with paging when the list is scrolled to the
 * bottom. Network calls run on worker threads (LoadKeywordsTask, LoadNewsDataThread), which store
 * their result in a field and post a message code to the handler, which updates views on the main
 * thread. The fields key_words, news_list, page and keywords are shared between those threads and
 * the handler. isOutter records whether the keyword panel or the result list is showing, and it
 * steers taps and the back key.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.ImageButton;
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

public class SearchActivity extends BaseActivity implements OnClickListener{
	public ImageLoader imageLoader;
	@ViewInject(R.id.word)
	private KeywordsView showKeywords;
	/**
	 * Filled by initDatas on a worker thread and read by feedKeywordsFlow on the main thread after
	 * Msg_Load_End; flings on the panel reuse the same list.
	 */
	private List<Map<String, Object>>key_words=new ArrayList<Map<String,Object>>();;
	/**
	 * True while the keyword panel is showing. Keyword taps start a search only in this state, and
	 * the back key uses it to choose between restoring the panel and finishing.
	 */
	private boolean isOutter;
	@ViewInject(R.id.searchContent)
	private LinearLayout searchLayout;
	@ViewInject(R.id.search_news_container)
	private LinearLayout search_news_container;
	@ViewInject(R.id.search_Keywords)
	private EditText search_Keywords;
	@ViewInject(R.id.search_voiceBtn)
	private	LinearLayout search_voiceBtn;
	@ViewInject(R.id.search_button)
	private ImageButton search_button;
	/**
	 * Progress dialog created before each load; every handler outcome branch dismisses it if it is
	 * still showing.
	 */
	private AlertDialog dlg;
	/**
	 * Each page response replaces this list, and initViews appends its rows without clearing the
	 * container, so earlier pages stay on screen.
	 */
	private List<Map<String, Object>>news_list=new ArrayList<Map<String,Object>>();
	/**
	 * One-based page number sent to the server; a new search resets it to 1 and reaching the
	 * bottom of the scroll view increments it.
	 */
	private int page=1;
	private LoadKeywordsTask task=null;
	private static final int Msg_Start_Load=0x102;
	private static final int Msg_Load_End=0x203;
	private GestureDetector gestureDetector;
	@ViewInject(R.id.search_scroll_view)
	private ScrollView search_scroll_view;
	@ViewInject(R.id.scrollview_linear)
	private LinearLayout scrollview_linear;
	@ViewInject(R.id.load_more_liear)
	private LinearLayout load_more_liear;
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views posted from the
	 * worker threads.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case Msg_Start_Load:
				// The dialog is shown first and the keyword fetch then runs off the main thread,
				// so the request does not block the UI.
				dlg = SystemDialog.initDownloadProcessBar(SearchActivity.this);
				task=new LoadKeywordsTask();
				new Thread(task).start();
				break;
			case Msg_Load_End:
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Show(1);
		      	if (dlg!=null&&dlg.isShowing()) {
					dlg.dismiss();
				}
		    	break;
			// Appends the newly loaded page and hides the load-more footer, which re-arms the
			// scroll-to-bottom trigger.
			case What.LOAD_SUCCESS:
				initViews();
				if (load_more_liear!=null&&load_more_liear.getVisibility()==View.VISIBLE) {
					load_more_liear.setVisibility(View.GONE);
				}
				if (dlg!=null&&dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			// Sent by LoadKeywordsTask when the keyword list is empty or the fetch threw; the
			// panel stays empty.
			case -1:
				if (dlg!=null&&dlg.isShowing()) {
					dlg.dismiss();
				}
				break;     
			case What.LOAD_ERROR:
				SystemTools.Toast(SearchActivity.this, "不存在相关新闻.");
				if (load_more_liear!=null&&load_more_liear.getVisibility()==View.VISIBLE) {
					load_more_liear.setVisibility(View.GONE);
				}
				if (dlg!=null&&dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			// Posted right after the footer is made visible, so the scroll view moves down to
			// reveal it.
			case 0x82:
				if (search_scroll_view!=null) {
					search_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	public int getLayoutId() {
		return R.layout.search;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		imageLoader = new ImageLoader(this);
		showKeywords.setDuration(2000l);
		showKeywords.setOnClickListener(this);
		gestureDetector = new GestureDetector(new MyGestureListener());
		showKeywords.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
		});
		isOutter = true;
    	// The keyword load is started through the handler rather than called directly, so the
    	// dialog and the thread start from the message loop.
    	handler.sendEmptyMessage(Msg_Start_Load);
    	// Tapping this button closes the activity.
    	search_voiceBtn.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			finish();
	    		}
	    	});
    	search_button.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {
	    			keywords=String.valueOf(search_Keywords.getText());
	    		    // String.valueOf turns a null value into "null", so both empty input and that
	    		    // literal are rejected with a toast.
	    		    if ("".equals(keywords)||"null".equals(keywords)) {
						SystemTools.Toast(SearchActivity.this, "请填写搜索关键字.");
					} else{
				    	// Old results and cached images are dropped so the new search starts from
				    	// an empty list at page 1.
				    	if (search_news_container!=null) {
				    		search_news_container.removeAllViews();
				    		try {
				    			imageLoader.clearCache();
				    			imageLoader.stopThread();
							} catch (Exception e) {}
						}
				    	page=1;
				    	isOutter=false;
				    	dlg = SystemDialog.initDownloadProcessBar(SearchActivity.this);
				    	new LoadNewsDataThread(keywords).start();
					}
	    		}
    	});
    	// On finger lift, the view counts as scrolled to the bottom only when scrollY exactly
    	// equals content height minus viewport height; for example, 3000 px of content in a 1200
    	// px viewport triggers only at 1800. Checking that the footer is GONE keeps a second page
    	// request from starting while one is in flight. Returning false leaves normal scrolling to
    	// the ScrollView.
    	search_scroll_view.setOnTouchListener(new OnTouchListener() {
			int mLastY=0;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					mLastY=search_scroll_view.getScrollY();
					if (mLastY==(scrollview_linear.getHeight()-search_scroll_view.getHeight())) {
						if (load_more_liear!=null&&load_more_liear.getVisibility()==View.GONE) {
							load_more_liear.setVisibility(View.VISIBLE);
							Message msg=new Message();
							msg.what=0x82;
							handler.sendMessage(msg);
							page++;
							new LoadNewsDataThread(keywords).start();
						}
					}
				}
				return false;
			}
		});
	}
	
	

	/**
	 * Runs on the worker thread. Only status "1" replaces key_words; a null response makes
	 * moduleObj.get throw, and LoadKeywordsTask turns that into message -1.
	 */
	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, SearchActivity.this);
		String url="http://203.0.113.23/gsrd/service/getKeywordList.htm";
		Map<String, Object> moduleObj = clazz.getResultMap(url, params);
		if (String.valueOf(moduleObj.get("status")).equals("1")) {//获取成功 status
			try {
				key_words =(List<Map<String, Object>>) moduleObj.get("list");
			} catch (Exception e) {}
		}
	}
	
	 /**
	 * 向控件添加关键字
	 * @param keywordsFlow
	 * @param keyList
	 */
	private void feedKeywordsFlow(KeywordsView keywordsFlow,List<Map<String, Object>>keyList) {
	        // Feeds at most 15 keywords and stops at the first exception; with 9 entries, get(9)
	        // throws IndexOutOfBoundsException and the method returns after feeding 9.
	        if (keyList==null||keyList.isEmpty()) {
	        	return;
	        }
	        for (int i = 0; i < 15; i++) {
	            try {
	            	String tmp=String.valueOf(keyList.get(i).get("KEYWORD"));
	            	keywordsFlow.feedKeyword(tmp);
	            } catch (Exception e) {
	                return;
	            }
	        }
	}
	
	/**
	 * 初始化界面
	 */
	private void initViews() {
		// Builds one row per result. Type "GROUP_PICTURE" uses the three-image layout; every other
		// type uses the single-image layout with description, comment count and hit count.
		// Afterwards the result container replaces the keyword panel on screen.
		if (news_list!=null&&!news_list.isEmpty()) {
		for (Map<String, Object> map : news_list) {
			final String topicId=String.valueOf(map.get("ID"));
			final String type=String.valueOf(map.get("TYPE"));
			final String title=String.valueOf(map.get("TITLE"));
			final String description=String.valueOf(map.get("DESCRIPTION"));
			final String web_hits=String.valueOf(map.get("WEB_HITS"));
			final String commentcount=String.valueOf(map.get("COMMENTCOUNT"));
			View view=null;;
			if ("GROUP_PICTURE".equals(type)) {
				view = getLayoutInflater().inflate(R.layout.main_local_news_item_3, null);
				TextView news_title_view=(TextView) view.findViewById(R.id.text_new_title);
				news_title_view.setText(title);
				ImageView tem_img1=(ImageView) view.findViewById(R.id.tem_img1);
				ImageView tem_img2=(ImageView) view.findViewById(R.id.tem_img2);
				ImageView tem_img3=(ImageView) view.findViewById(R.id.tem_img3);
				String imagePaths=String.valueOf(map.get("MINI_PIC_PATH"));
				if ("".equals(imagePaths)||"null".equals(imagePaths)) {
				}else{
					// The comma-separated paths fill up to three image views in order. A missing
					// index throws ArrayIndexOutOfBoundsException, which is caught, so
					// "a.jpg,b.jpg" fills two views and leaves the third untouched.
					String[] images=imagePaths.split(",");
					try {
						String images1=images[0];
						if (!"".equals(images1)&&!"null".equals(images1)) {
							imageLoader.DisplayImage("http://203.0.113.23/gsrd//"+images1, SearchActivity.this, tem_img1);
						}
					} catch (Exception e) {}
					try {
						String images2=images[1];
						if (!"".equals(images2)&&!"null".equals(images2)) {
							imageLoader.DisplayImage("http://203.0.113.23/gsrd//"+images2, SearchActivity.this, tem_img2);
						}
					} catch (Exception e) {}
					try {
						String images3=images[2];
						if (!"".equals(images3)&&!"null".equals(images3)) {
							imageLoader.DisplayImage("http://203.0.113.23/gsrd//"+images3, SearchActivity.this, tem_img3);
						}
					} catch (Exception e) {}
				}
				// Opens the article screen with its id, title, type and content URL while keeping
				// this activity on the back stack.
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("type", type);
						bundle.putString("title", title);
						bundle.putString("topic_id", topicId);
						bundle.putString("wap_url", "http://203.0.113.23/gsrd/service/articleContent.htm");
						interceptor.startActivityNotFinishCurrent(SearchActivity.this, NewsInfoActivity.class, bundle);
					}
				});
				search_news_container.addView(view);
			}else{
				view = getLayoutInflater().inflate(R.layout.main_local_news_item_1, null);
				TextView news_title_view=(TextView) view.findViewById(R.id.news_title_view);
				news_title_view.setText(title);
				TextView news_desc_view=(TextView) view.findViewById(R.id.news_desc_view);
				news_desc_view.setText(description);
				TextView news_replay_view=(TextView) view.findViewById(R.id.news_replay_view);
				news_replay_view.setText(commentcount);
				TextView news_zan_view=(TextView) view.findViewById(R.id.news_zan_view);
				news_zan_view.setText(web_hits);
				ImageView news_image_view=(ImageView) view.findViewById(R.id.news_image_view);
				LinearLayout image_linear=(LinearLayout) view.findViewById(R.id.image_linear);
				String imagePath=String.valueOf(map.get("ENTITY_PIC_PATH"));
				// A missing path hides the whole image container, so the row shows text only.
				if ("".equals(imagePath)||"null".equals(imagePath)) {
					image_linear.setVisibility(View.GONE);
				}else{
					imageLoader.DisplayImage("http://203.0.113.23/gsrd//"+imagePath, SearchActivity.this, news_image_view);
				}
				view.setOnClickListener(new OnClickListener() {	
					@Override
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putString("topic_id", topicId);
						bundle.putString("title", title);
						bundle.putString("type", type);
						bundle.putString("wap_url", "http://203.0.113.23/gsrd/service/articleContent.htm");
						interceptor.startActivityNotFinishCurrent(SearchActivity.this, NewsInfoActivity.class, bundle);
					}
				});
				search_news_container.addView(view);
			}
			
		}
		}
		if (search_news_container!=null&&searchLayout!=null) {
			search_news_container.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * 搜索关键字
	 */
	@Override
	public void onClick(View v) {
		if (isOutter) {
			isOutter=false;
			String kw=((TextView) v).getText().toString();
			if (!kw.trim().equals("")) {
				searchLayout.removeAllViews();
			}
			keywords=((TextView) v).getText().toString();
			page=1;
			dlg = SystemDialog.initDownloadProcessBar(SearchActivity.this);
			new LoadNewsDataThread(keywords).start();
		}
	}

	@Override
	protected void onDestroy() {
		imageLoader.clearCache();
		imageLoader.stopThread();
		super.onDestroy();
	}
	
	/**
	 * The last search term, which the scroll-to-bottom handler reuses for later pages.
	 */
	private String keywords="";
	
	/**
	 * Captures the keyword when it is constructed, so a later change to the keywords field does
	 * not affect a request already running.
	 */
	private class LoadNewsDataThread extends Thread{
		private String keyword;
		public LoadNewsDataThread(String keyword) { this.keyword=keyword; }
		@Override
		public void run() {
			initNewsDatas(keyword);
		}
	}

	/**
	 * 返回键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bValue ;
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK:
			if (!isOutter) {
				isOutter=true;
				searchLayout.removeAllViews();
				searchLayout.addView(showKeywords);
				if (search_news_container!=null&&searchLayout!=null) {
					search_news_container.setVisibility(View.GONE);
					search_news_container.removeAllViews();
					imageLoader.clearCache();
					imageLoader.stopThread();
					searchLayout.setVisibility(View.VISIBLE);
				}
			} else {
				finish();
			}
			bValue = true;
			break;
		default:
			bValue = super.onKeyDown(keyCode, event);
			break;
		}
		return bValue;
	}
	
    /**
     * Any exception during the fetch, including from a null response, is reported as message -1 so
     * the dialog is still dismissed.
     */
    private class LoadKeywordsTask implements Runnable{
		@Override
		public void run() {
			try {
			initDatas();
			if (key_words.size() > 0) {
				handler.sendEmptyMessage(Msg_Load_End);
			} else {
				handler.sendEmptyMessage(-1);
			}
		}catch (Exception e) {
			handler.sendEmptyMessage(-1);
		}
		}
	};
	
	/**
	 * Runs on a worker thread and reads the page field at call time. A null response or a status
	 * other than "1" posts LOAD_ERROR. On success news_list is replaced before LOAD_SUCCESS is
	 * posted, so the handler renders the new page.
	 */
	private void initNewsDatas(String keyword) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, SearchActivity.this);
		params.add(new BasicNameValuePair("key", keyword));
		params.add(new BasicNameValuePair("page", page+""));
    	String url="http://203.0.113.23/gsrd/service/getArticleList.htm";
    	Map<String, Object> moduleObj = clazz.getResultMap(url, params);
    	if (moduleObj==null) {
			Message msg=new Message();
			msg.what=What.LOAD_ERROR;
			handler.sendMessage(msg);
		} else if (String.valueOf(moduleObj.get("status")).equals("1")) {//获取成功 status
			try {
				news_list=(List<Map<String, Object>>)moduleObj.get("list");
				Message msg=new Message();
				msg.what=What.LOAD_SUCCESS;
				handler.sendMessage(msg);
			} catch (Exception e) {}
		}else{
			Message msg=new Message();
			msg.what=What.LOAD_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Turns flings on the keyword panel into a refill of the same keywords, passing go2Show(2) for
	 * right or down swipes and go2Show(1) for left or up swipes.
	 */
	private class MyGestureListener implements OnGestureListener{
		@Override
		public boolean onDown(MotionEvent e) {
			// Returning true for the down event lets the detector keep tracking the gesture, so
			// onFling can fire.
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			// The threshold is 100 px, and horizontal travel is tested before vertical: with dx =
			// 150 and dy = -200 the right-swipe branch wins. Movement under 100 px on both axes
			// returns false.
			if (e2.getX() - e1.getX() > 100) {//向右滑动
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Show(2);
				result = true;
			} else if (e2.getX() - e1.getX() < -100) {//向左滑动
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Show(1);
				result = true;
			}else if (e2.getY() - e1.getY() < -100) {
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Show(1);
				result = true;
			}else if (e2.getY() - e1.getY() > 100) {
				showKeywords.rubKeywords();
				feedKeywordsFlow(showKeywords, key_words);
				showKeywords.go2Show(2);
				result = true;
			}
			return result;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		/**
		 * Scroll, tap, press and long-press events are not consumed.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
		
	}
}
