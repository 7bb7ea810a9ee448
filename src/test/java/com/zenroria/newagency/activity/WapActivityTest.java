/*
 * Robolectric checks of WapActivity through the open, back and next helpers it inherits from
 * AppTest, with extras given as name and value pairs. Each check reads the activity's WebView
 * through its ShadowWebView: the URL it loaded, its WebViewClient and its DownloadListener. The
 * first check also drives back presses and sees whether the screen is finishing.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

/**
 * The web page screen (WapActivity).
 */
public class WapActivityTest extends AppTest {

	/**
	 * The loaded URL is expected to be this address followed by a query built from topic_id, the
	 * location and the device fields.
	 */
	private static final String PAGE = "http://203.0.113.10/app/service/toConsultationInfo.htm";

	@Test
	public void pageLoadsWithTheLocationAndTitleAndBackFollowsThePagesBeforeClosing() throws Exception {
		// The last known GPS location must be registered before the screen opens. Set afterwards,
		// the lookup at start-up would find none and lat and lng would be empty, as in the second
		// check.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(36.06);
		here.setLongitude(103.83);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		WapActivity wap = open(WapActivity.class, "wap_url", PAGE, "topic_id", "C001", "title", "详情");
		WebView web = wap.findViewById(R.id.common_web_view);
		ShadowWebView shadow = shadowOf(web);
		// Expected query order: entityId from the topic_id extra, lat, lng, then deviceID and
		// deviceIMSI, both written as the text null.
		assertEquals(PAGE + "?entityId=C001&lat=36.06&lng=103.83&deviceID=null&deviceIMSI=null", shadow.getLastLoadedUrl());
		assertEquals("详情", ((TextView) wap.findViewById(R.id.title_view)).getText().toString());

		// A link is followed through the client first, and canGoBack is set, so that the first
		// back press has a page to return to.
		shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://203.0.113.10/app/service/next.htm");
		shadow.setCanGoBack(true);
		back(wap);
		// The first back press calls goBack once and leaves the screen open. The second press is
		// expected to finish it.
		assertEquals(1, shadow.getGoBackInvocations());
		assertFalse(wap.isFinishing());
		back(wap);
		assertTrue(wap.isFinishing());
	}

	@Test
	public void withoutAKnownLocationLatAndLngAreEmptyAndADownloadOpensTheViewer() throws Exception {
		WapActivity wap = open(WapActivity.class, "wap_url", PAGE, "topic_id", "C001");
		WebView web = wap.findViewById(R.id.common_web_view);
		// With no last known location, lat and lng are left empty, neither 0 nor null.
		assertEquals(PAGE + "?entityId=C001&lat=&lng=&deviceID=null&deviceIMSI=null", shadowOf(web).getLastLoadedUrl());
		// Firing the download listener directly with an APK address must make the activity start
		// an ACTION_VIEW intent whose data is that same address.
		shadowOf(web).getDownloadListener().onDownloadStart("http://203.0.113.10/gsrd/apk/newagency.apk", "", "", "", 0);
		Intent view = next(wap);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://203.0.113.10/gsrd/apk/newagency.apk", view.getDataString());
	}
}
