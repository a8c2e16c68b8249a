/*
 * Covers the club detail screen for club 301 as user 3. On the main tab it checks the intro text
 * and the two-row leadership list, then adds and removes a friend, verifying the backend table and
 * the local friend store each time. It then checks the links to the other club screens. The
 * remaining tests open the library, time machine and hero list screens directly. The open helper
 * builds a screen with associations_id 301, puts it in a one-slot array so the caller can read its
 * started intents, and returns its list once the adapter exists; row and state read string fields
 * from the map items.
 */
package com.allanix.yyst.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.AssociationsCJGActivity;
import com.allanix.yyst.activity.AssociationsDetailsActivity;
import com.allanix.yyst.activity.AssociationsHeroListActivity;
import com.allanix.yyst.activity.AssociationsIntroActivity;
import com.allanix.yyst.activity.AssociationsMenberActivity;
import com.allanix.yyst.activity.AssociationsSaidDetailsActivity;
import com.allanix.yyst.activity.AssociationsTimeMachine;
import com.allanix.yyst.activity.MainFragmentActivity;
import com.allanix.yyst.activity.ThemeActivity;
import com.allanix.yyst.db.LocalFriendDao;
import com.allanix.yyst.utils.FriendVo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 社团主页标签：简介、社团架构（加好友/取消好友）、成员、藏经阁、时光机、英雄榜
@RunWith(RobolectricTestRunner.class)
public class AssociationsMainFragmentTest {

	static String state(ListView list, int i) {
		// The label flips between 加好友 and 取消好友 as the friendship is added and removed, which is
		// how the test tracks state.
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get("friendstate").toString();
	}

	@Test
	public void homeTabShowsTheIntroAndBefriendsAndUnfriendsALeader() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		Robolectric.setupActivity(MainFragmentActivity.class);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssociationsDetailsActivity.class).putExtra("associations_id", "301");
		// setup() runs create, start and resume with the intent carrying club id 301.
		AssociationsDetailsActivity detail = Robolectric.buildActivity(AssociationsDetailsActivity.class, intent).setup().get();
		detail.findViewById(R.id.lin_associationsmain).performClick();
		// Drains the main looper so the tab switch started by the click finishes before the leader
		// list is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		ListView leaders = (ListView) detail.findViewById(R.id.listview_associationsstructure);
		// The intro text is asserted only after the leaders arrive, so both come from a completed
		// load.
		TestBackend.idleUntil(() -> leaders.getAdapter() != null && leaders.getAdapter().getCount() == 2);
		assertEquals("以赛促学，培养建模与编程能力", ((TextView) detail.findViewById(R.id.txt_associations_intro)).getText().toString());
		assertEquals("加好友", state(leaders, 1));

		shadowOf(leaders).populateItems();
		// Row 1 is the leader with uid 2. Its button must create a backend friends row and also a
		// local FriendVo entry.
		leaders.getChildAt(1).findViewById(R.id.lin_addfriend).performClick();
		TestBackend.idleUntil(() -> "添加好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.db.find("friends", "uid", "3", "fuid", "2").size());
		// The local store's first entry must carry uid 2 and nickname 阿华, joined by a space for a
		// single assertion.
		List<FriendVo> local = new LocalFriendDao().queryAll();
		assertEquals("2 阿华", local.get(0).getFuid() + " " + local.get(0).getNickname());
		// The list is reloaded after the change, so the label is polled until it reads 取消好友 with
		// both rows still present.
		TestBackend.idleUntil(() -> leaders.getAdapter().getCount() == 2 && state(leaders, 1).equals("取消好友"));

		shadowOf(leaders).populateItems();
		// The same button now removes the friendship, and the backend and the local store must
		// both end up empty for uid 3.
		leaders.getChildAt(1).findViewById(R.id.lin_addfriend).performClick();
		TestBackend.idleUntil(() -> "取消好友成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.db.find("friends", "uid", "3").isEmpty());
		assertTrue(new LocalFriendDao().queryAll().isEmpty());

		// links and screens are parallel arrays: clicking link i must start screen i with
		// associations_id 301.
		int[] links = { R.id.lin_associationsintro, R.id.lin_cjg, R.id.lin_timemachine, R.id.lin_herolist };
		Class<?>[] screens = { AssociationsIntroActivity.class, AssociationsCJGActivity.class, AssociationsTimeMachine.class, AssociationsHeroListActivity.class };
		for (int i = 0; i < links.length; i++) {
			detail.findViewById(links[i]).performClick();
			Intent next = shadowOf(detail).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("301", next.getStringExtra("associations_id"));
		}
		detail.findViewById(R.id.lin_associationsmember).performClick();
		Intent members = shadowOf(detail).getNextStartedActivity();
		assertEquals(AssociationsMenberActivity.class.getName(), members.getComponent().getClassName());
		// The members screen receives the id under the key assoiations_id, spelled as the code
		// uses it, so it is checked outside the loop.
		assertEquals("301", members.getStringExtra("assoiations_id"));
	}

	/**
	 * The list is the return value, so the activity comes back through the one-element array.
	 * Every screen opened this way is expected to use the view id listview.
	 */
	static <T extends Activity> ListView open(Class<T> screen, T[] started) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("associations_id", "301");
		started[0] = Robolectric.buildActivity(screen, intent).setup().get();
		ListView list = (ListView) started[0].findViewById(R.id.listview);
		TestBackend.idleUntil(() -> list.getAdapter() != null);
		return list;
	}

	static String row(ListView list, int i, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(i)).get(key).toString();
	}

	@Test
	public void libraryListsTheClubsSaysMostLikedFirst() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		// Two likes on post 402, from uids 5 and 3, make it the most liked. It must therefore be
		// row 0 with 赞2.
		backend.db.insert("shuoshuo_likes", new JSONObject().put("pid", "402").put("uid", "5"));
		backend.db.insert("shuoshuo_likes", new JSONObject().put("pid", "402").put("uid", "3"));
		AssociationsCJGActivity[] cjg = new AssociationsCJGActivity[1];
		ListView list = open(AssociationsCJGActivity.class, cjg);
		assertEquals(2, list.getAdapter().getCount());
		// The count column joins author, likes and comments with two spaces. Row 0 reads 阿华, 2
		// likes and 0 comments.
		assertEquals("上周培训的照片|阿华  赞2  评论0", row(list, 0, "content") + "|" + row(list, 0, "count"));
		// Row 1 is the less liked post, so the says details screen must open with id 401.
		list.performItemClick(null, 1, 1);
		Intent said = shadowOf(cjg[0]).getNextStartedActivity();
		assertEquals(AssociationsSaidDetailsActivity.class.getName(), said.getComponent().getClassName());
		assertEquals("401", said.getStringExtra("id"));
	}

	@Test
	public void timeMachineListsTheClubsActivitiesFromTheEarliest() throws Exception {
		TestBackend.start();
		AssociationsTimeMachine[] machine = new AssociationsTimeMachine[1];
		ListView list = open(AssociationsTimeMachine.class, machine);
		// Earliest first: the lecture precedes the campus contest.
		assertEquals("数学建模讲座 数学建模校赛", row(list, 0, "title") + " " + row(list, 1, "title"));
		assertEquals("2015-10-15 14:00  教学楼A101", row(list, 0, "time"));
		list.performItemClick(null, 0, 0);
		Intent theme = shadowOf(machine[0]).getNextStartedActivity();
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		// Row 0 must pass activity id 604 and state 2, concatenated here as "604 2".
		assertEquals("604 2", theme.getStringExtra("activityid") + " " + theme.getStringExtra("state"));
	}

	@Test
	public void heroListRanksMembersByTheirSays() throws Exception {
		BackendServer backend = TestBackend.start();
		// Eleven more says by uid 2 in club 301 give 阿华 12 in total, ranking above 小明 with 1.
		for (int i = 0; i < 11; i++) {
			backend.db.insert("shuoshuo", new JSONObject().put("cid", "301").put("uid", "2").put("content", "训练" + i));
		}
		AssociationsHeroListActivity[] heroes = new AssociationsHeroListActivity[1];
		ListView list = open(AssociationsHeroListActivity.class, heroes);
		assertEquals(2, list.getAdapter().getCount());
		// The rank column has the form "No.N" plus two spaces and the name. The count column has
		// the form "N条说说".
		assertEquals("No.1  阿华 12条说说", row(list, 0, "rank") + " " + row(list, 0, "count"));
		assertEquals("No.2  小明 1条说说", row(list, 1, "rank") + " " + row(list, 1, "count"));
	}
}
