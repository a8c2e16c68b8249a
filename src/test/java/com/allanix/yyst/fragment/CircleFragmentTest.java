/*
 * Exercises the circle tab of the main screen. It covers the user's own and the hot circles,
 * joining, opening all circles and the ranking, a pull-up that finds nothing more, and a reload
 * after logging in on another screen. It also covers creating a circle and the login gate for
 * logged-out users. circlePage starts the backend, logs in, and builds the main activity through a
 * controller kept in a field so tests can pause and resume it. It then switches to the circle tab
 * and returns the hot list from Screens.shown.
 */
package com.allanix.yyst.fragment;

import static com.allanix.yyst.Screens.next;
import static com.allanix.yyst.Screens.shown;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.CircleListCommonActivity;
import com.allanix.yyst.activity.CreateCircleActivity;
import com.allanix.yyst.activity.LoginActivity;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.ThemeGroupActivity;
import com.allanix.yyst.utils.CallWebServicePost;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

// 首页 ▸ 圈子：我的圈子、热门圈子，加入，全部圈子和排行，创建圈子
@RunWith(RobolectricTestRunner.class)
public class CircleFragmentTest {
	/**
	 * Kept so tests can pause and resume the main screen, which makes it fetch its lists again.
	 */
	private ActivityController<MainFragmentActivity> controller;
	private MainFragmentActivity main;

	/** The main screen of a user ("" = logged out) on its circle page, once the hot circles have come. */
	private ListView circlePage(String uid) {
		TestBackend.start();
		TestBackend.login(uid);
		controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.tv_circle).performClick();
		return shown(main, R.id.listveiw_allcircle);
	}

	static String title(ListView list, int position) {
		// Draws the row with a fresh getView call instead of reading laid-out children, so any
		// position can be checked without a layout pass.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.circle_name)).getText().toString();
	}

	@Test
	public void showsMyAndHotCirclesAndOpensACircle() {
		ListView hot = circlePage("5");
		ListView mine = shown(main, R.id.listveiw_mycircle);
		// User 5 starts with two circles, a number the join and create tests grow to 3.
		assertEquals(2, mine.getAdapter().getCount());
		// 热门按成员数排
		assertEquals("摄影爱好者", title(hot, 0));
		assertEquals(3, hot.getAdapter().getCount());
		hot.performItemClick(null, 0, 0);
		// Hot row 0 is the most popular circle, and it must open ThemeGroupActivity with circleId
		// 201.
		assertEquals("201", next(main, ThemeGroupActivity.class).getStringExtra("circleId"));
	}

	@Test
	public void joinsACircleFromTheHotList() throws Exception {
		ListView hot = circlePage("5");
		// The test does not fix the order of positions 1 and 2, so it joins whichever of them is
		// 吉他弹唱.
		int row = title(hot, 1).equals("吉他弹唱") ? 1 : 2;
		hot.getAdapter().getView(row, null, hot).findViewById(R.id.btn_into).performClick();
		final ListView mine = (ListView) main.findViewById(R.id.listveiw_mycircle);
		// Joining must add the circle to the user's list, growing it from 2 to 3, with a 加入成功
		// toast.
		TestBackend.idleUntil(() -> mine.getAdapter().getCount() == 3);
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensAllCirclesAndTheRanking() {
		circlePage("5");
		main.findViewById(R.id.circle_all).performClick();
		// next returns the intent that was started, and building the activity from it shows the
		// real screen with its extras.
		CircleListCommonActivity all = Robolectric.buildActivity(CircleListCommonActivity.class,
				next(main, CircleListCommonActivity.class)).setup().get();
		assertEquals("全部圈子", text(all, R.id.text_title_info));
		// 全部圈子最新的在前
		assertEquals("考研互助", title(shown(all, R.id.listview_circle), 0));
		// The ranking reuses CircleListCommonActivity with another title and must start with the
		// same circle that tops the hot list.
		main.findViewById(R.id.lin_licircle).performClick();
		CircleListCommonActivity ranking = Robolectric.buildActivity(CircleListCommonActivity.class,
				next(main, CircleListCommonActivity.class)).setup().get();
		assertEquals("圈子排行", text(ranking, R.id.text_title_info));
		assertEquals("摄影爱好者", title(shown(ranking, R.id.listview_circle), 0));
	}

	@Test
	public void allCirclesShowFromTheFirstPageAfterALoginElsewhere() {
		circlePage("");
		main.findViewById(R.id.circle_all).performClick();
		ActivityController<CircleListCommonActivity> all = Robolectric.buildActivity(CircleListCommonActivity.class,
				next(main, CircleListCommonActivity.class)).setup();
		ListView list = shown(all.get(), R.id.listview_circle);
		assertEquals(3, list.getAdapter().getCount());
		// pulling up finds no further page
		all.get().onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestBackend.idleUntil(() -> "哇哦~貌似什么也没有哦~".equals(ShadowToast.getTextOfLatestToast()));
		// The list screen is paused while the login screen runs, so resuming it afterwards
		// triggers its return-to-foreground handling.
		all.pause();
		LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		((EditText) login.findViewById(R.id.edt_username)).setText("13800000003");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		TestBackend.idleUntil(login::isFinishing);
		all.resume();
		// CallWebServicePost instances are threads. Waiting until none are alive and then draining
		// the main looper ensures every reply has been applied before counting.
		TestBackend.idleUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof CallWebServicePost));
		shadowOf(Looper.getMainLooper()).idle();
		// After the reload the list must hold exactly the first page of 3 circles.
		assertEquals(3, list.getAdapter().getCount());
	}

	@Test
	public void createsACircleThatTheListsThenShow() {
		circlePage("5");
		main.findViewById(R.id.lin_create_group).performClick();
		CreateCircleActivity create = Robolectric.buildActivity(CreateCircleActivity.class,
				next(main, CreateCircleActivity.class)).setup().get();
		((EditText) create.findViewById(R.id.edit_cirtitle)).setText("夜跑团");
		((EditText) create.findViewById(R.id.edit_content)).setText("每晚操场见");
		// Commit must finish the create screen and show 创建成功.
		create.findViewById(R.id.btn_commit).performClick();
		TestBackend.idleUntil(create::isFinishing);
		assertEquals("创建成功", ShadowToast.getTextOfLatestToast());
		// Pausing and resuming the main screen makes it fetch the circle lists again. The new
		// circle must then lead the user's list, now 3 long.
		controller.pause().resume();
		final ListView mine = (ListView) main.findViewById(R.id.listveiw_mycircle);
		TestBackend.idleUntil(() -> mine.getAdapter().getCount() == 3);
		assertEquals("夜跑团", title(mine, 0));
	}

	@Test
	public void createAndJoinAskForLoginFirst() {
		ListView hot = circlePage("");
		main.findViewById(R.id.lin_create_group).performClick();
		// For a logged-out user, creating must start the login screen.
		next(main, LoginActivity.class);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.btn_into).performClick();
		next(main, LoginActivity.class);
		// Joining from a hot row also sends a logged-out user to login, with the 请先登录 toast.
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
	}
}
