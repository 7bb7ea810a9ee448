/*
 * Tests the search screen. It first loads keywords into a KeywordsView, and tapping a keyword or
 * submitting a typed word replaces that area with results from the stub server. The search helper
 * waits for all six keywords. results waits for a given row count and checks that the result list
 * is shown while the keyword area is hidden. Back first leaves the results, and only a second back
 * finishes the screen.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stubhost.AppStart;

/**
 * Search (SearchActivity): keywords, typed words, results and more.
 */
public class SearchActivityTest extends AppTest {

	private static SearchActivity search() throws Exception {
		SearchActivity search = open(SearchActivity.class);
		KeywordsView keywords = search.findViewById(R.id.word);
		waitFor(() -> keywords.getChildCount() == 6);
		return search;
	}

	/**
	 * Keyword texts in child order. keyword uses their positions to find a keyword's view by its
	 * text.
	 */
	private static List<String> shown(KeywordsView keywords) {
		List<String> shown = new ArrayList<String>();
		for (int i = 0; i < keywords.getChildCount(); i++) {
			shown.add(((TextView) keywords.getChildAt(i)).getText().toString());
		}
		return shown;
	}

	private static TextView keyword(SearchActivity search, String word) {
		KeywordsView keywords = search.findViewById(R.id.word);
		// For a word not shown, indexOf gives -1, getChildAt returns null, and the following click
		// fails with a NullPointerException.
		return (TextView) keywords.getChildAt(shown(keywords).indexOf(word));
	}

	private static LinearLayout results(SearchActivity search, int count) throws Exception {
		LinearLayout results = search.findViewById(R.id.search_news_container);
		waitFor(() -> results.getChildCount() == count);
		assertEquals(View.VISIBLE, results.getVisibility());
		assertEquals(View.GONE, search.findViewById(R.id.searchContent).getVisibility());
		return results;
	}

	@Test
	public void keywordsShowAndAFlingScattersThemAnew() throws Exception {
		SearchActivity search = search();
		KeywordsView keywords = search.findViewById(R.id.word);
		assertEquals(Arrays.asList("人大", "代表", "立法", "监督", "条例", "民生"), shown(keywords));
		View first = keywords.getChildAt(0);
		// A horizontal swipe 50 pixels below the view's height, from x 10 to 300 within 20 ms. The
		// same six words must show afterwards, but the first child is a new view object, so the
		// fling rebuilds the keyword views rather than moving the old ones.
		float y = keywords.getHeight() + 50;
		long t = SystemClock.uptimeMillis();
		keywords.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		keywords.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
		keywords.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 300, y, 0));
		assertEquals(Arrays.asList("人大", "代表", "立法", "监督", "条例", "民生"), shown(keywords));
		assertNotSame(first, keywords.getChildAt(0));
	}

	@Test
	public void tappingAKeywordShowsItsNewsAndBackShowsTheKeywordsAgain() throws Exception {
		SearchActivity search = search();
		keyword(search, "监督").performClick();
		// This keyword yields two results. Tapping the first opens its article with topic A107.
		LinearLayout results = results(search, 2);
		assertEquals("人大监督助推环境治理见实效", ((TextView) results.getChildAt(0).findViewById(R.id.news_title_view)).getText().toString());
		results.getChildAt(0).performClick();
		assertEquals("A107", next(search).getStringExtra("topic_id"));

		// The first back restores the keyword area and hides the results, with KeywordsView again
		// the first child of searchContent. The second back finishes the screen.
		back(search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchContent).getVisibility());
		assertEquals(View.GONE, results.getVisibility());
		assertEquals(search.findViewById(R.id.word), ((LinearLayout) search.findViewById(R.id.searchContent)).getChildAt(0));
		back(search);
		assertTrue(search.isFinishing());
	}

	@Test
	public void typedWordSearchesTheSameWayAndAnEmptyOneIsRefused() throws Exception {
		SearchActivity search = search();
		// With the field empty, the search is refused with a toast and no results appear. A typed
		// word gives three rows, and the first title is read by splitting the joined texts on " |
		// ".
		search.findViewById(R.id.search_button).performClick();
		assertEquals("请填写搜索关键字.", toast());
		((EditText) search.findViewById(R.id.search_Keywords)).setText("条例");
		search.findViewById(R.id.search_button).performClick();
		LinearLayout results = results(search, 3);
		assertEquals("立法听证会就食品安全条例草案征求意见", AppStart.texts(results.getChildAt(0)).split(" \\| ")[0]);
		back(search);
		assertEquals(View.VISIBLE, search.findViewById(R.id.searchContent).getVisibility());
	}

	@Test
	public void scrollingToTheBottomOfTheResultsAddsTheNextPage() throws Exception {
		SearchActivity search = search();
		// This keyword gives a first page of five results. Scrolling the result list to its bottom
		// appends a second page of five, for ten in all.
		keyword(search, "人大").performClick();
		LinearLayout results = results(search, 5);
		scrollToBottom(search, R.id.search_scroll_view, R.id.scrollview_linear);
		waitFor(() -> results.getChildCount() == 10);
	}

	@Test
	public void offlineTheKeywordsLoadingDialogCloses() throws Exception {
		// Offline, the loading dialog shown while keywords are fetched must still be dismissed.
		offline();
		open(SearchActivity.class);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
