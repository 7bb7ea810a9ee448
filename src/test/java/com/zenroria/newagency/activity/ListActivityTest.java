/*
 * Drives the section list screen against the stub news server and checks what it draws and where
 * taps lead. Most tests open the screen with the list helper, which passes extras as name/value
 * pairs and returns once the news container has rows. The first test instead reaches the screen
 * through the home screen's button, so it checks the extras the home supplies. The other tests
 * cover the plain top row without pro_flag, paging, pull-to-refresh, the header buttons and the
 * offline toast, using row counts fixed by the stub data.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import org.junit.Test;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * A section list (ListActivity) as the news home opens it.
 */
public class ListActivityTest extends AppTest {

	/**
	 * Same section id the home's first section button sends, so tests that open the list directly
	 * load the same stub data as the launch path.
	 */
	private static final String SECTION = "2015010414381306150015458";

	/**
	 * Extras alternate name and value. Returning only after the container has at least one row
	 * lets callers inspect rows without racing the asynchronous load.
	 */
	private static ListActivity list(String... extras) throws Exception {
		ListActivity list = open(ListActivity.class, extras);
		LinearLayout news = list.findViewById(R.id._news_container);
		waitFor(() -> news.getChildCount() > 0);
		return list;
	}

	@Test
	public void sectionFromTheNewsHomeShowsItsTopPictureAndItemsAndOpensThem() throws Exception {
		NewsServer.data.remove("launch");
		MainActivity home = (MainActivity) AppStart.launch(MainActivity.class);
		home.findViewById(R.id.xhnews_btn).performClick();
		ListActivity list = (ListActivity) AppStart.start(next(home));
		LinearLayout news = list.findViewById(R.id._news_container);
		// Five is the first page's row count in the stub data. The scroll test expects one more
		// row after the next page and five again after a reload.
		waitFor(() -> news.getChildCount() == 5);
		assertEquals("代表风采", ((TextView) list.findViewById(R.id.web_title_view)).getText().toString());

		// Row 0 has the top-picture layout, with item_text_view and an image. The next test shows
		// this layout is absent without pro_flag, so the intent from the home must carry it.
		View top = news.getChildAt(0);
		assertEquals("张代表：扎根乡村二十年的带头人", ((TextView) top.findViewById(R.id.item_text_view)).getText().toString());
		assertNotNull(((ImageView) top.findViewById(R.id.item_image_view)).getDrawable());
		// texts joins a row's text views with " | ", here the title and a count.
		assertEquals("代表履职故事：一位农民代表的议案 | 233", AppStart.texts(news.getChildAt(1)));
		// Row 3 is recognised as a picture-group row by its tem_img1 view.
		assertNotNull(news.getChildAt(3).findViewById(R.id.tem_img1));

		// Routing check: the top article row opens NewsInfoActivity, while row 2 opens
		// MainChildVideoActivity. Each intent carries the item's id as topic_id.
		top.performClick();
		Intent article = next(list);
		assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("A401", article.getStringExtra("topic_id"));
		news.getChildAt(2).performClick();
		Intent group = next(list);
		assertEquals(MainChildVideoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("A403", group.getStringExtra("topic_id"));
	}

	@Test
	public void withoutProFlagTheTopItemIsAPlainItem() throws Exception {
		// No pro_flag extra, so the first row must lack item_text_view and show its title in
		// news_title_view.
		ListActivity list = list("web_title", "代表风采", "section_id", SECTION);
		LinearLayout news = list.findViewById(R.id._news_container);
		assertNull(news.getChildAt(0).findViewById(R.id.item_text_view));
		assertEquals("张代表：扎根乡村二十年的带头人", ((TextView) news.getChildAt(0).findViewById(R.id.news_title_view)).getText().toString());
	}

	@Test
	public void scrollingToTheBottomAddsTheNextPageAndPullingDownReloads() throws Exception {
		ListActivity list = list("web_title", "代表风采", "section_id", SECTION, "pro_flag", "1");
		LinearLayout news = list.findViewById(R.id._news_container);
		// Reaching the bottom fetches page two, which in the stub data adds one row, taking the
		// count from 5 to 6.
		scrollToBottom(list, R.id._scroll_view, R.id._scrollview_linear);
		waitFor(() -> news.getChildCount() == 6);

		// Return to the top before the pull gesture. The count falling back to five, rather than
		// growing, shows that a reload replaces the rows.
		list.findViewById(R.id._scroll_view).scrollTo(0, 0);
		pullDown(list, R.id.refresh_root1);
		waitFor(() -> news.getChildCount() == 5);
	}

	@Test
	public void searchAndBackButtons() throws Exception {
		ListActivity list = list("web_title", "法规发布", "section_id", "2015010414384809350015620");
		list.findViewById(R.id.news_search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), next(list).getComponent().getClassName());
		// back_pre finishes the list instead of opening another screen.
		list.findViewById(R.id.back_pre).performClick();
		assertTrue(list.isFinishing());
	}

	@Test
	public void offlineTheListSaysSo() throws Exception {
		// The failure is reported asynchronously, so the test waits for the busy-server toast
		// rather than asserting at once.
		offline();
		open(ListActivity.class, "web_title", "代表风采", "section_id", SECTION);
		waitFor(() -> "服务器繁忙，请稍后再试.".equals(toast()));
	}
}
