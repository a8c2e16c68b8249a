/*
 * Drives the club detail screen against a fresh backend replacement, opened through open() with an
 * associations_id extra. The tests cover the header (name, logo, grade, scale, fans and buttons),
 * following and sharing a club, the join form and its later review state, and the login prompt for
 * visitors. They also cover the says, activities and photos tabs, including paging through the
 * pull-to-refresh views. Most steps wait with TestBackend.idleUntil, because network answers only
 * reach the views when the main looper runs. The photos test instead waits until no
 * CallWebServicePost thread is alive.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.fragment.AssociationsFragmentTest;
import com.allanix.yyst.utils.CallWebServicePost;
import com.allanix.yyst.utils.UserInfoUtil;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

// 社团详情：资料、关注、申请加入、分享，说说(默认)、活动、相册三个标签
@RunWith(RobolectricTestRunner.class)
public class AssociationsDetailsActivityTest {

	/**
	 * Builds and fully sets up the detail screen for club cid. It returns the controller, so a
	 * test can drive later lifecycle steps on the same screen.
	 */
	static ActivityController<AssociationsDetailsActivity> open(String cid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsDetailsActivity.class).putExtra("associations_id", cid);
		return Robolectric.buildActivity(AssociationsDetailsActivity.class, intent).setup();
	}

	/**
	 * Reads the text of a TextView on the activity as a String; a view of another type fails with
	 * ClassCastException.
	 */
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsTheClubFollowsItAndSharesIt() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("302").get();
		// The club name appearing is the first sign that the detail answer for club 302 was
		// applied.
		TestBackend.idleUntil(() -> text(detail, R.id.txt_associations_name).equals("青年志愿者协会"));
		// 社团标志是后端替身的 48×48 占位图（不是 64×64 的默认头像）
		ImageView logo = (ImageView) detail.findViewById(R.id.img_associations_logo);
		TestBackend.idleUntil(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // Picasso 每 200 ms 交回一批图片
			return ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth() == 48;
		});
		// Joining five texts with spaces checks grade, scale, fan count and both button labels in
		// one assertion. For club 302 these are LV.5, 2, 1, 关注 and 申请加入.
		assertEquals("LV.5 2 1 关注 申请加入", text(detail, R.id.txt_associations_grade) + " " + text(detail, R.id.txt_associations_scale) + " "
				+ text(detail, R.id.txt_fans_num) + " " + text(detail, R.id.btn_concern) + " " + text(detail, R.id.btn_applyjoin));

		// Following should turn the button into 已关注, raise the fan count from 1 to 2 and store
		// exactly one club_follows row for user 3 and club 302.
		detail.findViewById(R.id.btn_concern).performClick();
		TestBackend.idleUntil(() -> text(detail, R.id.btn_concern).equals("已关注"));
		assertEquals("2", text(detail, R.id.txt_fans_num));
		assertEquals(1, backend.db.find("club_follows", "uid", "3", "cid", "302").size());

		detail.findViewById(R.id.lin_associations_menu).performClick();
		// The menu tap shares at once. The shared text, read back from the last share parameters
		// of the SinaWeibo platform, joins the word 社团 with the club's page address for cid 302.
		assertEquals("社团 http://m.club.example/mclub/index.html?cid=302", ShareSDK.getPlatform("SinaWeibo").getLastShareParams().get("text"));
	}

	@Test
	public void applyingToJoinChecksEachRequiredFieldThenIsUnderReview() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		// Keeps the controller so the screen can later be paused, restarted and resumed after the
		// application.
		ActivityController<AssociationsDetailsActivity> controller = open("302");
		AssociationsDetailsActivity detail = controller.get();
		TestBackend.idleUntil(() -> text(detail, R.id.btn_applyjoin).equals("申请加入"));
		detail.findViewById(R.id.btn_applyjoin).performClick();
		Intent intent = shadowOf(detail).getNextStartedActivity();
		AssociationsApplyJoinActivity apply = Robolectric.buildActivity(AssociationsApplyJoinActivity.class, intent).setup().get();
		int[] fields = { R.id.edt_username, R.id.edt_sex, R.id.edt_zhuanye, R.id.edt_phone };
		String[] toasts = { "请填写姓名", "请填写性别", "请填写专业", "请填写电话" };
		String[] values = { "王芳", "女", "数学", "13800000003" };
		Button join = (Button) apply.findViewById(R.id.btn_joinassociations);
		// Each round taps join while one more required field is still empty, expects that field's
		// toast, and then fills it. The order is name, sex, major, phone.
		for (int i = 0; i < fields.length; i++) {
			join.performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			((EditText) apply.findViewById(fields[i])).setText(values[i]);
		}
		((EditText) apply.findViewById(R.id.edt_content)).setText("想参加志愿活动");
		// All four required fields and the content are filled now, so this tap sends the
		// application. The form finishing marks its answer as handled.
		join.performClick();
		TestBackend.idleUntil(apply::isFinishing);
		assertEquals("申请成功", ShadowToast.getTextOfLatestToast());
		// The backend stores the application as a club_members row with state "3", carrying the
		// typed content.
		assertEquals("想参加志愿活动", backend.db.first("club_members", "cid", "302", "uid", "3", "state", "3").optString("content"));

		// After a full pause, stop, restart, start and resume, the detail screen is expected to
		// show the join button as 审核中.
		controller.pause().stop().restart().start().resume();
		TestBackend.idleUntil(() -> text(detail, R.id.btn_applyjoin).equals("审核中"));
	}

	@Test
	public void aVisitorIsSentToLogInBeforeJoining() throws Exception {
		TestBackend.start();
		// Empty uid and password make the app act as logged out without writing the stored
		// preferences, which TestBackend.login("") would do.
		UserInfoUtil.uid = "";
		UserInfoUtil.password = "";
		AssociationsDetailsActivity detail = open("302").get();
		detail.findViewById(R.id.btn_applyjoin).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void saysTabListsTheSaysAndLikesOne() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		ListView says = (ListView) detail.findViewById(R.id.listview_associationssaid);
		// Club 301 has two says in the backend data, and the total label shows that count in
		// brackets.
		TestBackend.idleUntil(() -> says.getAdapter() != null && says.getAdapter().getCount() == 2);
		assertEquals("(2)", text(detail, R.id.txt_associationssaid_total));
		assertEquals("上周培训的照片", ((Map<?, ?>) says.getAdapter().getItem(0)).get("content"));

		// populateItems lays out the list's children, so getChildAt returns real rows with their
		// click listeners set.
		shadowOf(says).populateItems();
		says.getChildAt(0).findViewById(R.id.lin_official).performClick();
		// The like is confirmed by a shuoshuo_likes row for post 402 and user 3. The first adapter
		// item is then expected to be updated in place.
		TestBackend.idleUntil(() -> backend.db.first("shuoshuo_likes", "pid", "402", "uid", "3") != null);
		Map<?, ?> liked = (Map<?, ?>) says.getAdapter().getItem(0);
		// islove and love_count are joined so that one assertion checks both are 1 after the
		// single like.
		assertEquals("1 1", liked.get("islove") + " " + liked.get("love_count"));
		assertTrue(liked.get("imgdata").toString().contains("said_peixun.jpg"));

		// Tapping position 1 opens the say detail screen with that say's id, 401.
		says.performItemClick(null, 1, 1);
		Intent said = shadowOf(detail).getNextStartedActivity();
		assertEquals(AssociationsSaidDetailsActivity.class.getName(), said.getComponent().getClassName());
		assertEquals("401", said.getStringExtra("id"));
	}

	@Test
	public void aSayRowReusedForOneWithoutAvatarDropsTheOldAvatar() throws Exception {
		// User 2 gets an avatar, so the first say's row loads a rounded image. The say at position
		// 1 is expected to have none, so rebinding the row must clear the image.
		TestBackend.start().db.user("2").put("headimg", "http://images.example/adv_plaza.png");
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		ListView says = (ListView) detail.findViewById(R.id.listview_associationssaid);
		TestBackend.idleUntil(() -> says.getAdapter() != null && says.getAdapter().getCount() == 2);
		View row = says.getAdapter().getView(0, null, says);
		ImageView avatar = (ImageView) row.findViewById(R.id.image_ph);
		TestBackend.idleUntil(() -> avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		says.getAdapter().getView(1, row, says);
		assertFalse(avatar.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}

	@Test
	public void pullingUpTheDetailLoadsMoreSays() throws Exception {
		BackendServer backend = TestBackend.start();
		// Nine more says give club 301 eleven in total, one more than the first page of ten that
		// is waited for below.
		for (int i = 0; i < 9; i++) {
			backend.db.insert("shuoshuo", new JSONObject().put("cid", "301").put("uid", "2").put("content", "训练" + i));
		}
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		ListView says = (ListView) detail.findViewById(R.id.listview_associationssaid);
		TestBackend.idleUntil(() -> says.getAdapter() != null && says.getAdapter().getCount() == 10);
		assertEquals("(11)", text(detail, R.id.txt_associationssaid_total));
		// Pulls up the detail's refresh view to ask for the next page, which holds the eleventh
		// say.
		AssociationsFragmentTest.pull(detail.findViewById(R.id.main_pull_refresh_view_clubdetails), true);
		TestBackend.idleUntil(() -> says.getAdapter().getCount() == 11);
	}

	@Test
	public void pullingUpPastTheLastSayLeavesTheSaysShown() throws Exception {
		TestBackend.start();
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		ListView says = (ListView) detail.findViewById(R.id.listview_associationssaid);
		TestBackend.idleUntil(() -> says.getAdapter() != null && says.getAdapter().getCount() == 2);
		AssociationsFragmentTest.pull(detail.findViewById(R.id.main_pull_refresh_view_clubdetails), true);
		// With only two says the next page is empty. The screen reports this by toast and must
		// keep both says, leaving the lin_notass empty view gone.
		TestBackend.idleUntil(() -> "哇哦~貌似什么也没有哦~".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, detail.findViewById(R.id.lin_notass).getVisibility());
		assertEquals(2, says.getAdapter().getCount());
	}

	@Test
	public void activitiesTabCountsTheClubsActivitiesAndOpensOne() throws Exception {
		TestBackend.start();
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		// Idling after the tab tap runs the work it posted before the activities list is waited
		// on.
		detail.findViewById(R.id.lin_associationsactivity).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView activities = (ListView) detail.findViewById(R.id.listview_associationsactivity);
		TestBackend.idleUntil(() -> activities.getAdapter() != null);
		// Club 301 has two activities, so the header reads 全部活动(2).
		assertEquals("全部活动(2)", text(detail, R.id.text_all_asscivations));
		// The first activity opens ThemeActivity with its title and its state extra.
		activities.performItemClick(null, 0, 0);
		Intent theme = shadowOf(detail).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		assertEquals("数学建模校赛", theme.getStringExtra("title"));
		assertEquals("3", theme.getStringExtra("state"));
	}

	@Test
	public void photosTabShowsTheClubsPhotos() throws Exception {
		TestBackend.start();
		TestBackend.login("3");
		AssociationsDetailsActivity detail = open("301").get();
		detail.findViewById(R.id.lin_associationsphoto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		GridView photos = (GridView) detail.findViewById(R.id.gridview_associationsphoto);
		TestBackend.idleUntil(() -> photos.getAdapter() != null);
		// Club 301 has two photos, and item 0 carries the second photo's address.
		assertEquals("(2)", text(detail, R.id.txt_photototal));
		assertEquals("http://images.example/club_301_photo2.jpg", ((Map<?, ?>) photos.getAdapter().getItem(0)).get("photo"));
		// 最后一页之后的空回答不在照片上显示“暂无照片”
		AssociationsFragmentTest.pull(detail.findViewById(R.id.main_pull_refresh_view_photo), true);
		// The empty page answer changes nothing visible, so the test waits until every
		// CallWebServicePost thread has ended. The idle after it applies whatever those threads
		// posted.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, detail.findViewById(R.id.lin_not).getVisibility());
	}
}
