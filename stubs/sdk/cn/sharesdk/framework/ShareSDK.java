/*
 * Stand-in for ShareSDK's entry class (the ShareSDK library is not available here):
 * there are no share platforms to set up, sharing goes through Android's own chooser (see OnekeyShare).
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
