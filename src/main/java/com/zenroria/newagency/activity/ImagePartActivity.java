/*
 * Image channel screen. On creation it shows a progress dialog and loads page 1 of picture
 * articles on a background thread; the handler then builds a two-column grid over the results.
 * Lifting the finger at the very bottom of the scroll view starts a load-more cycle: show the
 * loading row, scroll to it, raise the page, fetch that page on a new thread, and append to the
 * same list before refreshing the adapter. A failed load-more lowers the page again. Tapping an
 * item opens the article screen, and the bottom buttons switch channels.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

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
 * 图片频道
 *
 */
public class ImagePartActivity extends BaseActivity {
	
	@ViewInject(R.id.images_news_container)
	private LinearLayout images_news_container;
	@ViewInject(R.id.image_scroll_view)
	private ScrollView image_scroll_view;
	@ViewInject(R.id.image_scrollview_linear)
	private LinearLayout image_scrollview_linear;
	@ViewInject(R.id.image_load_more_liear)
	private LinearLayout image_load_more_liear;//加载更多
	
	/**
	 * The first load replaces this list. Later pages are appended to it, and because the adapter
	 * wraps this same list, notifyDataSetChanged shows them.
	 */
	private List<Map<String, Object>> datas=new ArrayList<Map<String,Object>>();
	/**
	 * The page sent to the server. It starts at 1, is raised before each load-more request and is
	 * lowered if that request fails.
	 */
	private int page=1;
	
	private AlertDialog dlg;
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// LOAD_SUCCESS builds the first page. 131 scrolls down so the loading row is visible.
			// 1001 means more rows were appended.
			if(msg.what==What.LOAD_SUCCESS){
				initViews();
				if( dlg != null && dlg.isShowing() ) dlg.dismiss();
			}else if(msg.what==What.LOAD_ERROR){
				SystemTools.Toast(ImagePartActivity.this, "服务器繁忙，请稍后再试.");
				// A visible loading row marks the error as coming from a load-more request. Only
				// then is the page rolled back; a first-load error leaves it at 1.
				if(image_load_more_liear!=null&&image_load_more_liear.getVisibility()==View.VISIBLE){
					image_load_more_liear.setVisibility(View.GONE);
					page--;
				}
				if( dlg != null && dlg.isShowing() ) dlg.dismiss();
			}else if(msg.what==131){
				// Sent as its own message, so the scroll runs after the current touch event has
				// finished.
				if(image_scroll_view!=null)image_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
			}else if(msg.what==1001){//更多，刷新数据
				// Relies on initViews having created the adapter, which happens only when the
				// first page was non-empty.
				_adapter.notifyDataSetChanged();
				if(image_load_more_liear!=null&&image_load_more_liear.getVisibility()==View.VISIBLE){
					image_load_more_liear.setVisibility(View.GONE);
				}
			}
		}
	};

	public ImageLoader imageLoader;

	@Override
	public int getLayoutId() {
		return R.layout.main_images;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		imageLoader = new ImageLoader(this);
		// The dialog exists before the thread starts, so the handler can dismiss it whatever the
		// outcome.
		dlg = SystemDialog.initDownloadProcessBar(ImagePartActivity.this);
		new LoadDataThread().start();
		
	}
	
	private ImagePartNewsAdapter _adapter=null;
	
	private void initViews(){
		if( datas!=null && !datas.isEmpty() ){
			// A new grid is added to the container each time initViews runs, which is once per
			// successful first load.
			GridView grid_view = new MyGridView(this);
			grid_view.setSelector(new ColorDrawable(Color.TRANSPARENT));
			_adapter = new ImagePartNewsAdapter(ImagePartActivity.this, datas, imageLoader);
			grid_view.setAdapter(_adapter);
			grid_view.setNumColumns(2);
			images_news_container.addView(grid_view);
			grid_view.setOnItemClickListener(new OnItemClickListenerImpl());
		}

		//滑动到底部时加载更多
		image_scroll_view.setOnTouchListener(new View.OnTouchListener(){
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_UP){
                	int mLastY = image_scroll_view.getScrollY();
                	// Bottom is reached when scrollY equals content height minus viewport height.
                	// For example, 2000 − 800 means a scrollY of 1200. This is checked only on
                	// ACTION_UP, so a fling that settles at the bottom after the finger lifts does
                	// not trigger it.
                	if( mLastY == (image_scrollview_linear.getHeight()-image_scroll_view.getHeight())){
                		// Requiring the row to be hidden blocks a second request while one is
                		// pending. The row is hidden again only when data or an error arrives.
                		if(image_load_more_liear!=null&&image_load_more_liear.getVisibility()==View.GONE){
                			image_load_more_liear.setVisibility(View.VISIBLE);
                			Message msg=new Message();
                			msg.what=131;
                			handler.sendMessage(msg);
                			
                			// The page is raised on the main thread before the worker starts and
                			// reads it.
                			page++;
                			new Thread(new Runnable() {
								@Override
								public void run() {
									initMoreImagesDatas();
								}
							}).start();
                		}
                	}
                }
                // Returning false lets the ScrollView still handle the touch and scroll normally.
                return false;
            }
        });
		
	}
	
	private class LoadDataThread extends Thread{
		@Override
		public void run() {
			initImagesDatas();
		}
	}
	
	/**
	 * 图片首次加载
	 */
	private void initImagesDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("page", page+""));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/getPicArticleList.htm", params);
		if(moduleObj == null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else{
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				// Unchecked cast of the server list. A missing "list" leaves datas null, and
				// initViews then builds no grid.
				datas = (List<Map<String, Object>>) moduleObj.get("list");
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 图片加载更多
	 */
	private void initMoreImagesDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("page", page+""));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/getPicArticleList.htm", params);
		if(moduleObj == null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else{
			if(String.valueOf(moduleObj.get("status")).equals("1")){
				List<Map<String, Object>> list = (List<Map<String, Object>>) moduleObj.get("list");
				// An empty or missing page still sends 1001, which only hides the loading row. The
				// page stays raised, so the next request asks for the following page.
				if(list!=null&&!list.isEmpty()){
					datas.addAll(list);
				}
				
				
				Message msg = new Message();
				msg.what = 1001;
				handler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * 图片点击监听
	 */
	private class OnItemClickListenerImpl implements android.widget.AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Items are the row maps. String.valueOf makes a missing "ID" the text "null".
			String topicId = String.valueOf(((Map)parent.getItemAtPosition(position)).get("ID"));
			
			Bundle bundle = new Bundle();
			bundle.putString("topic_id", topicId);
			bundle.putString("wap_url","http://203.0.113.10/gsrd/service/articleContent.htm");
			// The current screen stays beneath the article screen.
			interceptor.startActivityNotFinishCurrent(ImagePartActivity.this, NewsInfoActivity.class, bundle);
		}
		
	}
	
	@Override
	protected void onDestroy() {
		// Stops the loader's work before the activity is torn down.
		imageLoader.clearCache();
		imageLoader.stopThread();
		super.onDestroy();
	}
	
	public void clickBtn(View v){
		// Stays null, so none of the started screens receive extras.
		Bundle bundle = null;
		switch(v.getId()){
			case R.id.zixun_btn:
				// The channel buttons replace this screen, while search (below) opens on top of
				// it.
				interceptor.startActivityAndFinishCurrent(this, MainActivity.class, bundle);
				break;
			case R.id.video_btn:
				interceptor.startActivityAndFinishCurrent(this, MainVideoActivity.class, bundle);
				break;
			case R.id.zhuant_btn:
				interceptor.startActivityAndFinishCurrent(this, ZhuanTActivity.class, bundle);
				break;
		case R.id.person_btn:
			interceptor.startActivityAndFinishCurrent(this, UserCenterActivity.class, bundle);
			break;
		case R.id.news_search_btn:
			interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, bundle);
			break;
		}
	}

}
