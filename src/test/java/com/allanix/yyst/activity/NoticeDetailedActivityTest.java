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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

@RunWith(RobolectricTestRunner.class)
public class NoticeDetailedActivityTest {

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void noticeOpensFromThePlazaAndTakesReplies() {
		TestBackend.start();
		TestBackend.login("5");
		Activity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		ListView notices = (ListView) main.findViewById(R.id.listview_notice);
		TestBackend.idleUntil(() -> notices.getAdapter() != null && notices.getAdapter().getCount() == 1);
		notices.performItemClick(null, 0, 0);
		Intent opened = shadowOf(main).getNextStartedActivity();
		Activity notice = Robolectric.buildActivity(NoticeDetailedActivity.class, opened).setup().get();
		TestBackend.idleUntil(() -> text(notice, R.id.text_content).length() > 0);
		assertEquals("官方公告", text(notice, R.id.text_personname));
		assertTrue(text(notice, R.id.text_content).startsWith("欢迎来到校园社团广场"));
		notice.findViewById(R.id.lin_report).performClick();
		Platform.ShareParams shared = ShareSDK.getPlatform("QQ").getLastShareParams();
		assertTrue(shared.get("text").startsWith("欢迎来到校园社团广场"));
		assertEquals("http://m.sample.example/together/show.html?tid=" + opened.getStringExtra("id"), shared.get("titleUrl"));
		((EditText) notice.findViewById(R.id.edit_reviewper)).setText("收到");
		notice.findViewById(R.id.btn_reviewlandlord).performClick();
		TestBackend.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()) && text(notice, R.id.text_review).equals("1"));
		notice.findViewById(R.id.lin_back_commontitle).performClick();
		shadowOf(main).receiveResult(opened, 10002, shadowOf(notice).getResultIntent());
		assertEquals("1", ((TextView) notices.getAdapter().getView(0, null, notices).findViewById(R.id.text_review)).getText().toString());
	}
}
