/*
 * Shows a launch advertisement for a few seconds, then moves on to MainActivity. onCreate reads
 * the extras and starts a background thread that fetches the ad image into a local cache folder,
 * or skips that step. The thread then posts message 1001 so that the handler, on the main thread,
 * binds the views, closes the progress dialog and starts a one-second Timer. Each tick lowers
 * recLen and posts 1102, and the handler switches to MainActivity once recLen reaches zero.
 * Tapping the image opens WapActivity and stops the countdown.
 */
package com.zenroria.newagency.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.SystemConsts;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * 功能描述 : 移动广告
 */
public class MainAdverActivity extends BaseActivity {
	@ViewInject(R.id.adver_bg_linear)
	private LinearLayout adver_bg_linear;

	@ViewInject(R.id.ad_close_btn)
	private ImageView ad_close_btn;

	/**
	 * 进度条
	 */
	private android.app.AlertDialog dlg;

	/**
	 * Extras pass through String.valueOf, so a missing key becomes the text "null". That is why
	 * later checks reject both "" and "null".
	 */
	private String launthTime = "";
	private String ad_pic_path = "";
	private String ad_click_url = "";
	private String localPicUrl = ""; //本地存放广告图片的路径

	// 计时器
	private int recLen = 3;
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer's own thread, so it only counts down and leaves all UI work to the handler
	 * through message 1102.
	 */
	TimerTask task = new TimerTask() {

		@Override
		public void run() {
			System.out.println("========= " + recLen);
			recLen--;
			// 倒计时，发送消息
			Message message = new Message();
			message.what = 1102;
			handler.sendMessage(message);
		}
	};

	// 接收子线程发送的消息
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				initViews();

				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}

				// Timer.schedule throws if the timer was already cancelled or the task was already
				// scheduled, and that exception is ignored here. The first tick comes one second
				// after the image step ends, so download time does not count toward the countdown.
				try {
					timer.schedule(task, 1000, 1000);
				} catch (Exception e) {
				}

				break;
			case 1102:
				// With launthTime "5", ticks at about 1 to 5 seconds drop recLen to 4, 3, 2, 1 and
				// 0, and only the fifth tick redirects. isFinishing skips the switch once the
				// activity is already closing.
				if (recLen <= 0 && !isFinishing()) {
					interceptor.startActivityAndFinishCurrentByStyles(
							MainAdverActivity.this, MainActivity.class, null);

					timer.cancel();
				}
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.main_adver;
	}

	private void initParams() {
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			launthTime = String.valueOf(extras.getString("launthTime"));
			ad_pic_path = String.valueOf(extras.getString("ad_pic_path"));
			ad_click_url = String.valueOf(extras.getString("ad_click_url"));

			// 秒数
			try {
				// A missing or non-numeric value leaves the default of 3 seconds.
				recLen = Integer.parseInt(launthTime);
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		manager.add(this);

		initParams();

		dlg = SystemDialog.initDownloadProcessBar(this);

		new DownLoadImageThread().start();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch (keyCode) {
		// Back goes to MainActivity like the close button. Other keys return false and are not
		// reported as handled.
		case KeyEvent.KEYCODE_BACK:
			interceptor.startActivityAndFinishCurrentByStyles(this, MainActivity.class, null);
			flag = true;
			break;
		}
		return flag;
	}

	private void downloadImageSource(String pic_url) {
		// The image is cached under its last path segment. For example, "upload/ad/a.jpg" is
		// stored as SDCARD_PATH + "/nagency/splash/a.jpg" and is fetched from the server only when
		// that file is absent.
		String localpath = SystemConsts.SDCARD_PATH + "/" + "nagency/splash/";
		if ("".equals(pic_url) || "null".equals(pic_url)) {
			handler.sendEmptyMessage(1001);
			return;
		}
		String filename = pic_url.substring(pic_url.lastIndexOf("/") + 1);
		// 本地不存在时下载
		File f = new File(localpath + filename);
		if (!f.exists()) {
			downLoadImage("http://203.0.113.23/gsrd/" + pic_url, localpath, filename);
		}
		
		// This is set even when the download failed. The failed file is deleted, so createFromPath
		// later returns null and the default background stays.
		localPicUrl = localpath + filename;
		
		Message msg = new Message();
		msg.what = 1001;
		handler.sendMessage(msg);
	}

	private class DownLoadImageThread extends Thread {
		@Override
		public void run() {
			if (!"".equals(ad_pic_path)) {
				downloadImageSource(ad_pic_path);
			} else {
				handler.sendEmptyMessage(1001);
			}
		}
	}

	private void initViews() {
		ad_close_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				interceptor.startActivityAndFinishCurrentByStyles(
						MainAdverActivity.this, MainActivity.class,
						null);
			}
		});
		// The close button is wired before this check, so it works even when no image can be
		// shown.
		if ("".equals(localPicUrl) || "null".equals(localPicUrl)) {
			return;
		}
		
		Drawable d = Drawable.createFromPath(localPicUrl);
		if (null != d) {
			adver_bg_linear.setBackgroundDrawable(d);
			if (!"".equals(ad_click_url) && !"null".equals(ad_click_url)) {
				adver_bg_linear.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Bundle extras = new Bundle();
						extras.putString("wap_url", ad_click_url);
						interceptor.startActivityNotFinishCurrent(MainAdverActivity.this, WapActivity.class, extras);
						// Stops the countdown so that the switch to MainActivity does not fire
						// while the web page is open.
						timer.cancel();
					}
				});
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling ends the Timer thread, so no further 1102 messages are posted after
		// destruction.
		timer.cancel();
		super.onDestroy();
	}

	/**
	 * 下载图片到本地, 失败时删除不完整的文件
	 */
	private void downLoadImage(String serverUrl, String localPath,
			String fileName) {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			URL imgUrl = new URL(serverUrl);
			HttpURLConnection urlConn = (HttpURLConnection) imgUrl
					.openConnection();
			in = urlConn.getInputStream();

			File file = new File(localPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			file = new File(localPath + fileName);
			if (!file.exists()) {
				file.createNewFile();
			}
			out = new FileOutputStream(file);
			byte[] by = new byte[512];
			int len = 0;
			while ((len = in.read(by)) != -1) {
				out.write(by, 0, len);
				out.flush();
			}
		} catch (Exception e) {
			// Removing the partial file keeps the exists() check in downloadImageSource from
			// treating it as a cached image on the next launch.
			File file = new File(localPath + fileName);
			file.delete();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (Exception ex) {

			}
		}
	}
}
