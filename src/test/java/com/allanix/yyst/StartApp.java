package com.allanix.yyst;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allanix.yyst.activity.GuideActivity;
import com.allanix.yyst.activity.InitActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (`mvn -B -Pstart test`, not part of the normal test run): starts the backend
 * replacement, launches InitActivity in Robolectric, lets the app go on as on a phone to its main screen and prints
 * what each screen shows (its visible texts): the splash, the first-run guide, each page of the home tab and the
 * other bottom tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestBackend.start();
		Activity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
		show(activity, "");
		// 启动页3秒后进入下一页，第一次启动是引导页，它的最后一页进入主界面
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		activity = next(activity);
		if (activity instanceof GuideActivity) {
			ViewPager pager = (ViewPager) activity.findViewById(R.id.myviewpager);
			for (int i = 0; i < pager.getAdapter().getCount(); i++) {
				pager.setCurrentItem(i, false);
				show(activity, "page " + (i + 1));
			}
			activity.findViewById(R.id.btn_goyyst).performClick();
			activity = next(activity);
		}
		show(activity, "");
		for (int tab : new int[] { R.id.tv_gettogether, R.id.tv_associations, R.id.tv_activity, R.id.tv_circle }) {
			click(activity, tab);
		}
		for (int tab : new int[] { R.id.lin_side, R.id.lin_found, R.id.lin_mine }) {
			click(activity, tab);
		}
	}

	private static void click(Activity activity, int id) {
		View tab = activity.findViewById(id);
		tab.performClick();
		show(activity, texts(tab).toString().replaceAll("[\\[\\]]", ""));
	}

	/** Starts the screen that the given one started last, as the system would. */
	private static Activity next(Activity activity) throws Exception {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Lets the screen's network answers arrive, then prints the texts that it shows on screen. */
	private static void show(Activity activity, String part) {
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		System.out.println("== " + activity.getClass().getSimpleName() + (part.isEmpty() ? "" : " (" + part + ")")
				+ ": " + String.join(" | ", texts(activity.getWindow().getDecorView())));
	}

	/** The texts that the view and its children show on screen. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().replace('\n', ' '));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
