package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AllTogetherActivityTest {

	@Test
	public void searchFiltersByTitleAndOpensTheMatch() {
		TestBackend.start();
		Activity all = Robolectric.buildActivity(AllTogetherActivity.class).setup().get();
		TextView count = (TextView) all.findViewById(R.id.txt_together_num);
		TestBackend.idleUntil(() -> count.getText().toString().equals("共5个扎推"));
		((EditText) all.findViewById(R.id.filter_edit)).setText("失物");
		assertEquals("共1个扎推", count.getText().toString());
		ListView list = (ListView) all.findViewById(R.id.listview_all_together);
		list.performItemClick(null, 0, 0);
		assertEquals("3", shadowOf(all).getNextStartedActivity().getStringExtra("forum_id"));
	}
}
