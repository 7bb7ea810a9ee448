/*
 * Drives the video, video group, picture and topic channels against the stub server. The tests
 * check what each channel shows, where taps lead, how scrolling to the bottom adds the next page
 * and what each channel shows when offline. assertTabs checks the bottom tab buttons that every
 * channel shares.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;
import com.zenroria.newagency.consts.SystemConsts;

import org.junit.Test;

import stubhost.AppStart;

/**
 * The video, video group, picture and topic channels.
 */
public class ChannelsTest extends AppTest {

	/**
	 * buttons and screens are parallel arrays. Each click must start exactly the screen at the
	 * same index.
	 */
	private static void assertTabs(Activity channel, int[] buttons, Class<?>[] screens) throws Exception {
		for (int i = 0; i < buttons.length; i++) {
			channel.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), next(channel).getComponent().getClassName());
		}
	}

	@Test
	public void videoChannelShowsTheFirstLargeAndVideosInRowsAndAddsTheNextPage() throws Exception {
		MainVideoActivity videos = open(MainVideoActivity.class);
		LinearLayout container = videos.findViewById(R.id.video_news_container);
		// The first page gives three rows: a large first item, a video group row and an ordinary
		// news row.
		waitFor(() -> container.getChildCount() == 3);
		assertEquals("●省人大代表深入基层开展专题调研", ((TextView) container.getChildAt(0).findViewById(R.id.video_title_text)).getText().toString());
		// A group row shows its title, summary and two counts, which AppStart.texts joins with " |
		// ".
		assertEquals("视频联播：人大代表议民生 | 一组视频带您了解代表们关心的民生话题。 | 20 | 542", AppStart.texts(container.getChildAt(1)));
		assertEquals("地方立法工作座谈会在兰州召开", ((TextView) container.getChildAt(2).findViewById(R.id.news_title_view)).getText().toString());

		container.getChildAt(0).performClick();
		assertEquals(NewsInfoActivity.class.getName(), next(videos).getComponent().getClassName());
		container.getChildAt(1).performClick();
		Intent group = next(videos);
		assertEquals(MainChildVideoActivity.class.getName(), group.getComponent().getClassName());
		// A group opens its own screen carrying the group's topic id.
		assertEquals("A103", group.getStringExtra("topic_id"));

		scrollToBottom(videos, R.id.video_scroll_view, R.id.video_scrollview_linear);
		// Scrolling to the bottom adds two rows for the next page, taking the count from 3 to 5.
		waitFor(() -> container.getChildCount() == 5);

		assertTabs(videos, new int[] { R.id.news_search_btn, R.id.zixun_btn, R.id.image_btn, R.id.zhuant_btn, R.id.person_btn },
				new Class<?>[] { SearchActivity.class, MainActivity.class, ImagePartActivity.class, ZhuanTActivity.class, UserCenterActivity.class });
	}

	@Test
	public void videoGroupShowsItsPictureTitleAndChildrenThatOpenTheArticle() throws Exception {
		MainChildVideoActivity group = open(MainChildVideoActivity.class, "topic_id", "A103", "title", "视频联播：人大代表议民生",
				"imagePath", "upload/news/a103.png");
		LinearLayout children = group.findViewById(R.id.video_child_news_container);
		// The title and picture path come from the extras. Only the children are fetched.
		waitFor(() -> children.getChildCount() == 2);
		assertEquals("视频联播：人大代表议民生", ((TextView) group.findViewById(R.id.video_child_title_view)).getText().toString());
		assertEquals("视频联播（二）：代表谈医疗", AppStart.texts(children.getChildAt(1)));
		ImageView picture = group.findViewById(R.id.video_child_main_image_view);
		waitFor(() -> picture.getDrawable() != null);

		picture.performClick();
		// Tapping the picture passes the group's own topic id.
		assertEquals("A103", next(group).getStringExtra("topic_id"));
		children.getChildAt(0).performClick();
		Intent child = next(group);
		assertEquals(NewsInfoActivity.class.getName(), child.getComponent().getClassName());
		assertEquals("A111", child.getStringExtra("topic_id"));
		// A child article carries both its own id and its group id.
		assertEquals("A103", child.getStringExtra("group_id"));
	}

	@Test
	public void pictureChannelShowsAGridThatGrowsAndOpensTheArticle() throws Exception {
		ImagePartActivity pictures = open(ImagePartActivity.class);
		LinearLayout container = pictures.findViewById(R.id.images_news_container);
		waitFor(() -> container.getChildCount() == 1);
		GridView grid = (GridView) container.getChildAt(0);
		// The first page is one grid of two columns holding five items.
		assertEquals(2, grid.getNumColumns());
		assertEquals(5, grid.getAdapter().getCount());

		scrollToBottom(pictures, R.id.image_scroll_view, R.id.image_scrollview_linear);
		// The next page goes into the same grid's adapter, taking it from 5 to 10 items. No second
		// grid is added.
		waitFor(() -> grid.getAdapter().getCount() == 10);
		assertEquals(1, container.getChildCount());
		// The test waits for the grid to lay out all ten children before reading the item at index
		// 5.
		waitFor(() -> grid.getChildCount() == 10);
		assertEquals("全国人大代表甘肃团举行全体会议", AppStart.texts(grid.getChildAt(5)));

		// Index 5 is the first item of the second page.
		grid.performItemClick(grid.getChildAt(5), 5, 5);
		Intent article = next(pictures);
		assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("A201", article.getStringExtra("topic_id"));

		assertTabs(pictures, new int[] { R.id.news_search_btn, R.id.zixun_btn, R.id.video_btn, R.id.zhuant_btn, R.id.person_btn },
				new Class<?>[] { SearchActivity.class, MainActivity.class, MainVideoActivity.class, ZhuanTActivity.class, UserCenterActivity.class });
	}

	@Test
	public void aNextPageThatFailedLoadsWhenScrolledToAgain() throws Exception {
		MainVideoActivity videos = open(MainVideoActivity.class);
		LinearLayout container = videos.findViewById(R.id.video_news_container);
		waitFor(() -> container.getChildCount() == 3);
		// The failed page must not block a retry: the second scroll, with the server back, still
		// adds the two rows.
		scrollToBottomAfterAFailure(videos, R.id.video_scroll_view, R.id.video_scrollview_linear, "网络延时,信息获取失败.");
		waitFor(() -> container.getChildCount() == 5);

		ImagePartActivity pictures = open(ImagePartActivity.class);
		LinearLayout grids = pictures.findViewById(R.id.images_news_container);
		waitFor(() -> grids.getChildCount() == 1);
		// The picture channel shows a different failure message from the video channel.
		scrollToBottomAfterAFailure(pictures, R.id.image_scroll_view, R.id.image_scrollview_linear, "服务器繁忙，请稍后再试.");
		waitFor(() -> ((GridView) grids.getChildAt(0)).getAdapter().getCount() == 10);
	}

	@Test
	public void topicsChannelLoadsTheTopicsPage() throws Exception {
		ZhuanTActivity topics = open(ZhuanTActivity.class);
		WebView web = topics.findViewById(R.id.wb_view);
		// The topic channel loads a fixed page in its WebView and does not query the stub server.
		assertEquals(SystemConsts.URL_SUFIX_FOR_ZHUANT, shadowOf(web).getLastLoadedUrl());
		assertTabs(topics, new int[] { R.id.news_search_btn, R.id.zixun_btn, R.id.image_btn, R.id.video_btn, R.id.person_btn },
				new Class<?>[] { SearchActivity.class, MainActivity.class, ImagePartActivity.class, MainVideoActivity.class, UserCenterActivity.class });
	}

	@Test
	public void offlineTheChannelsSaySo() throws Exception {
		// Each channel reports being offline with its own message.
		offline();
		open(MainVideoActivity.class);
		waitFor(() -> "网络延时,信息获取失败.".equals(toast()));
		open(ImagePartActivity.class);
		waitFor(() -> "服务器繁忙，请稍后再试.".equals(toast()));
		open(MainChildVideoActivity.class, "topic_id", "A103");
		waitFor(() -> "服务器繁忙,信息获取失败.".equals(toast()));
	}
}
