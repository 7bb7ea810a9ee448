/*
 * Fetches one section's news list a page at a time from the server and shows each item as a
 * tappable row. onCreate reads the title, section id and flag from the intent extras, shows a
 * progress dialog and starts a LoadDataThread. That thread runs initDatas, which stores the
 * fetched page in the shared list field, saves the first item's picture to local storage and posts
 * LOAD_SUCCESS or LOAD_ERROR to the handler. On the UI thread the handler calls initViews, which
 * turns the rows into views, ends any refresh and closes the dialog. The fields page, clearflag,
 * list and firstImagePath pass state between the scroll and refresh triggers, the worker thread
 * and the view builder.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;
import com.zenroria.newagency.view.RefreshableView;
import com.ftwj.lazy.image.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/*列表新闻
 * */
public class ListActivity extends BaseActivity implements RefreshableView.RefreshListener{
	@ViewInject(R.id._news_container)
	private LinearLayout _news_container;
	@ViewInject(R.id._scroll_view)
	private ScrollView _scroll_view;
	@ViewInject(R.id._scrollview_linear)
	private LinearLayout _scrollview_linear;
	@ViewInject(R.id.web_title_view)
	private TextView web_title_view;
	@ViewInject(R.id._load_more_liear)
	private LinearLayout _load_more_liear;
	private  RefreshableView mRefreshableView1;
	public ImageLoader imageLoader;
	private String webTitle = "";//页面标题
	private String sectionId = "";//模块id
	private String pro_flag = "";
	/**
	 * Starts at 1. The bottom-scroll listener adds one, onRefresh resets it to 1, and a failed
	 * load-more request takes one back off.
	 */
	private int page = 1;//加载第几页
	/**
	 * Holds only the most recently fetched page, because initDatas replaces it. initViews appends
	 * that page's rows to the ones already shown.
	 */
	private List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
	private AlertDialog dlg;
	/**
	 * Created on the thread that builds the activity, so it runs on the main thread, and all view
	 * changes are funnelled through it.
	 */
	private Handler handler=new Handler(){
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// A visible load-more bar means this result came from a bottom-scroll request, so
				// the bar is hidden again.
				if(_load_more_liear!=null&&_load_more_liear.getVisibility()==View.VISIBLE){
					_load_more_liear.setVisibility(View.GONE);
				}
				initViews();
				if(mRefreshableView1!=null){
					mRefreshableView1.finishRefresh();
				}
				if(dlg!=null&&dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(ListActivity.this, "服务器繁忙，请稍后再试.");
				if(_load_more_liear!=null&&_load_more_liear.getVisibility()==View.VISIBLE){
					_load_more_liear.setVisibility(View.GONE);
					// Undoes the increment made by the scroll listener so the same page is asked
					// for again. For example, a failed request for page 3 sets page back to 2, and
					// the next scroll to the bottom asks for 3 again.
					page--;
				}
				if(mRefreshableView1!=null){
					mRefreshableView1.finishRefresh();
				}
				if(dlg!=null&&dlg.isShowing()){
					dlg.dismiss();
				}
				break;
			// Sent by the scroll listener just after it shows the load-more bar, so the bar
			// scrolls into view.
			case 130://滑动到底部
				if(_scroll_view!=null){
					_scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
				}
				break;
			}
		}	
	};
	private void initParams(){
		Bundle bundle=this.getIntent().getExtras();
		if(bundle!=null){
			webTitle = bundle.getString("web_title");
			sectionId = bundle.getString("section_id");
			// A missing key becomes the string "null" here, so later comparisons with "1" simply
			// fail.
			pro_flag = String.valueOf(bundle.getString("pro_flag"));
		}
	}
	@Override
	public int getLayoutId(){
		return R.layout.list;
	}
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		manager.add(this);
		imageLoader = new ImageLoader(this);
		initParams();
		web_title_view.setText(webTitle);
		// The dialog is built before the thread starts so that the handler can dismiss it
		// whichever result arrives first.
		dlg = SystemDialog.initDownloadProcessBar(this);
		new LoadDataThread().start();
	}
	/**
	 * Runs on a LoadDataThread. It adds page and sectionId to the common request pairs, then sends
	 * LOAD_ERROR for a null result or for any status other than "1". A missing status also reads
	 * as "null" and counts as an error.
	 */
	private void initDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("page", page+""));
		params.add(new BasicNameValuePair("sectionId", sectionId));
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/getArticleList.htm", params);
		if(moduleObj==null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else if(String.valueOf(moduleObj.get("status")).equals("1")){
			try{
				list = (List<Map<String, Object>>) moduleObj.get("list");
				if(list!=null&&!list.isEmpty()){
					Map<String, Object> map = list.get(0);
					if(map != null&&!map.isEmpty()){
						// The picture is downloaded here, off the main thread, so that initViews
						// can decode it from disk synchronously.
						firstImagePath = downloadImageSource(map);
					}
				}
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;
				handler.sendMessage(msg);
			}catch(Exception e){
				;
			}
		}else{
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}
	}
	private String firstImagePath="";
	/**
	 * When set to 1, the next initViews empties the container before adding rows (refresh). When
	 * 0, the new rows are appended (load more).
	 */
	private int clearflag = 0;//添加数据
	/**
	 * Takes the file name from after the last '/' in ENTITY_PIC_PATH, so "upload/x/a.jpg" gives
	 * "a.jpg". It downloads only if that file is not already on disk and returns the full local
	 * path. If the item has no picture, it returns just the directory path.
	 */
	private String downloadImageSource(final Map<String, Object> map) {
		String localpath=SystemConsts.SDCARD_PATH+"/"+"nagency/tmpimages/";
		String pic_url = String.valueOf(map.get("ENTITY_PIC_PATH"));
		if(!"".equals(pic_url)&&!"null".equals(pic_url)){
			String filename=pic_url.substring(pic_url.lastIndexOf("/")+1);
			File f=new File(localpath+filename);
			if(!f.exists()){
				downLoadImage("http://203.0.113.10/gsrd/"+pic_url, localpath, filename);
			}
			localpath += filename;
		}
		return localpath;
	}
	private void initViews(){
		// An empty or missing page adds nothing, and the rows already shown stay in place.
		if(list==null||list.isEmpty()){
			return;
		}
		mRefreshableView1 = (RefreshableView)findViewById(R.id.refresh_root1);
		mRefreshableView1.setRefreshListener(this);
		if(_news_container!=null&&clearflag==1){
			_news_container.removeAllViews();
		}
		String is_top = "";
		for(int i = 0; i < list.size(); i++){
			final Map<String, Object> map = list.get(i);
			final String topicId = String.valueOf(map.get("ID"));
			final String type = String.valueOf(map.get("TYPE"));
			final String title = String.valueOf(map.get("TITLE"));
			final String web_hits = String.valueOf(map.get("WEB_HITS"));
			is_top = String.valueOf(map.get("IS_TOP"));
			View view;
			// A banner row is used only for the first item of page 1, when pro_flag is "1" and the
			// item has IS_TOP "1". Without a picture the item falls through to the normal row
			// layouts below.
			if(i==0&&"1".equals(pro_flag)&&page==1&&"1".equals(is_top)){
				String tmpPath = String.valueOf(map.get("ENTITY_PIC_PATH"));
				if(!"".equals(tmpPath)&&!"null".equals(tmpPath)){
					view=this.getLayoutInflater().inflate(R.layout.list_image_item, null);
					TextView item_text_view = (TextView) view.findViewById(R.id.item_text_view);
					item_text_view.setText(title);
					ImageView _news_image_view = (ImageView) view.findViewById(R.id.item_image_view);
					// firstImagePath was written by initDatas for this same item before
					// LOAD_SUCCESS was posted.
					_news_image_view.setImageBitmap(BitmapFactory.decodeFile(firstImagePath));
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("topic_id", topicId);
							bundle.putString("title", title);
							bundle.putString("type", type);
							bundle.putString("wap_url", "http://203.0.113.10/gsrd/service/articleContent.htm");
							interceptor.startActivityNotFinishCurrent(ListActivity.this, NewsInfoActivity.class, bundle);
						}
					});
					_news_container.addView(view);
					continue;
				}
			}
			String imagePaths;
			// MINI_PIC_PATH holds up to three comma-separated paths. Each index has its own try
			// block, so "a.jpg,b.jpg" fills two images: reading images[2] throws and is caught,
			// which leaves the third view untouched.
			if("GROUP_PICTURE".equals(type)){//联播模板
				view=this.getLayoutInflater().inflate(R.layout.main_local_news_item_3, null);
				final TextView news_title_view = (TextView) view.findViewById(R.id.text_new_title);
				news_title_view.setText(title);
				ImageView tem_img1 = (ImageView) view.findViewById(R.id.tem_img1);
				ImageView tem_img2 = (ImageView) view.findViewById(R.id.tem_img2);
				ImageView tem_img3 = (ImageView) view.findViewById(R.id.tem_img3);
				imagePaths = String.valueOf(map.get("MINI_PIC_PATH"));
				if(!"".equals(imagePaths)&&!"null".equals(imagePaths)){
					String []images = imagePaths.split(",");
					try {
						String images1 = images[0];
						if(!"".equals(images1)&&!"null".equals(images1)){
							imageLoader.DisplayImage("http://203.0.113.10/gsrd//"+images1, this, tem_img1);
						}
					} catch (Exception e) {
						;
					}
					try {
						String images2 = images[1];
						if(!"".equals(images2)&&!"null".equals(images2)){
							imageLoader.DisplayImage("http://203.0.113.10/gsrd//"+images2, this, tem_img2);
						}
					} catch (Exception e) {
						;
					}
					try {
						String images3 = images[2];
						if(!"".equals(images3)&&!"null".equals(images3)){
							imageLoader.DisplayImage("http://203.0.113.10/gsrd//"+images3, this, tem_img3);
						}
					} catch (Exception e) {
						;
					}
				}
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Greys the title so the item shows as opened.
						news_title_view.setTextColor(0xFF7C7C7C);
						Bundle bundle = new Bundle();
						bundle.putString("topic_id", topicId);
						bundle.putString("title", title);
						bundle.putString("type", type);
						bundle.putString("wap_url", "http://203.0.113.10/gsrd/service/articleContent.htm");
						interceptor.startActivityNotFinishCurrent(ListActivity.this, NewsInfoActivity.class, bundle);
					}
				});
				_news_container.addView(view);
			}else{
				// VIDEO and GROUP_VIDEO items share the video row layout, and every other type
				// uses the plain text row.
				if("VIDEO".equals(type)||"GROUP_VIDEO".equals(type)){//视频页面
					view=this.getLayoutInflater().inflate(R.layout.list_text_video_item, null);
				}else{
					view=this.getLayoutInflater().inflate(R.layout.list_text_item, null);
				}
				final TextView news_title_view = (TextView) view.findViewById(R.id.news_title_view);
				news_title_view.setText(title);
				TextView news_zan_view = (TextView) view.findViewById(R.id.news_zan_view);
				news_zan_view.setText(web_hits);
				ImageView _news_image_view = (ImageView) view.findViewById(R.id.news_image_view);
				LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
				imagePaths = String.valueOf(map.get("ENTITY_PIC_PATH"));
				// A final copy is needed for the click listener because imagePaths is reassigned
				// on each loop pass.
				final String IMAGEPATH = imagePaths;
				if(!"".equals(imagePaths)&&!"null".equals(imagePaths)){
					imageLoader.DisplayImage("http://203.0.113.10/gsrd//"+imagePaths, this, _news_image_view);
				}else{
					// With no picture, the whole image area is hidden so the text takes the full
					// width.
					image_linear.setVisibility(View.GONE);
				}
				// GROUP_VIDEO items open the video screen with the picture path. All other items
				// open the article screen.
				if(!"GROUP_VIDEO".equals(type)){
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							news_title_view.setTextColor(0xFF7C7C7C);
							Bundle bundle = new Bundle();
							bundle.putString("topic_id", topicId);
							bundle.putString("title", title);
							bundle.putString("type", type);
							bundle.putString("wap_url", "http://203.0.113.10/gsrd/service/articleContent.htm");
							interceptor.startActivityNotFinishCurrent(ListActivity.this, NewsInfoActivity.class, bundle);
						}
					});		
				}else{
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							news_title_view.setTextColor(0xFF7C7C7C);
							Bundle bundle = new Bundle();
							bundle.putString("topic_id", topicId);
							bundle.putString("title", title);
							bundle.putString("type", type);
							bundle.putString("imagePath", IMAGEPATH);
							bundle.putString("wap_url", "http://203.0.113.10/gsrd/service/articleContent.htm");
							interceptor.startActivityNotFinishCurrent(ListActivity.this, MainChildVideoActivity.class, bundle);
						}
					});
				}
				_news_container.addView(view);
			}
		}
		// Set again on every initViews call, which replaces the earlier listener. Returning false
		// lets the ScrollView still handle the touch itself.
		_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					int mLastY = _scroll_view.getScrollY();
					int height1 = _scrollview_linear.getHeight();
					int height2 = _scroll_view.getHeight();
					// True only when scrolled exactly to the bottom. For example, content 2400
					// high in an 800-high viewport needs scrollY 1600.
					if(mLastY == height1 - height2) {
						// A hidden bar means no load-more request is in flight, which keeps
						// repeated touches from starting a second one.
						if(_load_more_liear!=null&&_load_more_liear.getVisibility()==View.GONE){
							_load_more_liear.setVisibility(View.VISIBLE);
							Message msg = new Message();
							msg.what = 130;
							handler.sendMessage(msg);
							// Incremented before the thread starts because initDatas reads page
							// when it builds the request.
							page++;
							clearflag = 0;
							new LoadDataThread().start();
						}
					}
				}
				return false;
			}
		});
	}
	@Override
	public void onRefresh(RefreshableView view) {
		// The list can be null when the server reply had no "list" entry. In that case a pull to
		// refresh does nothing and finishRefresh is not called.
		if(list!=null){
			page = 1;
			clearflag = 1;
			list.clear();
			new LoadDataThread().start();
    	}
	}
	protected void onDestroy() {
		// Releases the image loader's cache and thread before the activity goes away.
		imageLoader.clearCache();
		imageLoader.stopThread();
		super.onDestroy();
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key just finishes the activity. Any other key returns false without calling the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}
	public void clickBtn(View view) {
		switch (view.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.news_search_btn:
			interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
			break;
		}
	}
	/**
	 * Each start performs one initDatas request away from the main thread.
	 */
	private class LoadDataThread extends Thread {
		public void run() {
			initDatas();
		}
	}
	/**根据服务器返回的图片URL，下载并保存到指定的目录
	 * */
	private void downLoadImage(String serverUrl,String localPath,String fileName) {
		FileOutputStream fos = null;
		InputStream in = null;
		try {
			URL imgUrl = new URL(serverUrl);
			HttpURLConnection urlConn = (HttpURLConnection) imgUrl.openConnection();
			in = urlConn.getInputStream();
			// Creates the directory tree first so that the file below can be created in it.
			File file=new File(localPath);
			if(!file.exists()){
				file.mkdirs();
			}
			file=new File(localPath+fileName);
			if(!file.exists()){
				file.createNewFile();
			}
			fos = new FileOutputStream(file);
			byte[] buff = new byte[512];
			int i = 0;
			// Copies the stream in 512-byte chunks until read returns -1 at end of stream.
			while ((i = in.read(buff)) != -1) {
				fos.write(buff, 0, i);
				fos.flush();
			}
		} catch (Exception e) {
			// Deleting the partial file keeps downloadImageSource's exists check from later
			// treating a broken download as cached.
			File file=new File(localPath+fileName);
			file.delete();//如果下载不成功就删除临时文件
		} finally {
			// Both streams are closed whatever the outcome. Errors while closing are ignored.
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {}
		}
	}
}
