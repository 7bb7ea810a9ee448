/*
 * Lets the user submit feedback text. A non-empty entry shows a progress dialog, and a background
 * thread posts the text together with the user id and the common request parameters. The result
 * comes back as a message to the handler. On success the handler closes the screen; on failure it
 * keeps the screen open so the user can retry. Either way it dismisses the dialog.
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
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class FeedBackActivity extends BaseActivity {
	
	@ViewInject(R.id.fbck_content)
	private EditText fbck_content;
	
	private AlertDialog dlg;
	/**
	 * Set on the UI thread in clickBtn before the worker thread starts, and read by that thread in
	 * initDatas.
	 */
	String content = "";
	
	//消息处理
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The handler is created with the activity, so these cases run on the main thread and
			// may touch views and dialogs. LOAD_ERROR leaves the entered text in place for another
			// attempt.
			switch(msg.what){
			case What.LOAD_SUCCESS:
				SystemTools.Toast(FeedBackActivity.this, "反馈信息提交成功.");
				finish();
				// finish() only schedules the close, so the dialog can still be dismissed after
				// it.
				if( dlg != null && dlg.isShowing() ) dlg.dismiss();
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(FeedBackActivity.this, "服务器繁忙，请稍后再试.");
				if( dlg != null && dlg.isShowing() ) dlg.dismiss();
				break;
			default:
				break;
			}
		}
	};
	
	public int getLayoutId() {
		return R.layout.feedback;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed and closes the screen. Every other key returns false without
		// reaching the superclass handler.
		boolean flag = false;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			flag = true;
		}
		return flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager.add(this);
	}
	
	public void clickBtn(View v){
		switch(v.getId()){
			case R.id.back_pre:
				finish();
				break;
			case R.id.feed_ok:
				content = String.valueOf(fbck_content.getText());
				// String.valueOf turns the field's text into a plain string. The typed word "null"
				// is rejected like empty input, but whitespace-only text passes.
				if( "".equals(content) || "null".equals(content) ){
					SystemTools.Toast(this, "请填写反馈内容.");
				}else{
					// The dialog is stored before the thread starts so the handler always has it
					// to dismiss when the result arrives.
					dlg = SystemDialog.initDownloadProcessBar(this);
					new Thread( new Runnable(){public void run() { initDatas(); }}).start();
				}
				break;
		}
	}
	
	private void initDatas(){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("userId", user_id));
		params.add(new BasicNameValuePair("content", content));
		// A null result map is handled the same way as a response whose status is not "1".
		Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/gsrd/service/addFeedbackInfo.htm", params);
		if(moduleObj == null){
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}else{
			// String.valueOf makes a missing status read as "null", which counts as an error. A
			// numeric 1 becomes "1" and counts as success, while 1.0 would become "1.0" and fail.
			if(String.valueOf(moduleObj.get("status")).equals("1")){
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
	
}
