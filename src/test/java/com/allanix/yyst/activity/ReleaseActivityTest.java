/*
 * Drives the whole publish flow through the UI against the test backend. User 5 opens the release
 * screen from the main screen, is stopped by the empty-title check, then fills in title, times,
 * content and an emoji, and publishes. The same main screen then leads to the latest list and to
 * search, where the new activity is found. The login switches to user 3, who signs up through the
 * theme and sign-up screens, and back to user 5, who sees the sign-up count and the signer's
 * phone. The helpers pick and next do the dialog steps and the screen-to-screen steps.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 发布活动：发布的活动在最新活动和搜索里，别人报名后发布者在我的活动里看到报名
@RunWith(RobolectricTestRunner.class)
public class ReleaseActivityTest {

	/** Picks the date and time in the dialog that the time field opens. */
	static void pick(TextView field, int year, int month, int day, int hour) {
		// The click is expected to open an alert dialog, and the latest alert dialog is taken to
		// be it, so nothing else may open one in between. Months are zero-based as in DatePicker:
		// pick(field, 2036, 11, 31, 18) ends as 2036-12-31 18:00, as the assertion after the
		// second call shows.
		field.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(year, month, day);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentHour(hour);
		((TimePicker) dialog.findViewById(R.id.timepicker)).setCurrentMinute(0);
		// Confirming and then idling the main looper lets the field's text be set before the
		// caller reads it.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Takes the next intent the given activity started, which removes it from Robolectric's queue,
	 * and checks that it targets cls. It then builds and sets up cls with that same intent, so its
	 * extras reach the new screen. If nothing was started, the intent is null and the getComponent
	 * call throws.
	 */
	static <T extends android.app.Activity> T next(android.app.Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@Test
	public void publishesAnActivityOthersFindAndSignUpFor() {
		BackendServer backend = TestBackend.start();
		TestBackend.login("5");
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.tv_activity).performClick();
		main.findViewById(R.id.lin_rel_act).performClick();
		ReleaseActivity release = next(main, ReleaseActivity.class);
		// Sending with nothing filled in must stop at the title check first.
		release.findViewById(R.id.text_send).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) release.findViewById(R.id.edit_title)).setText("周末羽毛球赛");
		// Month 0 is January, so the start is 2020-01-01 08:00, which the stored row later shows.
		pick((TextView) release.findViewById(R.id.edit_bgtime), 2020, 0, 1, 8);
		pick((TextView) release.findViewById(R.id.edit_edtime), 2036, 11, 31, 18);
		assertEquals("2036-12-31 18:00", ((TextView) release.findViewById(R.id.edit_edtime)).getText().toString());
		((EditText) release.findViewById(R.id.edit_content)).setText("欢迎报名");
		// Opening the emoji panel and tapping its first cell appends the [ee_1] token to the
		// content, as the stored content below shows.
		release.findViewById(R.id.image_bq).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf((GridView) release.findViewById(R.id.gridview)).performItemClick(0);
		release.findViewById(R.id.text_send).performClick();
		// Publishing is asynchronous, and the screen finishing marks that the backend answered.
		TestBackend.idleUntil(release::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		JSONObject published = backend.db.first("activities", "title", "周末羽毛球赛");
		assertEquals("2020-01-01 08:00", published.optString("sTime"));
		assertEquals("欢迎报名[ee_1]", published.optString("content"));

		// 最新活动排在最前，搜索也能找到
		main.findViewById(R.id.lin_new_act).performClick();
		LatestHottestActivity latest = next(main, LatestHottestActivity.class);
		final ListView list = (ListView) latest.findViewById(R.id.listview_latestactivity);
		// The list loads asynchronously, and six rows are expected with the new activity in row 0.
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		assertEquals("周末羽毛球赛", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.event_text_title)).getText().toString());
		latest.findViewById(R.id.lin_cable_activity).performClick();
		SeekActivity seek = next(latest, SeekActivity.class);
		((EditText) seek.findViewById(R.id.tex_seek)).setText("羽毛球");
		seek.findViewById(R.id.lin_seek).performClick();
		final GridView grid = (GridView) seek.findViewById(R.id.gridView_fragment_seek);
		// Searching for one word of the title must find exactly the one new activity.
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 1);

		// 另一个用户报名
		TestBackend.login("3");
		shadowOf(grid).performItemClick(0);
		ThemeActivity theme = next(seek, ThemeActivity.class);
		final TextView signup = (TextView) theme.findViewById(R.id.txt_nowsignup);
		// Waits for the sign-up state to load and read as open before the sign-up button is
		// tapped.
		TestBackend.idleUntil(() -> signup.getText().toString().equals("立即报名"));
		theme.findViewById(R.id.lin_nowsignup).performClick();
		NowSignUpActivity form = next(theme, NowSignUpActivity.class);
		((EditText) form.findViewById(R.id.et_name)).setText("王芳");
		((EditText) form.findViewById(R.id.et_phone)).setText("13800000003");
		form.findViewById(R.id.btn_confirmsignup).performClick();
		TestBackend.idleUntil(form::isFinishing);

		// 发布者在我的活动里看到报名
		TestBackend.login("5");
		// The publisher's list screen is a fresh instance, and the short timed idle lets its
		// delayed start-up work run before the tab is tapped.
		MyParticipateActivity mine = Robolectric.setupActivity(MyParticipateActivity.class);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		mine.findViewById(R.id.tv_participate).performClick();
		final ListView own = (ListView) mine.findViewById(R.id.listview_participate);
		// With the participate tab selected three rows are expected, with the new activity in row
		// 0 showing one sign-up.
		TestBackend.idleUntil(() -> own.getAdapter() != null && own.getAdapter().getCount() == 3);
		TextView apply = (TextView) own.getAdapter().getView(0, null, own).findViewById(R.id.text_my_apply);
		assertEquals("报名 1 人", apply.getText().toString());
		// Tapping the count opens the sign-up management screen, which must list the one signer
		// with the phone entered above.
		apply.performClick();
		IssueApplyManageActivity signups = next(mine, IssueApplyManageActivity.class);
		final ListView people = (ListView) signups.findViewById(R.id.list_issue);
		TestBackend.idleUntil(() -> people.getAdapter() != null && people.getAdapter().getCount() == 1);
		TextView phone = (TextView) people.getAdapter().getView(0, null, people).findViewById(R.id.txt_info_phone);
		assertEquals("13800000003", phone.getText().toString());
	}
}
