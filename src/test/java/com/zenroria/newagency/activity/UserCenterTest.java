/*
 * Covers the user centre and the screens it opens: login, profile edit, favourites and messages,
 * feedback, cache clearing, update check, about and logout, all against the stub news server.
 * Login state is read back from the cached member file through cache(). After a child screen
 * closes, its result is handed to the centre with receiveResult to make the centre refresh. Server
 * effects are checked in NewsServer.data and by counting calls to an endpoint.
 */
package com.zenroria.newagency.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenroria.newagency.AppTest;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.json.JsonTool;
import com.zenroria.newagency.tools.SystemTools;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubhost.AppStart;
import stubserver.NewsServer;

/**
 * The user centre and the screens it opens.
 */
public class UserCenterTest extends AppTest {

	private static Map<String, Object> cache() {
		// Parses the cached member file into a map. Logout expects it empty, and login expects it
		// to hold the member's ID and the local head picture path.
		return JsonTool.toMap(SystemTools.readDataFile(RuntimeEnvironment.getApplication(), "cache_userinfo"));
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void type(android.app.Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void loginStoresTheMemberAndTheCentreThenShowsIt() throws Exception {
		UserCenterActivity center = open(UserCenterActivity.class);
		// Logged out, the centre shows the login block and hides the nickname block and the logout
		// button.
		assertEquals(View.VISIBLE, center.findViewById(R.id.user_login_linear).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.user_nick_linear).getVisibility());
		assertEquals(View.GONE, center.findViewById(R.id.exit_login).getVisibility());

		center.findViewById(R.id.to_login_btn).performClick();
		Intent toLogin = next(center);
		UserLoginActivity login = (UserLoginActivity) AppStart.start(toLogin);
		// Login is checked in three steps. Empty fields give the empty-field toast. A wrong
		// password gives the wrong-credentials toast and keeps the screen open. The right password
		// finishes with result code 10, caches member M001 and stores the head picture at the
		// cached path.
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("帐号、密码不能为空.", toast());
		type(login, R.id.user_account, "daibiao");
		type(login, R.id.user_pass, "654321");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(() -> "帐号或密码错误.".equals(toast()));
		assertFalse(login.isFinishing());
		type(login, R.id.user_pass, "123456");
		login.findViewById(R.id.login_btn).performClick();
		waitFor(login::isFinishing);
		assertEquals(10, shadowOf(login).getResultCode());
		assertEquals("M001", cache().get("ID"));
		assertTrue(new File(String.valueOf(cache().get("LOCAL_HEAD_PIC"))).exists());

		// Delivering result code 10 to the centre makes it show the nickname, the logout button
		// and the head picture from the cache.
		shadowOf(center).receiveResult(toLogin, 10, null);
		assertEquals("张代表", text(center, R.id.user_nick_view));
		assertEquals(View.VISIBLE, center.findViewById(R.id.exit_login).getVisibility());
		assertNotNull(((ImageView) center.findViewById(R.id.head_image_view)).getDrawable());

		// The login screen's register button opens the registration page, passed as wap_url.
		login.findViewById(R.id.to_reg_account_btn).performClick();
		assertEquals("http://203.0.113.10/gsrd/service/register.htm", next(login).getStringExtra("wap_url"));
	}

	@Test
	public void profileEditReachesTheServerAndTheCacheAndTheCentreShowsTheNewName() throws Exception {
		login();
		UserCenterActivity center = open(UserCenterActivity.class);
		// Once logged in, the same to_login_btn opens the profile editor instead of the login
		// screen.
		center.findViewById(R.id.to_login_btn).performClick();
		Intent toEdit = next(center);
		assertEquals(UserCenterEditActivity.class.getName(), toEdit.getComponent().getClassName());
		UserCenterEditActivity edit = (UserCenterEditActivity) AppStart.start(toEdit);
		assertEquals("13800000000", text(edit, R.id.user_tel_edit));
		// An empty name is refused with a toast. A valid save changes the stub member's name and
		// email and the cached name while keeping the cached ID, and the centre shows the new name
		// after receiving the editor's result code.
		type(edit, R.id.user_name_edit, "");
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("姓名不能为空.", toast());
		type(edit, R.id.user_name_edit, "李代表");
		type(edit, R.id.user_email_edit, "li@example.com");
		edit.findViewById(R.id.save_btn).performClick();
		waitFor(edit::isFinishing);
		JSONObject member = NewsServer.data.getJSONArray("members").getJSONObject(0);
		assertEquals("李代表", member.getString("MEMBER_NAME"));
		assertEquals("li@example.com", member.getString("EMAIL"));
		assertEquals("李代表", cache().get("MEMBER_NAME"));
		assertEquals("M001", cache().get("ID"));

		shadowOf(center).receiveResult(toEdit, shadowOf(edit).getResultCode(), null);
		assertEquals("李代表", text(center, R.id.user_nick_view));
	}

	@Test
	public void myFavouritesAndMessagesComeFromTheServerAndOpenTheArticle() throws Exception {
		login();
		// The seeded favourite has a creation date, so its row shows the article title and that
		// date. Tapping the row opens the article by id, and the messages list expects two rows
		// from the stub data.
		NewsServer.data.getJSONArray("favorites").put(new JSONObject().put("USER_ID", "M001").put("ENTITY_ID", "A101").put("CREATE_DATE", "2015-01-22"));
		UserCenterActivity center = open(UserCenterActivity.class);
		center.findViewById(R.id.my_shouc_btn).performClick();
		MyActivity favourites = (MyActivity) AppStart.start(next(center));
		assertEquals("我的收藏", text(favourites, R.id.top_title));
		LinearLayout items = favourites.findViewById(R.id.my_container);
		waitFor(() -> items.getChildCount() == 1);
		assertEquals("省十二届人大常委会第十三次会议在兰州开幕 | 2015-01-22", AppStart.texts(items.getChildAt(0)));
		items.getChildAt(0).performClick();
		Intent article = next(favourites);
		assertEquals(NewsInfoActivity.class.getName(), article.getComponent().getClassName());
		assertEquals("A101", article.getStringExtra("topic_id"));

		center.findViewById(R.id.my_message_btn).performClick();
		MyActivity messages = (MyActivity) AppStart.start(next(center));
		LinearLayout messageItems = messages.findViewById(R.id.my_container);
		waitFor(() -> messageItems.getChildCount() == 2);
	}

	@Test
	public void feedbackIsPostedAndAnEmptyOneIsRefused() throws Exception {
		UserCenterActivity center = open(UserCenterActivity.class);
		center.findViewById(R.id.feedback_btn).performClick();
		FeedBackActivity feedback = (FeedBackActivity) AppStart.start(next(center));
		feedback.findViewById(R.id.feed_ok).performClick();
		assertEquals("请填写反馈内容.", toast());
		// Empty feedback is refused with a toast. Valid feedback finishes the screen and is stored
		// as the first stub feedback's CONTENT.
		type(feedback, R.id.fbck_content, "希望增加代表建议办理进度查询");
		feedback.findViewById(R.id.feed_ok).performClick();
		waitFor(feedback::isFinishing);
		assertEquals("反馈信息提交成功.", toast());
		assertEquals("希望增加代表建议办理进度查询", NewsServer.data.getJSONArray("feedbacks").getJSONObject(0).getString("CONTENT"));
	}

	@Test
	public void clearCacheDeletesTheDownloadedPictures() throws Exception {
		// One file sits in the picture folder and one in its tmpimages subfolder. Both must be
		// deleted, so clearing has to reach into the subfolder too.
		File picture = new File(SystemConsts.SDCARD_PATH + "/nagency/a101.png");
		File tmp = new File(SystemConsts.SDCARD_PATH + "/nagency/tmpimages/a102.png");
		tmp.getParentFile().mkdirs();
		picture.createNewFile();
		tmp.createNewFile();
		assertTrue(picture.exists() && tmp.exists());
		UserCenterActivity center = open(UserCenterActivity.class);
		center.findViewById(R.id.clear_cache_btn).performClick();
		waitFor(() -> "缓存清理成功.".equals(toast()));
		assertFalse(picture.exists());
		assertFalse(tmp.exists());
	}

	@Test
	public void updateCheckComparesTheServersVersionWithTheApps() throws Exception {
		UserCenterActivity center = open(UserCenterActivity.class);
		center.findViewById(R.id.update_btn).performClick();
		// While the stub version matches the app's, the check reports the app is current. With the
		// stub version changed to 2, it shows the update dialog, and the positive button sends an
		// ACTION_VIEW intent.
		waitFor(() -> "当前已是最新版本.".equals(toast()));

		NewsServer.data.getJSONObject("version").put("version", "2");
		center.findViewById(R.id.update_btn).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到应用程序有更新，是否更新？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Intent.ACTION_VIEW, next(center).getAction());
	}

	@Test
	public void aboutOpensItsPageAndExitLogsOut() throws Exception {
		login();
		UserCenterActivity center = open(UserCenterActivity.class);
		center.findViewById(R.id.about_btn).performClick();
		Intent about = next(center);
		assertEquals(WapActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("http://203.0.113.10/gsrd/about/about_us.html", about.getStringExtra("wap_url"));

		// Logout finishes the centre, empties the cached member data and calls loginOut exactly
		// once.
		center.findViewById(R.id.exit_login).performClick();
		assertTrue(center.isFinishing());
		assertTrue(cache().isEmpty());
		waitFor(() -> calls("service/loginOut.htm") == 1);
	}
}
