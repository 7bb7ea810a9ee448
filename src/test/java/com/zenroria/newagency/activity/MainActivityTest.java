/*
 * Exercises the news home after a launch against the stub news server: page one's item kinds, the
 * picture carousel and its dots, the second and third tab pages, paging and reload, item routing,
 * the weather popup, the header buttons, the double-back exit and offline behaviour. Most tests
 * start from the home helper, which launches the home and waits for page one to fill. They find
 * rows by title through item rather than by position. Expected titles and counts come from
 * NewsServer.data, which some tests read or change before acting.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * The news home (MainActivity) as the launch leads to it.
 */
public class MainActivityTest extends AppTest {

	/**
	 * Clears the launch entry in the stub data before launching, then waits for news rows, so each
	 * test starts on a populated page one.
	 */
	private MainActivity home() throws Exception {
		NewsServer.data.remove("launch");
		MainActivity home = (MainActivity) AppStart.launch(MainActivity.class);
		LinearLayout news = home.findViewById(R.id.main_news_container);
		waitFor(() -> news.getChildCount() > 0);
		return home;
	}

	/**
	 * Returns the first row whose joined texts begin with the title. The AssertionError makes a
	 * missing row fail with its title named, instead of with a null pointer later.
	 */
	private static View item(Activity home, int container, String title) {
		LinearLayout news = home.findViewById(container);
		for (int i = 0; i < news.getChildCount(); i++) {
			if (AppStart.texts(news.getChildAt(i)).startsWith(title)) {
				return news.getChildAt(i);
			}
		}
		throw new AssertionError("no item " + title);
	}

	/**
	 * Gives the drawable resource a carousel dot was created from, so tests can tell the current
	 * dot (feature_point_cur) from the others (feature_point).
	 */
	private static int dot(Activity home, int index) {
		LinearLayout dots = home.findViewById(R.id.gallery_point_linear);
		return shadowOf(dots.getChildAt(index).getBackground()).getCreatedFromResId();
	}

	@Test
	public void page1ShowsEachKindOfNewsWithCountsAndPictures() throws Exception {
		MainActivity home = home();
		View plain = item(home, R.id.main_news_container, "省十二届人大常委会第十三次会议在兰州开幕");
		// This row is article A101. Its counts 12 and 356 match the comment and like counts the
		// article page shows for A101.
		assertEquals("省十二届人大常委会第十三次会议在兰州开幕 | 会议审议多项地方性法规草案和工作报告。 | 12 | 356", AppStart.texts(plain));
		ImageView picture = plain.findViewById(R.id.news_image_view);
		// Pictures arrive asynchronously, so the test waits for the drawable.
		waitFor(() -> picture.getDrawable() != null);
		View noPicture = item(home, R.id.main_news_container, "省人大常委会听取省政府专项工作报告");
		// A row without a picture hides its whole image_linear block.
		assertEquals(View.GONE, noPicture.findViewById(R.id.image_linear).getVisibility());
		View group = item(home, R.id.main_news_container, "图说：省人大常委会执法检查现场");
		ImageView third = group.findViewById(R.id.tem_img3);
		waitFor(() -> third.getDrawable() != null);
	}

	@Test
	public void carouselShowsTheTopPicturesWithADotEachAndMovesOn() throws Exception {
		MainActivity home = home();
		// One dot per carousel picture, three in all, and the first starts as current.
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.gallery_point_linear)).getChildCount());
		assertEquals(R.drawable.feature_point_cur, dot(home, 0));
		// The carousel advances by itself. Waiting for position 1 and then for dot 1 shows that
		// the dots follow the selection, and dot 0 reverting to feature_point shows that only one
		// dot is marked current.
		waitFor(() -> home.images_ga.getSelectedItemPosition() == 1);
		waitFor(() -> dot(home, 1) == R.drawable.feature_point_cur);
		assertEquals(R.drawable.feature_point, dot(home, 0));

		// Carousel item 0 is a link and opens WapActivity with its address as wap_url. Item 1 is
		// an article and opens NewsInfoActivity with its topic id.
		home.images_ga.performItemClick(null, 0, 0);
		Intent wap = next(home);
		assertEquals(WapActivity.class.getName(), wap.getComponent().getClassName());
		assertEquals("http://203.0.113.23/gsrd/service/topic.htm", wap.getStringExtra("wap_url"));
		home.images_ga.performItemClick(null, 1, 1);
		Intent info = next(home);
		assertEquals(NewsInfoActivity.class.getName(), info.getComponent().getClassName());
		assertEquals("A101", info.getStringExtra("topic_id"));
	}

	@Test
	public void aCarouselPictureStaysDrawableAfterItsRowIsReused() throws Exception {
		MainActivity home = home();
		// An adapter over two picture entries renders a row for item 0, reuses that row for item
		// 1, then reuses it again for item 0. The bitmap left showing must not be recycled by the
		// switch away, or the row could no longer draw it.
		List<Map<String, Object>> pictures = new ArrayList<Map<String, Object>>();
		ImageAdapter adapter = new ImageAdapter(pictures, home);
		for (int i = 0; i < 2; i++) {
			Map<String, Object> picture = new HashMap<String, Object>();
			picture.put("pic", "pic" + i + ".png");
			pictures.add(picture);
		}
		View row = adapter.getView(0, null, home.images_ga);
		adapter.getView(1, row, home.images_ga);
		adapter.getView(0, row, home.images_ga);
		ImageView image = row.findViewById(R.id.gallery_image);
		assertFalse(((BitmapDrawable) image.getDrawable()).getBitmap().isRecycled());
	}

	@Test
	public void closingTheHomeEndsTheCarouselsThreads() throws Exception {
		home();
		AppStart.closeAll();
		// Passes only when no live thread's stack holds a frame from an inner class of
		// MainActivity, that is a class name with MainActivity plus "$".
		waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(thread -> Arrays.stream(thread.getStackTrace())
				.anyMatch(frame -> frame.getClassName().startsWith(MainActivity.class.getName() + "$"))));
	}

	@Test
	public void pages2And3LoadTheirSectionOnceHeadedByTheirTopPicture() throws Exception {
		MainActivity home = home();
		// Tab item2 switches to page 2, which loads its section as four rows. The first row's
		// title equals topPics entry 3, so page 2 is headed by the fourth top picture, after the
		// three the carousel uses.
		home.findViewById(R.id.item2).performClick();
		LinearLayout page2 = home.findViewById(R.id.main_news_container_page2);
		waitFor(() -> page2.getChildCount() == 4);
		assertEquals(NewsServer.data.getJSONArray("topPics").getJSONObject(3).getString("TITLE"),
				((TextView) page2.getChildAt(0).findViewById(R.id.item_text_view)).getText().toString());
		ViewPager pager = home.findViewById(R.id.vPager);
		// Page 3 is reached by setting the pager directly rather than through a tab, so both ways
		// of switching are covered.
		pager.setCurrentItem(2);
		LinearLayout page3 = home.findViewById(R.id.main_news_container_page3);
		waitFor(() -> page3.getChildCount() == 4);
		// Records the article-list call count before going back to page 2. An unchanged count and
		// still four rows show that an already loaded page is not fetched again.
		int loads = calls("service/getArticleList.htm");
		pager.setCurrentItem(1);
		settle();
		assertEquals(loads, calls("service/getArticleList.htm"));
		assertEquals(4, page2.getChildCount());
	}

	@Test
	public void theTabCursorStandsUnderTheTabOfEachPage() throws Exception {
		MainActivity home = home();
		ImageView cursor = home.findViewById(R.id.cursor);
		waitFor(() -> cursor.getWidth() > 0);
		float[] matrix = new float[9];
		cursor.getImageMatrix().getValues(matrix);
		// The x translation of the cursor's image matrix plus half the drawable's width gives the
		// cursor's centre on page 1.
		float centre = matrix[Matrix.MTRANS_X] + cursor.getDrawable().getIntrinsicWidth() / 2f;
		int[] tabs = { R.id.item1, R.id.item2, R.id.item3 };
		for (int i = 0; i < 3; i++) {
			View tab = home.findViewById(tabs[i]);
			// Each page shifts the cursor by a third of the view's width. For a 300-pixel view,
			// page 3's centre lies 2 × 100 = 200 pixels right of page 1's, and it must fall
			// strictly between that tab's left and right edges.
			float at = centre + i * cursor.getWidth() / 3f;
			assertTrue("page " + (i + 1) + " cursor at " + at, tab.getLeft() < at && at < tab.getRight());
		}
	}

	@Test
	public void scrollingToTheBottomAddsTheNextPageAndPullingDownReloads() throws Exception {
		MainActivity home = home();
		LinearLayout news = home.findViewById(R.id.main_news_container);
		// Page two of the home list adds two rows, from 5 to 7. The pull-down afterwards replaces
		// them with the first page's five.
		scrollToBottom(home, R.id.scroll_view, R.id.scrollview_linear);
		waitFor(() -> news.getChildCount() == 7);

		home.findViewById(R.id.scroll_view).scrollTo(0, 0);
		pullDown(home, R.id.refresh_root1);
		waitFor(() -> news.getChildCount() == 5);
	}

	@Test
	public void aNextPageThatFailedLoadsWhenScrolledToAgain() throws Exception {
		MainActivity home = home();
		LinearLayout news = home.findViewById(R.id.main_news_container);
		// The helper is given the network-delay toast expected from a failed next-page load.
		// Reaching seven rows afterwards shows that a later scroll still fetches the page.
		scrollToBottomAfterAFailure(home, R.id.scroll_view, R.id.scrollview_linear, "网络延时,信息获取失败.");
		waitFor(() -> news.getChildCount() == 7);
	}

	private static PopupWindow popup() {
		// The latest popup window the application has shown, or null if none. The weather popup is
		// found this way.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void tappingAnItemOpensTheArticleOrTheVideoGroup() throws Exception {
		MainActivity home = home();
		// Article rows send topic_id and the article service address as wap_url. Video-group rows
		// go to MainChildVideoActivity with type GROUP_VIDEO and their own title.
		item(home, R.id.main_news_container, "省人大代表深入基层开展专题调研").performClick();
		Intent article = next(home);
		assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("A102", article.getStringExtra("topic_id"));
		assertEquals("http://203.0.113.10/portal/service/articleContent.htm", article.getStringExtra("wap_url"));
		item(home, R.id.main_news_container, "视频联播：人大代表议民生").performClick();
		Intent group = next(home);
		assertEquals(MainChildVideoActivity.class.getName(), group.getComponent().getClassName());
		assertEquals("A103", group.getStringExtra("topic_id"));
		assertEquals("GROUP_VIDEO", group.getStringExtra("type"));
		assertEquals("视频联播：人大代表议民生", group.getStringExtra("title"));
	}

	@Test
	public void weatherPopupShowsTodayAndThreeDaysAndItsIconHidesAndShowsIt() throws Exception {
		MainActivity home = home();
		// The weather popup appears without any tap once the home has loaded, so the test waits
		// for it.
		waitFor(() -> popup() != null);
		PopupWindow popup = popup();
		assertTrue(popup.isShowing());
		View view = popup.getContentView();
		assertEquals("兰州", ((TextView) view.findViewById(R.id.weather_city)).getText().toString());
		assertEquals("晴", ((TextView) view.findViewById(R.id.weather_w)).getText().toString());
		assertEquals(R.drawable.wether_ico00, shadowOf(view.findViewById(R.id.image_1).getBackground()).getCreatedFromResId());
		assertEquals("小雨", ((TextView) view.findViewById(R.id.day2_weather)).getText().toString());
		assertEquals(R.drawable.wether_ico01, shadowOf(view.findViewById(R.id.image_1_3).getBackground()).getCreatedFromResId());

		// The weather icon toggles the popup: the first click hides it and the second shows it
		// again, read back through popup().
		home.findViewById(R.id.weather_img_view).performClick();
		assertFalse(popup.isShowing());
		home.findViewById(R.id.weather_img_view).performClick();
		assertTrue(popup().isShowing());
	}

	@Test
	public void buttonsOpenSearchUserCentreThePublishPageAndTheSectionLists() throws Exception {
		MainActivity home = home();
		home.findViewById(R.id.news_search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.back_btn).performClick();
		assertEquals(UserCenterActivity.class.getName(), next(home).getComponent().getClassName());
		home.findViewById(R.id.xhpub_btn).performClick();
		assertEquals("file:///android_asset/index.html", next(home).getStringExtra("wap_url"));
		// Each section button must open ListActivity with its own title and section id. These ids
		// are the ones ListActivityTest loads directly.
		int[] buttons = { R.id.xhnews_btn, R.id.jianyi_btn, R.id.near_btn };
		String[] titles = { "代表风采", "法规发布", "重要文件" };
		String[] sections = { "2015010414381306150015458", "2015010414384809350015620", "2015010414392507860015840" };
		for (int i = 0; i < 3; i++) {
			home.findViewById(buttons[i]).performClick();
			Intent list = next(home);
			assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
			assertEquals(titles[i], list.getStringExtra("web_title"));
			assertEquals(sections[i], list.getStringExtra("section_id"));
		}
	}

	@Test
	public void backTwiceClosesEveryScreenAndTellsTheServer() throws Exception {
		MainActivity home = home();
		// A second screen is opened so the exit can be seen closing screens other than the home.
		Activity other = open(WapActivity.class, "wap_url", "file:///android_asset/index.html");
		// The first back only shows the press-again toast and keeps the home open. The second
		// finishes both screens and reports the exit once through closeApp.
		back(home);
		assertEquals("再按一次退出程序.", toast());
		assertFalse(home.isFinishing());
		back(home);
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
		waitFor(() -> calls("service/closeApp.htm") == 1);
	}

	@Test
	public void aClosedScreenIsNotKeptForTheNextExit() throws Exception {
		// The screen is held only weakly, and garbage collection runs until it is gone. So
		// whatever tracks open screens for the exit must not keep a reference to a closed one.
		WeakReference<Activity> closed = new WeakReference<Activity>(open(FeedBackActivity.class));
		AppStart.closeAll();
		waitFor(() -> {
			System.gc();
			return closed.get() == null;
		});
	}

	@Test
	public void offlineTheNewsHomeSaysSoAndClosesItsLoadingDialog() throws Exception {
		// Offline, the home must show the network-delay toast, dismiss its loading dialog and
		// never show the weather popup.
		offline();
		MainActivity home = open(MainActivity.class);
		waitFor(() -> "网络延时,信息获取失败.".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(popup());
		assertNotNull(home);
	}
}
