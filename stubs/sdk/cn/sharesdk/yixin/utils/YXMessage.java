/*
 * Stand-in for ShareSDK's Yixin message (the Yixin SDK is not available here):
 * the extras of the intent that the Yixin app starts the entry activity with.
 */
package cn.sharesdk.yixin.utils;

import android.os.Bundle;

public class YXMessage {

	public final Bundle extras;

	public YXMessage(Bundle extras) {
		this.extras = extras;
	}
}
