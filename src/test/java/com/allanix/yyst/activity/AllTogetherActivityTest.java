/*
 * Tests the list of all togethers against a fresh backend replacement. The count label follows the
 * search filter, and tapping the only match opens it with its forum_id. A row reused for an entry
 * with an empty picture must no longer show the previous rounded image.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.json.JSONObject;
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
		// The backend data holds five togethers. Once the label reads 共5个扎推, the list answer has
		// been applied.
		TestBackend.idleUntil(() -> count.getText().toString().equals("共5个扎推"));
		((EditText) all.findViewById(R.id.filter_edit)).setText("失物");
		// Filtering runs on the text change itself, with no idling, and leaves one match.
		assertEquals("共1个扎推", count.getText().toString());
		ListView list = (ListView) all.findViewById(R.id.listview_all_together);
		list.performItemClick(null, 0, 0);
		assertEquals("3", shadowOf(all).getNextStartedActivity().getStringExtra("forum_id"));
	}

	@Test
	public void aRowReusedForATogetherWithoutPictureDropsTheOldPicture() throws Exception {
		// The inserted together has an empty img and becomes the sixth entry, position 5 below.
		TestBackend.start().db.insert("togethers", new JSONObject().put("title", "读书会").put("img", ""));
		Activity all = Robolectric.buildActivity(AllTogetherActivity.class).setup().get();
		ListView list = (ListView) all.findViewById(R.id.listview_all_together);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 6);
		View row = list.getAdapter().getView(0, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.img_together);
		TestBackend.idleUntil(() -> picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
		// Binding position 5 into row 0's view must clear the picture loaded for position 0.
		list.getAdapter().getView(5, row, list);
		assertFalse(picture.getDrawable() instanceof RoundedBitmapDisplayer.RoundedDrawable);
	}
}
