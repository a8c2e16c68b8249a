package com.allanix.yyst;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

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
		final ListView list = (ListView) activity.getWindow().getDecorView().findViewById(id);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		return list;
	}

	public static String text(Activity activity, int id) {
		return ((TextView) activity.getWindow().getDecorView().findViewById(id)).getText().toString();
	}
}
