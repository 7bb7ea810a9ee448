/*
 * Lets the user write a suggestion with a title and a body and send it to the server. clickBtn
 * checks both fields on the main thread, shows a progress dialog and starts initDatas on a new
 * thread. initDatas posts LOAD_SUCCESS or LOAD_ERROR to the handler. The handler shows a toast,
 * finishes the screen on success and dismisses the dialog in both cases. title and content are
 * written by clickBtn before the thread starts, and the thread only reads them.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 发表建议
 */
public class ConsultationWriteActivity extends BaseActivity {

	@ViewInject(R.id.cs_title_edit)
	private EditText cs_title_edit;
	@ViewInject(R.id.fbck_content)
	private EditText fbck_content;

	private AlertDialog dlg;
	/**
	 * Carry the typed text from clickBtn to initDatas on the background thread.
	 */
	String title = "";
	String content = "";

	/**
	 * The handler is created while the activity is constructed, so it is bound to the main looper.
	 * Its UI work therefore runs on the main thread, whichever thread sent the message.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				SystemTools.Toast(ConsultationWriteActivity.this, "建议提交成功.");
				finish();
				if (dlg != null && dlg.isShowing()) dlg.dismiss();
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(ConsultationWriteActivity.this, "服务器繁忙，请稍后再试.");
				if (dlg != null && dlg.isShowing()) dlg.dismiss();
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.consultation_write;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and consumes the key. Other keys return false without reaching
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return false;
	}

	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;
		case R.id.feed_ok:
			title = String.valueOf(cs_title_edit.getText());
			content = String.valueOf(fbck_content.getText());
			// An empty field gives "". The literal text "null" is rejected as well. The title is
			// checked first, so with both fields empty only the title prompt shows.
			if ("".equals(title) || "null".equals(title)) {
				SystemTools.Toast(this, "请填写建议标题.");
			} else if ("".equals(content) || "null".equals(content)) {
				SystemTools.Toast(this, "请填写建议内容.");
			} else {
				dlg = SystemDialog.initDownloadProcessBar(this);
				// The request runs off the main thread. Its result comes back only through handler
				// messages.
				new Thread(new Runnable() { public void run() { initDatas(); } }).start();
			}
			break;
		}
	}

	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		Map<String, Object> moduleObj = clazz.getResultMap(SystemConsts.URL_SUFIX_FOR_NEWSINFO_FOR_ADD_YIJIAN, params);
		Message msg = new Message();
		// Success needs a non-null response whose status, as text, is "1". A missing status reads
		// as "null" and counts as an error.
		msg.what = moduleObj != null && String.valueOf(moduleObj.get("status")).equals("1") ? What.LOAD_SUCCESS : What.LOAD_ERROR;
		handler.sendMessage(msg);
	}
}
