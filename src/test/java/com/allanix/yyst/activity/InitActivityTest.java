/*
 * Checks the splash screen. It stores the app key fetched from the backend and the app version in
 * Global, then waits 3 seconds and opens the main screen, but only when the introduction
 * preference says this is not the first run. On a first run it opens the guide instead, whose
 * fourth and last page has the button that enters the app.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.Global;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;

// 启动页：取应用信息（签名的key、版本），第一次启动进引导页，之后3秒后进主界面
@RunWith(RobolectricTestRunner.class)
public class InitActivityTest {

	@Test
	public void splashTakesTheAppInfoAndOpensTheMainScreenAfterThreeSeconds() {
		BackendServer backend = TestBackend.start();
		// Setting FIRST to false in INTRODUCTION_Infos marks the intro as already seen, so the
		// splash takes the main-screen path.
		RuntimeEnvironment.getApplication().getSharedPreferences("INTRODUCTION_Infos", Context.MODE_PRIVATE).edit().putBoolean("FIRST", false).commit();
		InitActivity init = Robolectric.setupActivity(InitActivity.class);
		// The backend's key is fetched in the background, so this waits until Global.YYAPI_KEY
		// holds the same value.
		TestBackend.idleUntil(() -> backend.db.key().equals(Global.YYAPI_KEY));
		assertEquals("1.0", Global.APP_VERSION);
		// Nothing starts before the delay has passed.
		assertNull(shadowOf(init).getNextStartedActivity());
		// Advancing the main looper by 3 seconds runs the delayed start of the main screen.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		assertTrue(init.isFinishing());
	}

	@Test
	public void firstRunShowsTheGuideWhoseLastPageEntersTheApp() {
		TestBackend.start();
		InitActivity init = Robolectric.setupActivity(InitActivity.class);
		assertEquals(GuideActivity.class.getName(), shadowOf(init).getNextStartedActivity().getComponent().getClassName());
		// A first run also writes 2 under key one in the heavy preferences.
		assertEquals(2, init.getSharedPreferences("heavy", Context.MODE_PRIVATE).getInt("one", 0));

		GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.myviewpager);
		assertEquals(4, pager.getAdapter().getCount());
		// The pager has 4 pages, indexed 0 to 3, so page 3 is the last one, which carries the
		// enter button.
		pager.setCurrentItem(3);
		guide.findViewById(R.id.btn_goyyst).performClick();
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
