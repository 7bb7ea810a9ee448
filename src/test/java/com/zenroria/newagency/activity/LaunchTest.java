package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubhost.AppStart;
import stubserver.NewsServer;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Before
	public void startServer() {
		NewsServer.start(Integer.getInteger("stub.port"));
		NewsServer.reset();
	}

	@Test
	public void launcherOpensTheNewsHomeShowingPage1News() throws Exception {
		Activity home = AppStart.launch(MainActivity.class);
		LinearLayout news = home.findViewById(R.id.main_news_container);
		AppStart.waitFor(() -> news.getChildCount() > 0);

		List<String> expected = new ArrayList<String>();
		JSONArray articles = NewsServer.data.getJSONArray("articles");
		for (int i = 0; i < articles.length() && expected.size() < 5; i++) {
			JSONObject article = articles.getJSONObject(i);
			if ("2015010414355902730014859".equals(article.optString("SECTION_ID")) && !article.has("GROUP_ID")) {
				expected.add(article.getString("TITLE"));
			}
		}
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < news.getChildCount(); i++) {
			View item = news.getChildAt(i);
			TextView title = item.findViewById(R.id.news_title_view);
			shown.add(String.valueOf((title != null ? title : (TextView) item.findViewById(R.id.text_new_title)).getText()));
		}
		assertEquals(expected, shown);
	}
}
