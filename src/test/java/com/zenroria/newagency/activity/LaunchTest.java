/*
 * Covers the launch path: the splash screen, the advert it may open and the news home both lead
 * to. Tests remove launch data or go offline to reach each branch. They follow each started screen
 * through next and compare intent extras with the stub server's data.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * The launch: SplashActivity, the advert, and the news home that they lead to.
 */
public class LaunchTest extends AppTest {

	@Test
	public void launcherOpensTheNewsHomeShowingPage1News() throws Exception {
		Activity home = AppStart.launch(MainActivity.class);
		LinearLayout news = home.findViewById(R.id.main_news_container);
		waitFor(() -> news.getChildCount() > 0);

		List<String> expected = new ArrayList<String>();
		JSONArray articles = NewsServer.data.getJSONArray("articles");
		// The expected titles are the first five articles of that section that have no GROUP_ID,
		// in the server's order.
		for (int i = 0; i < articles.length() && expected.size() < 5; i++) {
			JSONObject article = articles.getJSONObject(i);
			if ("2015010414355902730014859".equals(article.optString("SECTION_ID")) && !article.has("GROUP_ID")) {
				expected.add(article.getString("TITLE"));
			}
		}
		assertEquals(expected, titles(news));
	}

	/**
	 * Gives each row's title in order. A row uses one of two title ids depending on its layout, so
	 * the second is tried when the first is absent.
	 */
	static List<String> titles(LinearLayout container) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < container.getChildCount(); i++) {
			View item = container.getChildAt(i);
			TextView title = item.findViewById(R.id.news_title_view);
			if (title == null) {
				title = item.findViewById(R.id.text_new_title);
			}
			shown.add(String.valueOf(title.getText()));
		}
		return shown;
	}

	@Test
	public void withoutAnAdvertTheLauncherOpensTheNewsHome() throws Exception {
		// Without the launch entry there is no advert picture, so the splash goes straight to the
		// home screen.
		NewsServer.data.remove("launch");
		Activity splash = open(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void advertShowsItsPictureAndOpensItsAddressOrTheNewsHome() throws Exception {
		Intent intent = next(open(SplashActivity.class));
		// The advert's time value passes through the splash unchanged as an extra.
		assertEquals("2", intent.getStringExtra("launthTime"));
		Activity advert = AppStart.start(intent);
		View picture = advert.findViewById(R.id.adver_bg_linear);
		waitFor(() -> picture.getBackground() != null);

		picture.performClick();
		Intent wap = next(advert);
		assertEquals(WapActivity.class.getName(), wap.getComponent().getClassName());
		// Tapping the picture opens the advert's click address in the web screen.
		assertEquals(NewsServer.data.getJSONObject("launch").getString("CLICK_URL"), wap.getStringExtra("wap_url"));

		advert.findViewById(R.id.ad_close_btn).performClick();
		assertEquals(MainActivity.class.getName(), next(advert).getComponent().getClassName());
		// Closing the advert opens the home screen and finishes the advert.
		assertTrue(advert.isFinishing());
	}

	@Test
	public void advertWithoutAPictureStillCountsDownToTheNewsHome() throws Exception {
		// Only a time is given and no picture, yet the advert still moves on to the home screen.
		Activity advert = open(MainAdverActivity.class, "launthTime", "1");
		assertEquals(MainActivity.class.getName(), next(advert).getComponent().getClassName());
	}

	@Test
	public void offlineTheLauncherSaysSoAndOpensTheNewsHome() throws Exception {
		offline();
		Activity splash = open(SplashActivity.class);
		assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
		// Offline, the splash shows the delay message and still opens the home screen.
		assertEquals("网络延时,信息获取失败.", toast());
	}
}
