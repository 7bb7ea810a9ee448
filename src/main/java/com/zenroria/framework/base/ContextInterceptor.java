/*
 * Lazily created singleton that starts activities only when SystemTools.checkNet reports a
 * connection. Without one it shows a long toast and leaves the current screen as it is. The public
 * variants differ in whether the caller is finished after a successful start and whether a
 * right-side enter and exit animation is applied. A null extras bundle is simply not attached.
 */
package com.zenroria.framework.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenroria.newagency.activity.R;
import com.zenroria.newagency.tools.SystemTools;

public class ContextInterceptor {

	private static ContextInterceptor instance = null;

	private ContextInterceptor() {

	}

	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static ContextInterceptor getInstance() {
		if (instance == null) {
			instance = new ContextInterceptor();
		}
		return instance;
	}

	/**
	 * Returns true only when the intent was actually sent, which lets callers decide whether to
	 * finish.
	 */
	private boolean startActivity(Activity activity, Class<?> cls, Bundle extras) {
		if (SystemTools.checkNet(activity)) {
			Intent intent = new Intent(activity, cls);
			if (extras != null) {
				intent.putExtras(extras);
			}
			activity.startActivity(intent);
			return true;
		} else {
			Toast.makeText(activity, "未连接网络,请打开网络",
					Toast.LENGTH_LONG).show();
			return false;
		}
	}

	/**
	 * 如果extras为空直接传null
	 * 
	 * @param activity
	 *            当前activity
	 * @param cls
	 *            目标activity
	 * @param extras
	 *            传递参数
	 */
	public void startActivityAndFinishCurrent(Activity activity, Class<?> cls,
			Bundle extras) {
		// The current screen is finished only after a successful start, so without a network the
		// user stays where they are.
		if (startActivity(activity, cls, extras)) {
			activity.finish();
		}
	}

	/**
	 * 如果extras为空直接传null
	 * 
	 * @param activity
	 *            当前activity
	 * @param cls
	 *            目标activity
	 * @param extras
	 *            传递参数
	 */
	public void startActivityNotFinishCurrent(Activity activity, Class<?> cls,
			Bundle extras) {
		startActivity(activity, cls, extras);
	}
	
	/**
	 * 如果extras为空直接传null
	 * 
	 * @param activity
	 *            当前activity
	 * @param cls
	 *            目标activity
	 * @param extras
	 *            传递参数
	 */
	public void startActivityNotFinishCurrentByStyles(Activity activity, Class<?> cls,
			Bundle extras) {
		// overridePendingTransition has to follow the start call to apply to the transition that
		// call begins.
		startActivityNotFinishCurrent(activity, cls, extras);
		//动画效果设置引用
		activity.overridePendingTransition(R.anim.right_enter_alpha, R.anim.right_out_alpha);
	}

	/**
	 * 如果extras为空直接传null
	 * 
	 * @param activity
	 *            当前activity
	 * @param cls
	 *            目标activity
	 * @param extras
	 *            传递参数
	 */
	public void startActivityAndFinishCurrentByStyles(Activity activity, Class<?> cls,
			Bundle extras) {
		// Here the override follows both the start and the finish of the current screen.
		startActivityAndFinishCurrent(activity, cls, extras);
		//动画效果设置引用
		activity.overridePendingTransition(R.anim.right_enter_alpha, R.anim.right_out_alpha);
	}

}
