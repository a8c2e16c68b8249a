/*
 * Walks the post-registration guide for a new user. Ticking the first two interests and submitting
 * saves them as a JSON array and opens club recommendations. Only the clubs matching those
 * interests are listed, and ticking one and submitting stores a single follow and closes both
 * screens.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.UserInfoUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

// 注册后的引导：勾选兴趣爱好提交，只推荐这些兴趣的社团，勾选提交（关注），两个界面都关闭
@RunWith(RobolectricTestRunner.class)
public class ChooseInterestResActivityTest {

	@Test
	public void savesInterestsThenFollowsTheTickedClub() throws Exception {
		BackendServer backend = TestBackend.start();
		JSONObject user = backend.db.insert("users", new JSONObject().put("mobile", "13900000003"));
		// Sets the uid directly instead of logging in, so the new user, who has no interests yet,
		// is the one the screens act on.
		UserInfoUtil.uid = user.optString("id");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseInterestResActivity.class).putExtra("type", "1");
		ChooseInterestResActivity interests = Robolectric.buildActivity(ChooseInterestResActivity.class, intent).setup().get();
		ListView interestList = (ListView) interests.findViewById(R.id.listview_chooseinterest);
		TestBackend.idleUntil(() -> interestList.getAdapter() != null);
		shadowOf(interestList).populateItems();
		interestList.getChildAt(0).findViewById(R.id.checkbox).performClick();
		interestList.getChildAt(1).findViewById(R.id.checkbox).performClick();
		interests.findViewById(R.id.btn_submitinterest).performClick();
		// Submitting starts the recommendation screen only after the backend save returns. Waiting
		// for that start means the interest field is already written.
		TestBackend.idleUntil(() -> shadowOf(interests).peekNextStartedActivity() != null);
		// The two ticked rows are saved as a JSON array in list order.
		assertEquals("[\"音乐\",\"运动\"]", user.get("interest").toString());

		Intent next = shadowOf(interests).getNextStartedActivity();
		RecommendAssociationsActivity clubs = Robolectric.buildActivity(RecommendAssociationsActivity.class, next).setup().get();
		ListView clubList = (ListView) clubs.findViewById(R.id.listview_recommendmass);
		TestBackend.idleUntil(() -> clubList.getAdapter() != null);
		shadowOf(clubList).populateItems();
		// 只推荐音乐、运动的社团：篮球社、学生会
		assertEquals(2, clubList.getAdapter().getCount());
		// The item key is spelled accsociations_id exactly as the adapter's maps use it.
		assertEquals("303", ((HashMap<?, ?>) clubList.getAdapter().getItem(0)).get("accsociations_id"));
		assertEquals("305", ((HashMap<?, ?>) clubList.getAdapter().getItem(1)).get("accsociations_id"));
		// Ticks the second recommended club, 305. Its id is read back later to check the stored
		// follow.
		clubList.getChildAt(1).findViewById(R.id.check_serecom).performClick();
		clubs.findViewById(R.id.btn_submitrecommendmass).performClick();
		TestBackend.idleUntil(clubs::isFinishing);
		// Finishing the recommendation screen also finishes the interest screen that opened it.
		assertTrue(interests.isFinishing());
		String cid = ((HashMap<?, ?>) clubList.getAdapter().getItem(1)).get("accsociations_id").toString();
		List<JSONObject> follows = backend.db.find("club_follows", "uid", user.optString("id"));
		// Exactly one follow row exists for the user, so the unticked club was not followed.
		assertEquals(1, follows.size());
		assertEquals(cid, follows.get(0).optString("cid"));
	}
}
