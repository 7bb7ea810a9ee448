/*
 * Opens the article screen with a topic id, the article service address, type NEWS and a title,
 * against the stub news server. It checks the address loaded into the web view, the like and
 * comment counts, saving, font switching, sharing and commenting. The article helper returns once
 * the like count leaves 0, the sign that the server's counts have arrived. Tests that need a
 * member call login first, and server effects are checked in NewsServer.data and through
 * per-endpoint call counts.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;
import com.zenroria.newagency.consts.SystemConsts;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * The article page (NewsInfoActivity): counts, like, save, fonts, share and comments.
 */
public class NewsInfoActivityTest extends AppTest {

	private static final String WAP = "http://203.0.113.10/portal/service/articleContent.htm";

	/**
	 * The like view starts at "0", so any other value means the article's counts have been
	 * fetched.
	 */
	private static NewsInfoActivity article(String id) throws Exception {
		NewsInfoActivity article = open(NewsInfoActivity.class, "topic_id", id, "wap_url", WAP, "type", "NEWS", "title", "标题");
		TextView zan = article.findViewById(R.id.zan_view);
		waitFor(() -> !"0".equals(zan.getText().toString()));
		return article;
	}

	private static String text(NewsInfoActivity article, int id) {
		return ((TextView) article.findViewById(id)).getText().toString();
	}

	@Test
	public void articleLoadsItsPageAndShowsTheServersCountsAndTheSavedMark() throws Exception {
		login();
		shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
				.setSimSerialNumber("89860012345");
		// Seeds a favourite linking member M001 to A101 before opening, so the page starts with
		// the saved mark: faved_btn visible and unfave_btn gone.
		NewsServer.data.getJSONArray("favorites").put(new JSONObject().put("USER_ID", "M001").put("ENTITY_ID", "A101"));
		NewsInfoActivity article = article("A101");
		// Expected query: entity id, groupId null, type, the logged-in member's userId, then the
		// two device values.
		assertEquals(WAP + "?entityId=A101&groupId=null&type=NEWS&userId=M001&deviceID=89860012345&deviceIMSI=null",
				shadowOf((WebView) article.findViewById(R.id.common_web_view)).getLastLoadedUrl());
		assertEquals("356", text(article, R.id.zan_view));
		assertEquals("12", text(article, R.id.comm_view));
		assertEquals(View.VISIBLE, article.findViewById(R.id.faved_btn).getVisibility());
		assertEquals(View.GONE, article.findViewById(R.id.unfave_btn).getVisibility());
	}

	@Test
	public void likeCountsOnceOnScreenAndOnTheServer() throws Exception {
		NewsInfoActivity article = article("A101");
		// A like raises the count on screen at once, from 356 to 357, then updateWebHits writes
		// 357 into the stub article. A second tap is refused with the no-repeat toast and leaves
		// 357 unchanged.
		article.findViewById(R.id.zan_btn).performClick();
		assertEquals("357", text(article, R.id.zan_view));
		waitFor(() -> calls("service/updateWebHits.htm") == 1);
		assertEquals("357", NewsServer.data.getJSONArray("articles").getJSONObject(0).getString("WEB_HITS"));
		article.findViewById(R.id.zan_btn).performClick();
		assertEquals("不能重复操作.", toast());
		assertEquals("357", text(article, R.id.zan_view));
	}

	@Test
	public void saveNeedsALoggedInMember() throws Exception {
		NewsInfoActivity loggedOut = article("A101");
		// Logged out, save only shows the login-needed toast, and the saved mark stays hidden.
		loggedOut.findViewById(R.id.unfave_btn).performClick();
		assertEquals("您还未登录,请登录后操作.", toast());
		assertEquals(View.GONE, loggedOut.findViewById(R.id.faved_btn).getVisibility());

		// After login, a new article screen saves: the mark shows at once, then exactly one
		// addFavoriteInfo call stores a favourite for M001.
		login();
		NewsInfoActivity article = article("A101");
		article.findViewById(R.id.unfave_btn).performClick();
		assertEquals(View.VISIBLE, article.findViewById(R.id.faved_btn).getVisibility());
		waitFor(() -> NewsServer.data.getJSONArray("favorites").length() == 1);
		assertEquals("M001", NewsServer.data.getJSONArray("favorites").getJSONObject(0).getString("USER_ID"));
		assertEquals(1, calls("service/addFavoriteInfo.htm"));
	}

	@Test
	public void fontButtonsSwapAndCallThePageScript() throws Exception {
		NewsInfoActivity article = article("A101");
		WebView web = article.findViewById(R.id.common_web_view);
		// The two buttons replace each other. bigger_font_btn hides itself, shows smaller_font_btn
		// and loads javascript:smallFont(), and smaller_font_btn reverses this and loads
		// javascript:bigFont().
		article.findViewById(R.id.bigger_font_btn).performClick();
		assertEquals(View.GONE, article.findViewById(R.id.bigger_font_btn).getVisibility());
		assertEquals(View.VISIBLE, article.findViewById(R.id.smaller_font_btn).getVisibility());
		assertEquals("javascript:smallFont()", shadowOf(web).getLastLoadedUrl());
		article.findViewById(R.id.smaller_font_btn).performClick();
		assertEquals(View.VISIBLE, article.findViewById(R.id.bigger_font_btn).getVisibility());
		assertEquals("javascript:bigFont()", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void shareHandsTheServersTitleSummaryAndAddressToTheShareChooser() throws Exception {
		NewsInfoActivity article = article("A101");
		article.findViewById(R.id.share_btn).performClick();
		// Share wraps a send intent in a chooser. The subject is the server's title, and the text
		// is the summary, a newline and a share address with flag=1 and an empty userId when
		// logged out. The article picture is also written under tmpimages, named by the
		// lower-cased id.
		Intent chooser = next(article);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("省十二届人大常委会第十三次会议在兰州开幕", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("会议审议多项地方性法规草案和工作报告。\n" + WAP + "?entityId=A101&groupId=null&flag=1&userId=",
				send.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(new File(SystemConsts.SDCARD_PATH + "/nagency/tmpimages/a101.png").exists());
	}

	@Test
	public void commentIsPostedForTheArticleAndItsCountGrows() throws Exception {
		// A105 is used so the comment count can be checked. CommentActivity refuses empty content
		// with a toast, then posts typed text, finishes and shows the review-pending toast. A
		// reopened article shows the count 2.
		NewsInfoActivity article = article("A105");
		article.findViewById(R.id.comment_btn).performClick();
		CommentActivity comment = (CommentActivity) AppStart.start(next(article));
		comment.findViewById(R.id.feed_ok).performClick();
		assertEquals("请填写评论内容.", toast());
		((EditText) comment.findViewById(R.id.fbck_content)).setText("支持人大监督工作");
		comment.findViewById(R.id.feed_ok).performClick();
		waitFor(comment::isFinishing);
		assertEquals("评论内容已提交，请等待管理员审核.", toast());
		assertEquals("2", text(article("A105"), R.id.comm_view));
	}
}
