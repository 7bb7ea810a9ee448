/*
 * Edits the user's name, phone and email. onCreate fills the fields from the user_name, tel and
 * email values the activity already holds. clickBtn copies the edited text back into those values,
 * requires a name and starts initDatas on a new thread with a progress dialog. On a status of 1
 * the handler writes the values into the cached user record, returns result code 10 and finishes.
 * On failure it shows a toast and leaves the screen open.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.content.Context;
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
import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 修改个人资料
 */
public class UserCenterEditActivity extends BaseActivity {

	@ViewInject(R.id.user_name_edit)
	private EditText user_name_edit;
	@ViewInject(R.id.user_tel_edit)
	private EditText user_tel_edit;
	@ViewInject(R.id.user_email_edit)
	private EditText user_email_edit;

	private AlertDialog dlg;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				// The cache is updated before finishing, so screens that read cache_userinfo
				// afterwards see the new values.
				writeUserCache();
				SystemTools.Toast(UserCenterEditActivity.this, "资料修改成功.");
				// The caller can check for 10 to know the profile changed.
				setResult(10);
				finish();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(UserCenterEditActivity.this, "服务器繁忙，请稍后再试.");
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			}
		}
	};

	@Override
	public int getLayoutId() {
		return R.layout.user_center_edit;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
		user_name_edit.setText(user_name);
		user_tel_edit.setText(tel);
		user_email_edit.setText(email);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes and consumes the key. Other keys return false without calling super.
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
		case R.id.save_btn:
			// The held values are overwritten before validation, even when the save is then
			// refused for an empty name.
			user_name = String.valueOf(user_name_edit.getText());
			tel = String.valueOf(user_tel_edit.getText());
			email = String.valueOf(user_email_edit.getText());
			// Only the name is required. The phone and email may be empty.
			if ("".equals(user_name) || "null".equals(user_name)) {
				SystemTools.Toast(this, "姓名不能为空.");
			} else {
				dlg = SystemDialog.initDownloadProcessBar(this);
				new Thread(new Runnable() {
					@Override
					public void run() {
						initDatas();
					}
				}).start();
			}
			break;
		}
	}

	private void initDatas() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("memberName", user_name));
		params.add(new BasicNameValuePair("phone", tel));
		params.add(new BasicNameValuePair("email", email));
		Map<String, Object> moduleObj = clazz.getResultMap(SystemConsts.URL_SUFIX__FOR_UPDATE_USER_INFO, params);
		Message msg = new Message();
		// Success needs a non-null response with status "1". A missing status reads as "null" and
		// fails.
		msg.what = moduleObj != null && String.valueOf(moduleObj.get("status")).equals("1") ? What.LOAD_SUCCESS : What.LOAD_ERROR;
		handler.sendMessage(msg);
	}

	/**
	 * 将修改后的资料写入用户缓存
	 */
	private void writeUserCache() {
		String fileName = "cache_userinfo";
		// Reads the cached JSON record, replaces only these three keys and writes it back in
		// private mode. Keys such as the id and login name are kept.
		Map<String, Object> map = JsonTool.toMap(SystemTools.readDataFile(this, fileName));
		map.put("MEMBER_NAME", user_name);
		map.put("PHONE", tel);
		map.put("EMAIL", email);
		SystemTools.writeDataFile(this, fileName, JsonTool.toString(map), Context.MODE_PRIVATE);
	}
}
