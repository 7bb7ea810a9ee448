/*
 * Shows one news article in a WebView, with a bottom bar for likes, comments, favourites, sharing
 * and font size. onCreate reads the article keys from the intent extras, opens a progress dialog
 * and loads the article page with those keys plus the user and device identifiers. It then starts
 * a loader thread that fetches share info, caches a share image on the SD card and then fetches
 * the counts. The thread stores its results in fields and posts a message code to the handler,
 * which copies them onto the views on the main thread. Like and favourite clicks change the views
 * at once and send their requests on separate threads.
 */
package com.zenroria.newagency.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.DeviceTools;
import com.zenroria.newagency.tools.SystemTools;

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

/**
 * 新闻详情页面类
 * 
 * */
public class NewsInfoActivity extends BaseActivity {
	@ViewInject(R.id.common_web_view)
	private WebView web_view;// 新闻内容显示的wap页
	/**
	 * Shared by onCreate and the WebViewClient callbacks: a new dialog is made only when none is
	 * showing, and onPageFinished dismisses it.
	 */
	private AlertDialog dlg;// 加载进度条
	@ViewInject(R.id.bigger_font_btn)
	private LinearLayout bigger_font_btn;// 字体放大按钮布局
	@ViewInject(R.id.smaller_font_btn)
	private LinearLayout smaller_font_btn;// 字体缩小按钮布局
	@ViewInject(R.id.unfave_btn)
	private LinearLayout unfave_btn;// 未收藏按钮布局
	@ViewInject(R.id.faved_btn)
	private LinearLayout faved_btn;// 已经收藏状态按钮布局
	@ViewInject(R.id.bottom_linear)
	private LinearLayout bottom_linear;// 底部信息栏布局
	private String wapUrl = "";// 获取从上一页面传过来的wap地址
	private String topicId = "";// 专题id
	private String groupId = "";// 栏目id
	private String type = "";// 新闻文章分类
	@ViewInject(R.id.zan_view)
	private TextView zan_view;// 点赞数量
	@ViewInject(R.id.comm_view)
	private TextView comm_view;// 评论数量
	/**
	 * Written by the loader thread and read by the handler; both stay "0" until the count request
	 * succeeds.
	 */
	private String _zan = "0";// 初始化点赞数量
	private String _comment = "0";// 初始化评论数量
	/**
	 * The handler compares this with "0", so any other value, including "null" from a missing key,
	 * shows the favourited button.
	 */
	private String is_fav = "0";// 是否收藏
	/**
	 * Starts as the intent title and is replaced by the share-info TITLE once downloadImageSource
	 * runs; only showShare reads it.
	 */
	private String title = "";// title标题
	private String desc = "";// 描述
	/**
	 * Stays empty if the share-info request fails, and showShare then passes an empty path.
	 */
	private String localImagePath = "";// 分享使用的LOGO图标

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);// 将Activity加入到该App的Activity管理器中
		Bundle bundle = getIntent().getExtras();// 接收上一页面传过来的值
		if (bundle != null) {
			// wap_url and topic_id are read raw and can be null, while the next three go through
			// String.valueOf, so a missing key becomes the text "null".
			wapUrl = bundle.getString("wap_url");// 获取wap地址
			topicId = bundle.getString("topic_id");// 获取专题id
			type = String.valueOf(bundle.getString("type"));// 新闻类型
			title = String.valueOf(bundle.getString("title"));// 新闻标题
			groupId = String.valueOf(bundle.getString("group_id"));// 新闻栏目id
		}
		zan_view.setText(_zan);// 显示点赞初始值
		comm_view.setText(_comment);// 显示评论初始值
		if (dlg == null || !dlg.isShowing())
			// 显示进度条
			dlg = SystemDialog.initDownloadProcessBar(this);
		// Must follow the extras read, since the page URL is built from these fields.
		initWebView();// 初始化新闻WAP网页
		new LoadDataThread().start();// 开启一个子线程获取一般信息
	}

	/**
	 * 加载数据方法
	 * 
	 * */
	private void initDatas() {
		// Runs on the loader thread after loadImage. A null result posts LOAD_ERROR, which shows a
		// toast; a status other than "1" does nothing, and the counts keep showing "0".
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 获取http请求的参数集合
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("entityId", topicId));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.23/gsrd/service/getCommentCount.htm", params);// 获取点赞评论数等的信息
		if (moduleObj == null) {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
			return;
		} else if (String.valueOf(moduleObj.get("status")).equals("1")) {// 1代表成功
			try {
				// 点赞评论信息
				Map<String, Object> map = (Map<String, Object>) moduleObj
						.get("list");
				// Returns without posting, so the views keep their initial "0" values.
				if (map == null || map.isEmpty()) {
					return;
				}
				// String.valueOf turns a missing key into the text "null", which the handler would
				// then display.
				_zan = String.valueOf(map.get("WEB_HITS"));// 点赞数量
				_comment = String.valueOf(map.get("COMMENTCOUNT"));// 评论数量
				is_fav = String.valueOf(map.get("ISFAVORITE"));// 是否收藏
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;// handler标识
				handler.sendMessage(msg);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 图片信息加载方法
	 */
	private void loadImage() {
		// Runs first on the loader thread. Only the first entry of the returned list is used, and
		// downloadImageSource takes the share title, description and image path from it;
		// exceptions inside the try are dropped, leaving those fields at their defaults.
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 获取http请求的参数集合
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("id", topicId));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.23/gsrd/service/getShareInfo.htm", params);
		if (moduleObj == null) {
			return;
		} else if (String.valueOf(moduleObj.get("status")).equals("1")) {
			try {
				List<Map<String, Object>> imageList = (List<Map<String, Object>>) moduleObj
						.get("list");
				if (imageList != null && !imageList.isEmpty()) {
					// 图片的信息
					Map<String, Object> map = imageList.get(0);
					if (map == null || map.isEmpty()) {
						return;
					}
					map = downloadImageSource(map);
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 下载图片文件
	 * */
	private Map<String, Object> downloadImageSource(Map<String, Object> map) {
		// Images are cached by file name only: for ENTITY_PIC_PATH "upload/a/b.jpg" the local file
		// is tmpimages/b.jpg, fetched from the server base plus "upload/a/b.jpg" only when no file
		// of that name exists yet.
		String localpath = SystemConsts.SDCARD_PATH + "/"
				+ "nagency/tmpimages/";// 图片存储在本地路径
		String pic_url = String.valueOf(map.get("ENTITY_PIC_PATH"));// 获取图片的服务器地址
		// A missing key gives the string "null" through String.valueOf, so both checks are needed;
		// either case falls back to logo.png, fetched from the server base.
		if ("".equals(pic_url) || "null".equals(pic_url)) {
			pic_url = "logo.png";// 设置默认图片
		}
		if (!"".equals(pic_url) && !"null".equals(pic_url)) {
			String filename = pic_url.substring(pic_url.lastIndexOf("/") + 1);// 截取图片名称
			File f = new File(localpath + filename);
			if (!f.exists()) {// 文件不存在就下载
				String serverUrl = "http://203.0.113.23/gsrd/" + pic_url;// 服务器地址
				downLoadImage(serverUrl, localpath, filename);// 下载图片到本地
			}
			// Set even when the download failed, because downLoadImage deletes a partial file
			// without reporting the error.
			localImagePath = localpath + filename;// 获取图片本地地址
			title = String.valueOf(map.get("TITLE"));// 分享标题
			desc = String.valueOf(map.get("DESCRIPTION"));// 分享描述
		}
		return map;
	}

	/**
	 * 下载图片的实现方法
	 * */
	private void downLoadImage(String serverUrl, String localPath,
			String fileName) {
		// Directories are created only after the connection's input stream opens, so a request
		// that fails at once leaves no new folder behind.
		InputStream in = null;// 存放服务器输入流
		FileOutputStream fos = null;// 用来输出到本地文件流
		try {
			URL imgUrl = new URL(serverUrl);
			HttpURLConnection urlConn = (HttpURLConnection) imgUrl
					.openConnection();
			in = urlConn.getInputStream();
			File file = new File(localPath);// 创建目录
			if (!file.exists()) {
				file.mkdirs();
			}
			File file1 = new File(localPath + fileName);// 创建文件
			if (!file1.exists()) {
				file1.createNewFile();
			}
			fos = new FileOutputStream(file1);// 创建文件输出流
			byte buf[] = new byte[512];
			while (true) {
				// read returns -1 at end of stream, which ends the loop; a short read writes only
				// the bytes it returned.
				int read = in.read(buf);// 将URL资源先读到内存
				if (read == -1) {
					break;
				}
				fos.write(buf, 0, read);// 将读到内存中的资源写到文件
				fos.flush();
			}
		} catch (Exception e) {
			// Removing the file stops a truncated image from passing the exists check in
			// downloadImageSource on a later run.
			File file = new File(localPath + fileName);
			file.delete();// 发生异常时删除文件
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	void initWebView() {
		web_view.getSettings().setJavaScriptEnabled(true);// 使WebView支持javascript脚本语言
		web_view.clearCache(true);// 清除缓存
		web_view.setTag(true);// 设置标记
		// Loading the URL in the same view and returning true keeps every followed link inside
		// this WebView.
		web_view.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Each new page reopens the progress dialog unless one is already showing.
				if (dlg == null || !dlg.isShowing()) {
					dlg = SystemDialog.initDownloadProcessBar(NewsInfoActivity.this);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
			}
		});
		// Together with clearCache above, each load fetches the page from the network.
		web_view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不加载缓存内容
		String deviceId = DeviceTools.getIMEI(this);// 设备IMEI
		String deviceImsi = DeviceTools.getIMSI(this);// 设备IMSI
		// With topicId 5 and groupId 2, the request is wapUrl?entityId=5&groupId=2&type=… followed
		// by userId, deviceID and deviceIMSI.
		web_view.loadUrl(wapUrl + "?entityId=" + topicId + "&groupId=" + groupId + "&type="
				+ type + "&userId=" + user_id+"&deviceID="+deviceId+"&deviceIMSI="+deviceImsi);// 为WebView传递参数以及设备信息
		// Downloads started from the page go to MyWebViewDownLoadListener, which hands them to
		// another app.
		web_view.setDownloadListener(new MyWebViewDownLoadListener());// 设置下载监听
	}

	@Override
	public int getLayoutId() {
		return R.layout.news_info;
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * the views; the loader thread sends only the what code and leaves the data in fields.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:// 设置点赞评论信息
				zan_view.setText(_zan);
				comm_view.setText(_comment);
				// Only switches to the favourited state; "0" leaves the layout's initial button
				// visibility.
				if (!"0".equals(is_fav)) {
					unfave_btn.setVisibility(View.GONE);
					faved_btn.setVisibility(View.VISIBLE);
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(NewsInfoActivity.this, "服务器繁忙，请稍后再试.");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Runs the page's checkLeave script before finishing, and returns true so the default back
		// handling does not also run; other keys return false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (web_view != null) {
				web_view.loadUrl("javascript:checkLeave()");// 为返回按钮添加回退JS
			}
			this.finish();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 按钮点击事件
	 * */
	public void clickBtn(View view) {
		// Dispatches clicks from the layout's buttons by view id; the back case mirrors onKeyDown.
		switch (view.getId()) {
		case R.id.info_back_btn:// 返回键
			if (web_view != null) {
				web_view.loadUrl("javascript:checkLeave()");// 为返回按钮添加回退JS
			}
			this.finish();
			break;
		case R.id.bigger_font_btn:// 字体放大
			// Only one of the two font buttons is visible at a time; each click swaps them and
			// calls a script in the page.
			if (bigger_font_btn != null && smaller_font_btn != null) {
				bigger_font_btn.setVisibility(View.GONE);
				smaller_font_btn.setVisibility(View.VISIBLE);
			}
			if (web_view != null) {
				web_view.loadUrl("javascript:smallFont()");
			}
			break;
		case R.id.smaller_font_btn:// 字体缩小
			if (bigger_font_btn != null && smaller_font_btn != null) {
				bigger_font_btn.setVisibility(View.VISIBLE);
				smaller_font_btn.setVisibility(View.GONE);
			}
			if (web_view != null) {
				web_view.loadUrl("javascript:bigFont()");
			}
			break;
		case R.id.unfave_btn:// 未收藏状态
			// A user_id of "" or "null" counts as not logged in. Otherwise the view switches to
			// favourited and the toast shows at once, without waiting for addFav's response.
			if (!"".equals(user_id) && !"null".equals(user_id)) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						addFav();
					}
				}).start();
				unfave_btn.setVisibility(View.GONE);
				faved_btn.setVisibility(View.VISIBLE);
				SystemTools.Toast(this, "收藏成功.");
			} else {
				SystemTools.Toast(this, "您还未登录,请登录后操作.");
			}
			break;
		case R.id.share_btn:// 分享按钮
			showShare();// 调用分享方法
			break;
		case R.id.zan_btn:// 点赞按钮
			// Allows one like per activity instance. The shown count is raised by parsing the
			// view's text, so "12" becomes "13", and non-numeric text such as "null" counts as 0
			// and becomes "1".
			if (!flag) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						addWebHit();
					}
				}).start();
				String zanCountStr = String.valueOf(zan_view.getText());
				int zanCount = 0;
				try {
					zanCount = Integer.parseInt(zanCountStr);
				} catch (Exception e) {
				}
				zan_view.setText(zanCount + 1 + "");
				flag = true;
			} else {
				SystemTools.Toast(this, "不能重复操作.");
			}
			break;
		case R.id.comment_btn:
			Bundle extras = new Bundle();
			extras.putString("topic_id", topicId);
			// Opens CommentActivity with only the topic id and keeps this page on the back stack.
			interceptor.startActivityNotFinishCurrent(this,
					CommentActivity.class, extras);
			break;
		default:
			break;
		}
	}

	/**
	 * Set by the first like click and never reset, so later clicks only show a toast.
	 */
	private boolean flag = false;

	/**
	 * 为文章添加一个点赞数
	 * */
	private void addWebHit() {
		// Runs on its own thread from the like click; the result map is ignored, so the local
		// count is already raised whatever the server returns.
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 获取http请求的参数集合
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("entityId", topicId));
		clazz.getResultMap("http://203.0.113.23/gsrd/service/updateWebHits.htm",
				params);
	}

	/**
	 * 为文章添加收藏
	 * */
	private void addFav() {
		// Runs on its own thread from the favourite click with the entity and user id; the
		// response is not checked.
		List<NameValuePair> params = new ArrayList<NameValuePair>();// 获取http请求的参数集合
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("entityId", topicId));
		params.add(new BasicNameValuePair("userId", user_id));
		clazz.getResultMap("http://203.0.113.23/gsrd/service/addFavoriteInfo.htm",
				params);
	}

	/**
	 * 方法说明: 显示分享列表
	 */
	private void showShare() {
		// Reads title, desc and localImagePath as the loader thread left them; before that thread
		// finishes, these are the intent title and empty values.
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();
		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_logo,
				getString(R.string.app_name));
		oks.setTitle(title);// 分享标题
		// The shared link adds flag=1 and leaves out type and the device identifiers that the
		// in-app URL carries.
		oks.setTitleUrl(wapUrl + "?entityId=" + topicId + "&groupId="
				+ groupId + "&flag=1&userId=" + user_id);// 分享点击跳转的链接
		// text是分享文本，所有平台都需要这个字段
		if ("".equals(desc)) {
			// The placeholder is stored back into desc, so later shares reuse it.
			desc = "暂无摘要.";// 描述
		}
		oks.setText(desc);
		oks.setImagePath(localImagePath);// 分享图标
		oks.setUrl(wapUrl + "?entityId=" + topicId + "&groupId=" + groupId
				+ "&flag=1&userId=" + user_id);
		oks.setSite(getString(R.string.app_name));// 标识来源
		oks.show(this);// 分享到指定界面
	}

	/**
	 * 下载监听
	 * */
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Each download URL becomes an ACTION_VIEW intent, letting the system choose an app to
			// fetch the file.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}

	}

	/**
	 * 获取点赞评论信息子线程类
	 * */
	private class LoadDataThread extends Thread {
		@Override
		public void run() {
			// loadImage runs before initDatas, so the share fields are filled before the count
			// request. An exception thrown out of loadImage skips initDatas, and either method's
			// exceptions are swallowed here.
			try {
				loadImage();// 加载图片信息
				initDatas();// 加载具体点赞评论信息
			} catch (Exception e) {
			}
		}
	}
}
