/*
 * Tests the notice detail screen in two ways. It is reached from the main screen's notice list,
 * whose row must show the new reply count once the detail's result comes back. It is also opened
 * directly from an intent with the notice id and type notice. Replies go through the edit box and
 * send button, and success is seen in the toast and in the test backend's post_replies rows. The
 * second test opens the same intent twice to check that a reply target picked on one screen does
 * not carry over to the next.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailedActivityTest {

	/**
	 * Assumes the view with this id is a TextView; any other view makes the cast fail.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeOpensFromThePlazaAndTakesReplies() {
		TestBackend.start();
		TestBackend.login("5");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView notices = (ListView) main.findViewById(R.id.listview_notice);
		// The fixture holds exactly one notice, so the list is ready when its count reaches 1.
		TestBackend.idleUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1);
		notices.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		Activity notice = Robolectric.buildActivity(NoticeDetailedActivity.class, opened).setup().get();
		TestBackend.idleUntil(() -> text(notice, R.id.text_content).length() > 0);
		assertEquals("官方公告", text(notice, R.id.text_personname));
		assertTrue(text(notice, R.id.text_content).startsWith("欢迎来到校园社团广场"));
		// The share button hands the notice text to the QQ platform, with a link ending in tid=
		// and the notice id. getLastShareParams reads back what was shared.
		notice.findViewById(R.id.lin_report).performClick();
		Platform.ShareParams shared = ShareSDK.getPlatform("QQ").getLastShareParams();
		assertTrue(shared.get("text").startsWith("欢迎来到校园社团广场"));
		assertEquals("http://m.sample.example/together/show.html?tid=" + opened.getStringExtra("id"), shared.get("titleUrl"));
		((EditText) notice.findViewById(R.id.edit_reviewper)).setText("收到");
		notice.findViewById(R.id.btn_reviewlandlord).performClick();
		// Both the toast and the reply count going from 0 to 1 must show before the test goes on.
		TestBackend.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && text(notice, R.id.text_review).equals("1"));
		notice.findViewById(R.id.lin_back_commontitle).performClick();
		// Request code 10002 is handed back to the notice list, and row 0 then shows the reply
		// count the detail passed back.
		shadowOf(main).receiveResult(opened, 10002, shadowOf(notice).getResultIntent());
		assertEquals("1", ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.text_review)).getText().toString());
	}

	@Test
	public void aReplyToTheOwnerAfterLeavingAReplyToACommentIsToTheOwner() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("5");
		// Takes the first post whose notice field is 1 and gives it a floor-1 reply by user 2,
		// whose empty reply_id marks a reply to the owner.
		String id = backend.db.first("posts", "notice", "1").optString("id");
		backend.db.insert("post_replies", new JSONObject().put("pid", id).put("uid", "2").put("content", "已阅").put("reply_id", "").put("floor", "1"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeDetailedActivity.class).putExtra("id", id).putExtra("type", "notice");
		Activity first = Robolectric.buildActivity(NoticeDetailedActivity.class, intent).setup().get();
		ListView reviews = (ListView) first.findViewById(R.id.listview_review);
		TestBackend.idleUntil(() -> reviews.getAdapter() != null && reviews.getAdapter().getCount() == 1);
		// Tapping the reply icon on that comment makes it the reply target; the screen is then
		// left without sending.
		reviews.getAdapter().getView(0, null, reviews).findViewById(R.id.image_review).performClick();
		first.findViewById(R.id.lin_back_commontitle).performClick();

		Activity again = Robolectric.buildActivity(NoticeDetailedActivity.class, intent).setup().get();
		TestBackend.idleUntil(() -> text(again, R.id.text_content).length() > 0);
		((EditText) again.findViewById(R.id.edit_reviewper)).setText("收到");
		again.findViewById(R.id.btn_reviewlandlord).performClick();
		TestBackend.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// The reply sent from the second screen must be stored with an empty reply_id. That shows
		// it went to the notice's owner, not to the comment chosen on the first screen.
		assertEquals("", backend.db.first("post_replies", "pid", id, "content", "收到").optString("reply_id"));
	}
}
