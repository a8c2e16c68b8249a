/*
 * Tests the circle-post detail screen, opened either from a bare intent with the post id or from a
 * circle page's row. open(Intent) builds the screen and waits for its content. open(uid, id) first
 * starts the test backend and logs the user in. The last screen opened is kept in detail for the
 * other helpers. toast waits for a message and then clears it, so later waits see only new toasts.
 * Likes, collections and reports on these posts are checked with typeid 2.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

// 圈子帖子详情：回复楼主或某楼，删除自己的回复，赞、收藏、举报（typeid 2），删除自己的帖子，分享
@RunWith(RobolectricTestRunner.class)
public class PostOffcialDetailedCircleActivityTest {
	private BackendServer backend;
	private PostOffcialDetailedCircleActivity detail;

	/** A circle post's detail as the circle page opens it, once it shows. */
	private PostOffcialDetailedCircleActivity open(Intent intent) {
		// The content text stays empty until the post has loaded, so waiting for it means the
		// screen is ready.
		detail = Robolectric.buildActivity(PostOffcialDetailedCircleActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> text(detail, R.id.text_content).length() > 0);
		return detail;
	}

	/** The post's detail for a user. */
	private PostOffcialDetailedCircleActivity open(String uid, String id) {
		// Restarts the backend, so this overload must be the first open of a test.
		backend = TestBackend.start();
		TestBackend.login(uid);
		return open(new Intent().putExtra("id", id));
	}

	private View reply(int i) {
		ListView list = (ListView) detail.findViewById(R.id.listview_review);
		return list.getAdapter().getView(i, null, list);
	}

	private void repliesShown(int count) {
		ListView list = (ListView) detail.findViewById(R.id.listview_review);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	private void toast(String text) {
		TestBackend.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	/** Taps item i of the title bar's menu (收藏, 举报, 删除). */
	private void menu(int i) {
		detail.findViewById(R.id.lin_menu).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_popup_list)).performItemClick(null, i, 0);
	}

	@Test
	public void repliesToAFloorAndDeletesTheOwnReply() {
		open("2", "252");
		assertEquals("阿华", text(detail, R.id.text_personname));
		repliesShown(1);
		// Row 0 is user 5's reply; tapping its icon makes it the reply target, named in the hint.
		reply(0).findViewById(R.id.image_review).performClick();
		assertEquals("回复:小明", ((EditText) detail.findViewById(R.id.edit_reviewper)).getHint().toString());
		((EditText) detail.findViewById(R.id.edit_reviewper)).setText("谢谢[ee_1]");
		detail.findViewById(R.id.btn_reviewlandlord).performClick();
		toast("回复成功");
		repliesShown(2);
		assertEquals("2", text(detail, R.id.text_review));
		// User 2's stored reply points at reply 281, the floor it answered.
		assertEquals("281", backend.db.first("group_replies", "uid", "2").optString("reply_id"));
		// Only user 2's own reply, now row 0, shows a delete button.
		assertEquals(View.GONE, reply(1).findViewById(R.id.image_delete).getVisibility());
		reply(0).findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		toast("删除成功");
		repliesShown(1);
		assertNull(backend.db.first("group_replies", "uid", "2"));
	}

	@Test
	public void likesCollectsReportsAndSharesACirclePost() {
		open("5", "252");
		detail.findViewById(R.id.lin_like).performClick();
		// The like count shows 1 right after the tap, before the like is stored; the next line
		// waits for the stored row.
		assertEquals("1", text(detail, R.id.text_like));
		TestBackend.idleUntil(() -> backend.db.first("likes", "typeid", "2", "lid", "252", "uid", "5") != null);
		menu(0);
		toast("添加收藏");
		assertNotNull(backend.db.first("collections", "typeid", "2", "cid", "252", "uid", "5"));
		menu(1);
		// Reason item 3 is stored as content 广告, with rid set to the post id.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		toast("举报成功");
		assertEquals("广告", backend.db.first("reports", "typeid", "2", "rid", "252").optString("content"));
		menu(2);
		// Deleting another user's post is refused with a toast as soon as the item is tapped.
		assertEquals("无法删除他人的帖子", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.lin_report).performClick();
		// The SinaWeibo share text is a label followed by a link ending in tid=252.
		assertEquals("广场 http://m.circle-app.example/together/show.html?tid=252",
				ShareSDK.getPlatform("SinaWeibo").getLastShareParams().get("text"));
	}

	@Test
	public void deletingTheOwnPostReloadsTheCirclePageWithoutIt() {
		backend = TestBackend.start();
		TestBackend.login("2");
		ThemeGroupActivity page = Robolectric.buildActivity(ThemeGroupActivity.class,
				new Intent().putExtra("circleId", "201")).setup().get();
		ListView posts = shown(page, R.id.listview_ever_new);
		int before = posts.getAdapter().getCount();
		// The first post row comes after the header views and is post 252, which user 2 owns.
		posts.performItemClick(null, posts.getHeaderViewsCount(), 0);
		Intent opened = next(page, PostOffcialDetailedCircleActivity.class);
		open(opened);
		// Unlike the plaza post, no confirmation dialog is clicked here before the screen
		// finishes.
		menu(2);
		TestBackend.idleUntil(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Handing the result back with request code 10000 makes the circle page reload without the
		// post.
		shadowOf(page).receiveResult(opened, 10000, shadowOf(detail).getResultIntent());
		TestBackend.idleUntil(() -> posts.getAdapter().getCount() == before - 1);
		assertNull(backend.db.get("group_posts", "252"));
	}

	@Test
	public void anOlderPostDetailRepliesToItsOwnPost() {
		PostOffcialDetailedCircleActivity older = open("2", "252");
		// A second detail for post 253 replaces detail, which is then set back to the first
		// screen.
		open(new Intent().putExtra("id", "253"));
		detail = older;
		((EditText) detail.findViewById(R.id.edit_reviewper)).setText("拍得真好");
		detail.findViewById(R.id.btn_reviewlandlord).performClick();
		toast("回复成功");
		// The reply from the older screen is stored under its own post, 252, and that screen still
		// shows 252's content.
		assertEquals("252", backend.db.first("group_replies", "content", "拍得真好").optString("pid"));
		repliesShown(2);
		assertEquals("雨后的教学楼", text(detail, R.id.text_content));
	}
}
