/*
 * Checks the about screen in Robolectric with no backend replacement started. Its title bar shows
 * 关于有样, and a tap on the shared back control finishes the activity, which isFinishing reports
 * without driving the lifecycle further.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.allanix.yyst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutYystActivityTest {

	@Test
	public void showsAboutPageAndClosesOnBack() {
		AboutYystActivity activity = Robolectric.setupActivity(AboutYystActivity.class);
		assertEquals("关于有样", ((TextView) activity.findViewById(R.id.text_title_info)).getText().toString());
		activity.findViewById(R.id.lin_back_common).performClick();
		assertTrue(activity.isFinishing());
	}
}
