/*
 * Drives the club post ("said") details screen against the in-process backend that
 * TestBackend.start brings up, and logs in either through LoginActivity or directly with
 * TestBackend.login. Each case waits for background posts to end before it asserts on the reply
 * list. Two cases check that replies are not listed twice after a login. One walks through like,
 * replying to a floor, deleting a reply and sharing. Two open post 499, whose details fail, and
 * check that like and share still behave.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.CallWebServicePost;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

// 社团说说详情：赞、回复某一楼、删除自己的回复、分享
@RunWith(RobolectricTestRunner.class)
public class AssociationsSaidDetailsActivityTest {

	/** Logs user 3 in through the login screen, as a user types it. */
	private static void logIn(LoginActivity login) {
		((EditText) login.findViewById(R.id.edt_username)).setText("13800000003");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		// The login is only complete once LoginActivity finishes itself, so the helper spins the
		// backend until then. Callers can rely on the session being set when it returns.
		TestBackend.idleUntil(login::isFinishing);
	}

	@Test
	public void theFirstSaidOpenedAfterALoginListsEachReplyOnce() {
		// The helper restarts the backend for each case, so rows seeded or written by an earlier
		// case do not leak into this one.
		TestBackend.start();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		logIn(login);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsSaidDetailsActivity.class).putExtra("id", "401").putExtra("associations_id", "301");
		ListView replies = (ListView) Robolectric.buildActivity(AssociationsSaidDetailsActivity.class, intent).setup().get().findViewById(R.id.listview_review);
		// Requests run on CallWebServicePost threads. Waiting until none is alive, and then idling
		// the main looper, lets every posted result reach the adapter before the count is read.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		// The seeded post has one reply. A count of 2 here would mean the reply was added by two
		// loads.
		assertEquals(1, replies.getAdapter().getCount());
	}

	@Test
	public void aLoginStartedFromTheSaidListsEachReplyOnceOnReturn() {
		TestBackend.start();
		// With an empty uid the viewer counts as logged out. The like click below is then refused
		// with the login toast and opens LoginActivity.
		TestBackend.login("");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsSaidDetailsActivity.class).putExtra("id", "401").putExtra("associations_id", "301");
		ActivityController<AssociationsSaidDetailsActivity> said = Robolectric.buildActivity(AssociationsSaidDetailsActivity.class, intent).setup();
		ListView replies = (ListView) said.get().findViewById(R.id.listview_review);
		TestBackend.idleUntil(() -> replies.getAdapter() != null && replies.getAdapter().getCount() == 1);
		said.get().findViewById(R.id.lin_like).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent started = shadowOf(said.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// Pausing the details screen, logging in on a separate LoginActivity and then resuming it
		// repeats the real leave-and-return order, which triggers the screen's resume-time reload.
		said.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		logIn(login);
		said.resume();
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, replies.getAdapter().getCount());
	}

	@Test
	public void likesRepliesToAFloorDeletesOwnReplyAndShares() throws Exception {
		BackendServer backend = TestBackend.start();
		// Adds a second reply, by user 2 on floor 2, to the seeded post 401. The list then holds 2
		// rows, and the object returned keeps the id that the reply_id check compares against.
		JSONObject floor = backend.db.insert("shuoshuo_replies", new JSONObject().put("pid", "401").put("cid", "301").put("uid", "2").put("content", "一起").put("floor", "2"));
		TestBackend.login("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsSaidDetailsActivity.class).putExtra("id", "401").putExtra("associations_id", "301");
		AssociationsSaidDetailsActivity said = Robolectric.buildActivity(AssociationsSaidDetailsActivity.class, intent).setup().get();
		ListView replies = (ListView) said.findViewById(R.id.listview_review);
		TextView likes = (TextView) said.findViewById(R.id.text_like);
		// Both the adapter and the like count are filled by asynchronous loads, so both must be
		// present before the content and row count are read.
		TestBackend.idleUntil(() -> replies.getAdapter() != null && likes.getText().length() > 0);
		assertEquals("数学建模校赛报名开始啦", ((TextView) said.findViewById(R.id.text_content)).getText().toString());
		assertEquals(2, replies.getAdapter().getCount());

		said.findViewById(R.id.lin_like).performClick();
		// The count reads 2 right after the click, before the backend has stored anything. The
		// screen raises its own count at once, and the next line then waits for the like row for
		// user 3.
		assertEquals("2", likes.getText().toString());
		TestBackend.idleUntil(() -> backend.db.first("shuoshuo_likes", "pid", "401", "uid", "3") != null);

		said.findViewById(R.id.btn_reviewlandlord).performClick();
		// Sending with an empty box only shows the fill-in toast and makes no request.
		assertEquals("请填写内容", ShadowToast.getTextOfLatestToast());
		// ListView children exist only after layout, and populateItems forces it so that
		// getChildAt returns rows.
		shadowOf(replies).populateItems();
		replies.getChildAt(0).findViewById(R.id.image_review).performClick();
		EditText edit = (EditText) said.findViewById(R.id.edit_reviewper);
		// Tapping the reply icon of row 0 targets that reply. The hint then carries the reply
		// author's name.
		assertEquals("回复:阿华", edit.getHint().toString());
		edit.setText("我也去");
		said.findViewById(R.id.btn_reviewlandlord).performClick();
		TestBackend.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && replies.getAdapter().getCount() == 3);
		// The stored reply's reply_id must equal the id of the floor inserted above, which shows
		// the reply went to that floor rather than to the post.
		assertEquals(floor.optString("id"), backend.db.first("shuoshuo_replies", "content", "我也去").optString("reply_id"));

		shadowOf(replies).populateItems();
		// Row 2 holds reply 451. The next lines show that it is removed from the backend and that
		// the new reply remains first in the list.
		replies.getChildAt(2).findViewById(R.id.image_delete).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()) && replies.getAdapter().getCount() == 2);
		assertNull(backend.db.get("shuoshuo_replies", "451"));
		assertEquals("我也去", ((Map<?, ?>) replies.getAdapter().getItem(0)).get("content"));

		said.findViewById(R.id.lin_report).performClick();
		// The shared text is the post content with the original-link suffix appended.
		assertEquals("数学建模校赛报名开始啦(查看原文)", ShareSDK.getPlatform("QQ").getLastShareParams().get("text"));
	}

	/** A said deleted meanwhile: its details come back as a failure. */
	private static AssociationsSaidDetailsActivity deletedSaid() {
		TestBackend.start();
		TestBackend.login("3");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsSaidDetailsActivity.class).putExtra("id", "499").putExtra("associations_id", "301");
		AssociationsSaidDetailsActivity said = Robolectric.buildActivity(AssociationsSaidDetailsActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		return said;
	}

	@Test
	public void aLikeOnADeletedSaidLeavesTheScreenOpen() {
		AssociationsSaidDetailsActivity said = deletedSaid();
		said.findViewById(R.id.lin_like).performClick();
		// A like on a post that failed to load must not close the screen.
		assertFalse(said.isFinishing());
	}

	@Test
	public void sharingADeletedSaidSharesNoText() {
		AssociationsSaidDetailsActivity said = deletedSaid();
		said.findViewById(R.id.lin_report).performClick();
		// With no content loaded, the shared text is the suffix alone.
		assertEquals("(查看原文)", ShareSDK.getPlatform("QQ").getLastShareParams().get("text"));
	}
}
