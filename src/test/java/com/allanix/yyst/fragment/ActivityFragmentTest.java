/*
 * Robolectric tests of the activity tab of the main screen, run with no user logged in against a
 * local backend whose list holds five activities. The setup opens the tab by clicking its label.
 * The tests then filter the list by type and area, open the hottest list and search by title,
 * checking which screen each click starts and with which extras. The area filters need a login, so
 * they show a toast and start the login screen. One test logs in from the hottest list and checks
 * that the list is not doubled on return.
 */
package com.allanix.yyst.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.GridView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.LatestHottestActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.SeekActivity;
import com.allanix.yyst.activity.ThemeActivity;
import com.allanix.yyst.utils.CallWebServicePost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 活动页：列表与筛选、最新/最热、搜索
@RunWith(RobolectricTestRunner.class)
public class ActivityFragmentTest {
	private BackendServer backend;
	private MainFragmentActivity main;

	@Before
	public void openActivityPage() {
		backend = TestBackend.start();
		// The tests here run without a logged-in user; the area filters below expect the login
		// prompt.
		TestBackend.login("");
		main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.tv_activity).performClick();
	}

	private static String title(ListAdapter adapter, int position) {
		// getView with a null parent builds a row only to read its title text.
		return ((TextView) adapter.getView(position, null, null).findViewById(R.id.event_text_title)).getText().toString();
	}

	@Test
	public void listsFiltersAndOpensAnActivity() {
		final ListView list = (ListView) main.findViewById(R.id.myListView_theme);
		// The adapter is set before all five items have arrived, so the wait checks both.
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// The filter bar is waited for before its type label is clicked.
		TestBackend.idleUntil(() -> main.findViewById(R.id.rel_activity).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.txt_allevent).performClick();
		// Item 11 of the type dialog is expected to set the label to 运动 and leave a single
		// activity.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(11);
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 1);
		assertEquals("运动", ((TextView) main.findViewById(R.id.txt_allevent)).getText().toString());
		assertEquals("春季越野跑", title(list.getAdapter(), 0));

		// Clicking the row starts the detail screen with the activity's id, state and title as
		// string extras.
		shadowOf(list).performItemClick(0);
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("603", detail.getStringExtra("activityid"));
		assertEquals("3", detail.getStringExtra("state"));
		assertEquals("春季越野跑", detail.getStringExtra("title"));

		// 本校/本地要先登录
		main.findViewById(R.id.txt_allarea).performClick();
		// Item 1 of the area dialog needs a login, so instead of filtering it shows a toast and
		// starts the login screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void hottestPutsTheMostSignedUpFirst() throws Exception {
		// Two signups for activity 603 make it the most signed-up, so it must come first in the
		// hottest list.
		backend.db.insert("signups", new JSONObject().put("aid", "603").put("uid", "5").put("name", "张明").put("phone", "1"));
		backend.db.insert("signups", new JSONObject().put("aid", "603").put("uid", "2").put("name", "李华").put("phone", "2"));
		main.findViewById(R.id.lin_hot_act).performClick();
		Intent hot = shadowOf(main).getNextStartedActivity();
		LatestHottestActivity activity = Robolectric.buildActivity(LatestHottestActivity.class, hot).setup().get();
		final ListView list = (ListView) activity.findViewById(R.id.listview_latestactivity);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		assertEquals("春季越野跑", title(list.getAdapter(), 0));
	}

	@Test
	public void aLoginFromTheHottestListsEachActivityOnce() {
		main.findViewById(R.id.lin_hot_act).performClick();
		// The controller is kept so the hottest screen can be paused during the login and resumed
		// after it.
		ActivityController<LatestHottestActivity> hottest = Robolectric.buildActivity(LatestHottestActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		final ListView list = (ListView) hottest.get().findViewById(R.id.listview_latestactivity);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// 本校 asks for the login first
		hottest.get().findViewById(R.id.txt_choosearea).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent started = shadowOf(hottest.get()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
		// Pausing before the login and resuming after it follows the order of leaving the screen
		// and coming back to it.
		hottest.pause();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText("13800000003");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.idleUntil(login::isFinishing);
		hottest.resume();
		// Waits until no CallWebServicePost thread is still alive, so any reload the resume
		// started has finished, then idles the main looper so its posted results reach the list.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		// Still five after the reload that follows the login, so the entries were replaced rather
		// than appended.
		assertEquals(5, list.getAdapter().getCount());
	}

	@Test
	public void searchesActivitiesByTitle() {
		main.findViewById(R.id.lin_search_act).performClick();
		SeekActivity seek = Robolectric.buildActivity(SeekActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((EditText) seek.findViewById(R.id.tex_seek)).setText("建模");
		seek.findViewById(R.id.lin_seek).performClick();
		final GridView grid = (GridView) seek.findViewById(R.id.gridView_fragment_seek);
		// The title search for 建模 is expected to return two activities.
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 2);
		TextView first = (TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.txt_itemtitle);
		assertEquals("数学建模校赛", first.getText().toString());
		// Position 1 starts the detail screen for the second match, with its id and title as
		// extras.
		shadowOf(grid).performItemClick(1);
		Intent detail = shadowOf(seek).getNextStartedActivity();
		assertEquals("604", detail.getStringExtra("activityid"));
		assertEquals("数学建模讲座", detail.getStringExtra("title"));

		((EditText) seek.findViewById(R.id.tex_seek)).setText("没有这个活动");
		seek.findViewById(R.id.lin_seek).performClick();
		TestBackend.idleUntil(() -> grid.getAdapter().getCount() == 0);
		// A search with no match empties the grid and shows a toast.
		assertEquals("哇哦~貌似什么也没有哦~", ShadowToast.getTextOfLatestToast());
	}
}
