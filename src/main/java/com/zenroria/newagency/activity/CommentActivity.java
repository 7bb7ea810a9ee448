/*
 * Screen for submitting a comment on a topic. The topic id comes from the launching intent's
 * topic_id extra and the text from fbck_content. Pressing feed_ok shows a progress dialog and
 * posts the entity id, user id and content from a worker thread. The result returns to the main
 * thread as a LOAD_SUCCESS or LOAD_ERROR message, which shows a toast, closes the dialog and, on
 * success, finishes the screen.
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

public class CommentActivity extends BaseActivity {
	
	@ViewInject(R.id.fbck_content)
	private EditText fbck_content;
	
	private AlertDialog dlg;
	
	/**
	 * Stays empty when no extras arrive; a missing topic_id in existing extras becomes the text
	 * "null".
	 */
	private String topicId = "";
	
	/**
	 * Written on the main thread before the worker starts, then only read by that worker.
	 */
	private String content = "";

	@Override
	public int getLayoutId() {
		return R.layout.comment;
	}

	/**
	 * Only back is consumed, finishing at once without BaseActivity's double-press exit; other
	 * keys return false without reaching the superclass handler.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		switch(keyCode){
			case KeyEvent.KEYCODE_BACK:
				this.finish();
				flag = true;
				break;
			default:
				flag = false;
				break;
		}
		return flag;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the shared manager; BaseActivity.onDestroy removes it again.
		this.manager.add(this);
		Bundle bundle = getIntent().getExtras();
		if(null!=bundle){
			this.topicId = String.valueOf(bundle.get("topic_id"));
		}
	}
	
	public void clickBtn(View view){
		switch(view.getId()){
			case R.id.back_pre:
				this.finish();
				break;
			case R.id.feed_ok:
				this.content = String.valueOf(fbck_content.getText());
				// Blocks empty text and the literal text "null"; whitespace-only text is still
				// sent.
				if("".equals(this.content) || "null".equals(this.content)){
					SystemTools.Toast(this,"请填写评论内容.");
					return;
				}else{
					dlg = SystemDialog.initDownloadProcessBar(this);
					new Thread(new Runnable(){
						@Override
						public void run() {
							initDatas();
						}
					}).start();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Runs on the worker thread, so it reports only through handler messages; a null response and
	 * any status other than "1" both map to LOAD_ERROR.
	 */
	private void initDatas() {
		String urlSerivceName = "http://203.0.113.10/app/service/addCommentInfo.htm";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePairs.buidNameValuePairList(params, this);
		params.add(new BasicNameValuePair("entityId", this.topicId));
		params.add(new BasicNameValuePair("userId", this.user_id));
		params.add(new BasicNameValuePair("content", this.content));
		Map<String, Object> moduleObj = clazz.getResultMap(urlSerivceName,
				params);
		if (moduleObj != null) {
			String status = String.valueOf(moduleObj.get("status"));
			if (status.equals("1")) {
				Message msg = new Message();
				msg.what = What.LOAD_SUCCESS;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = What.LOAD_ERROR;
				handler.sendMessage(msg);
			}
		} else {
			Message msg = new Message();
			msg.what = What.LOAD_ERROR;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs on the
	 * main looper, where toasts and dialog calls are allowed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case What.LOAD_SUCCESS:
				SystemTools.Toast(CommentActivity.this, "评论内容已提交，请等待管理员审核.");
				finish();
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			case What.LOAD_ERROR:
				SystemTools.Toast(CommentActivity.this, "服务器繁忙，请稍后再试.");
				if (dlg != null && dlg.isShowing()) {
					dlg.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

}
