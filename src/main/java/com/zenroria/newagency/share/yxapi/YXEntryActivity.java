/*
 * Entry activity for the ShareSDK handler; incoming messages are received and ignored.
 */
package com.zenroria.newagency.share.yxapi;

import cn.sharesdk.yixin.utils.YXMessage;
import cn.sharesdk.yixin.utils.YixinHandlerActivity;

public class YXEntryActivity extends YixinHandlerActivity {

	@Override
	public void onReceiveMessageFromYX(YXMessage message) {
		
	}

}
