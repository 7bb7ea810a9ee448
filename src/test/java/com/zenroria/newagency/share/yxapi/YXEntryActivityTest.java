package com.zenroria.newagency.share.yxapi;

import static org.junit.Assert.assertTrue;

import com.zenroria.newagency.AppTest;

import org.junit.Test;

/**
 * The Yixin callback, started as the Yixin app starts it.
 */
public class YXEntryActivityTest extends AppTest {

	@Test
	public void yixinMessageIsReceivedAndTheScreenCloses() throws Exception {
		// The entry activity finishes as soon as it has taken the message.
		assertTrue(open(YXEntryActivity.class, "title", "人大新闻").isFinishing());
	}
}
