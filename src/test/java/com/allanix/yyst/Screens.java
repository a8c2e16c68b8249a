package com.allanix.yyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.activity.MainFragmentActivity;

import org.robolectric.Robolectric;

/** Following the app from screen to screen in tests. */
public class Screens {

	/** The intent of the screen that the activity started last; it must be of the class. */
	public static Intent next(Activity activity, Class<?> cls) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNotNull(intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The list of the screen once it shows rows (the network answers arrive on the main looper). */
	public static ListView shown(Activity activity, int id) {
		TestBackend.idleUntil(() -> {
			ListView list = (ListView) activity.getWindow().getDecorView().findViewById(id);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount();
		});
		return (ListView) activity.getWindow().getDecorView().findViewById(id);
	}

	/** Taps row i of the mine tab's menu on a new main screen and starts the screen that it opens. */
	public static <T extends Activity> T fromMine(int row, Class<T> cls) {
		MainFragmentActivity main = Robolectric.setupActivity(MainFragmentActivity.class);
		main.findViewById(R.id.lin_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((ListView) main.findViewById(R.id.listview_mine_menu)).performItemClick(null, row, row);
		return Robolectric.buildActivity(cls, next(main, cls)).setup().get();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
	}
}
