/*
 * Drives the consultation list, the write screen and the weather screen against the stub server.
 * The list tests compare rows with the server's data, grow the list by scrolling and check where a
 * tap leads. The write test submits a suggestion and pulls the list down until the new entry
 * appears first. The weather test checks the shown texts and which icon resource each day uses.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import org.junit.Test;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * Consultations (ConsultationActivity, ConsultationWriteActivity) and the weather screen.
 */
public class ConsultationTest extends AppTest {

	@Test
	public void consultationsShowTheirPictureMarkGrowAtTheBottomAndOpenTheirPage() throws Exception {
		ConsultationActivity consultations = open(ConsultationActivity.class);
		LinearLayout items = consultations.findViewById(R.id.cs_news_container);
		waitFor(() -> items.getChildCount() == 5);
		for (int i = 0; i < 5; i++) {
			View item = items.getChildAt(i);
			String picture = NewsServer.data.getJSONArray("consultations").getJSONObject(i).getString("PIC_PATH");
			assertEquals(NewsServer.data.getJSONArray("consultations").getJSONObject(i).getString("TITLE"),
					((TextView) item.findViewById(R.id.news_title_view)).getText().toString());
			// The picture mark is hidden exactly when the entry's PIC_PATH is empty.
			assertEquals(picture.isEmpty() ? View.GONE : View.VISIBLE, item.findViewById(R.id.default_image_ico).getVisibility());
		}

		scrollToBottom(consultations, R.id.cs_scroll_view, R.id.cs_scrollview_linear);
		// The second page holds a single entry, so the count goes from 5 to 6.
		waitFor(() -> items.getChildCount() == 6);

		items.getChildAt(0).performClick();
		Intent page = next(consultations);
		assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
		// A consultation opens as a web page given by address, with its id as topic_id.
		assertEquals("http://203.0.113.10/app/service/toConsultationInfo.htm", page.getStringExtra("wap_url"));
		assertEquals("C001", page.getStringExtra("topic_id"));
		consultations.findViewById(R.id.news_search_btn).performClick();
		assertEquals(SearchActivity.class.getName(), next(consultations).getComponent().getClassName());
	}

	@Test
	public void aWrittenConsultationReachesTheServerAndShowsOnceTheListReloads() throws Exception {
		ConsultationActivity consultations = open(ConsultationActivity.class);
		LinearLayout items = consultations.findViewById(R.id.cs_news_container);
		waitFor(() -> items.getChildCount() == 5);
		consultations.findViewById(R.id.consultation_pub).performClick();
		ConsultationWriteActivity write = (ConsultationWriteActivity) AppStart.start(next(consultations));
		write.findViewById(R.id.feed_ok).performClick();
		// With both fields empty, only the title prompt appears.
		assertEquals("请填写建议标题.", toast());
		((EditText) write.findViewById(R.id.cs_title_edit)).setText("关于加快农村公路建设的建议");
		write.findViewById(R.id.feed_ok).performClick();
		assertEquals("请填写建议内容.", toast());
		((EditText) write.findViewById(R.id.fbck_content)).setText("建议加大投入。");
		write.findViewById(R.id.feed_ok).performClick();
		// The screen finishes only after the server accepts the suggestion.
		waitFor(write::isFinishing);

		pullDown(consultations, R.id.refresh_root1);
		// The pull reloads the first page, and the new suggestion is expected at the top.
		waitFor(() -> "关于加快农村公路建设的建议".equals(((TextView) items.getChildAt(0).findViewById(R.id.news_title_view)).getText().toString()));
		// The reload replaces the rows instead of appending, so the count returns to 5.
		assertEquals(5, items.getChildCount());
	}

	@Test
	public void weatherShowsTodayAndThreeDaysWithTheirIcons() throws Exception {
		WeatherActivity weather = open(WeatherActivity.class);
		View days = weather.findViewById(R.id.weahter_linear);
		// The day rows become visible only once the data has loaded.
		waitFor(() -> days.getVisibility() == View.VISIBLE);
		int[] texts = { R.id.weather_city, R.id.weather_wind, R.id.weather_w, R.id.weather_oc, R.id.day3_weather };
		String[] expectedTexts = { "兰州", "东南风3-4级", "晴", "5~15℃", "晴转多云" };
		for (int i = 0; i < texts.length; i++) {
			assertEquals(expectedTexts[i], ((TextView) weather.findViewById(texts[i])).getText().toString());
		}
		int[] icons = { R.id.image_1, R.id.image_1_1, R.id.image_1_2, R.id.image_1_3 };
		int[] expected = { R.drawable.wether_ico00, R.drawable.wether_ico01, R.drawable.wether_ico07, R.drawable.wether_ico01 };
		for (int i = 0; i < 4; i++) {
			// Each icon is identified by the resource its background was created from.
			assertEquals(expected[i], shadowOf(weather.findViewById(icons[i]).getBackground()).getCreatedFromResId());
		}
	}
}
