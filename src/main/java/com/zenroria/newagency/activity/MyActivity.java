/*
 * Lists the current user's saved items of the type passed in the launching intent. onCreate reads
 * the title and type extras, shows the title, and starts a thread running initDatas. initDatas
 * sends the user id and type, then posts LOAD_SUCCESS or LOAD_ERROR to a main-thread handler. The
 * handler builds one row per item through initViews and dismisses the progress dialog; tapping a
 * row opens NewsInfoActivity for that item.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyActivity extends BaseActivity {

	@ViewInject(R.id.top_title)
	private TextView top_title;

	/**
	 * Stays empty when the intent has no extras; it is sent as the request's type and shown in the
	 * header.
	 */
	private String title = "";

	private String type = "";

	private AlertDialog dlg; // 对话框

	@ViewInject(R.id.my_container)
	private LinearLayout my_container;

	private List<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();

	@Override
	public int getLayoutId() {
		return R.layout.user_my;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// A bundle without these keys yields the text "null" here, not the empty default.
			this.title = String.valueOf(bundle.getString("title"));
			this.type = String.valueOf(bundle.getString("type"));
		}

		top_title.setText(title);
		dlg = SystemDialog.initDownloadProcessBar(this);
		new Thread(new Runnable() {

			@Override
			public void run() {
				initDatas();
			}
		}).start();
	}

	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		// user_id is inherited from the base class and identifies whose saved items are returned.
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("type", type));
		Map<String, Object> moduleObj = clazz.getResultMap(
				"http://203.0.113.23/portal/service/getFavoriteInfoBySelf.htm", params);
		if (moduleObj == null) {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR; // 失败
			handler.sendMessage(msg);
		} else {
			// A missing status reads as "null" and, like a null map, ends in LOAD_ERROR.
			if (String.valueOf(moduleObj.get("status")).equals("1")) {
				datas = (List<Map<String, Object>>) moduleObj.get("list");
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS; // 获取列表成功
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = What.LOAD_ERROR; // 失败
				handler.sendMessage(msg);
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS: // 获取列表成功
				initViews();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR: // 失败
				SystemTools.Toast(MyActivity.this, "服务器繁忙，请稍后再试.");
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
		// An empty list adds no rows and shows no message, so the screen stays blank after the
		// dialog closes.
		if (datas == null || datas.isEmpty()) {
			return;
		}

		for (Map<String, Object> map : datas) {
			// The item's ENTITY_ID is passed on as topic_id for the detail screen.
			final String topicId = String.valueOf(map.get("ENTITY_ID"));
			final String title = String.valueOf(map.get("TITLE"));
			String time = String.valueOf(map.get("CREATE_DATE"));
			View view = getLayoutInflater().inflate(R.layout.my_item, null);
			TextView title_view = (TextView) view
					.findViewById(R.id.my_news_title_view);
			TextView time_view = (TextView) view.findViewById(R.id.time_view);
			title_view.setText(title);
			time_view.setText(time);

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("topic_id", topicId);
					bundle.putString("title", title);
					bundle.putString("wap_url", "http://203.0.113.23/portal/service/articleContent.htm");
					interceptor.startActivityNotFinishCurrent(MyActivity.this,
							NewsInfoActivity.class, bundle);

				}
			});
			my_container.addView(view);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and reports the key as handled; any other key returns false
		// here without calling the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			flag = true;
		}
		return flag;
	}

	public void clickBtn(View view) {
		switch (view.getId()) {
		// Does the same as the hardware back key: it closes this screen and returns to the one
		// beneath.
		case R.id.back_pre:
			this.finish();
			break;

		default:
			break;
		}
	}
}
