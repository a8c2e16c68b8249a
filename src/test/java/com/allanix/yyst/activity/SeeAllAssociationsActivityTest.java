/*
 * Tests the all-clubs screen against the test backend as user 3: the club count label, the ad
 * link, narrowing by category through a popup, following a club from its row, and sharing. A
 * second test loads a further page and checks that a freshly opened screen starts again from the
 * first page. Both tests wait on asynchronous loads with TestBackend.idleUntil before they assert.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.sharesdk.framework.ShareSDK;

// 全部社团：社团数、广告、按类别筛选、在列表里关注/取消关注、分享
@RunWith(RobolectricTestRunner.class)
public class SeeAllAssociationsActivityTest {

	@Test
	public void filtersByCategoryFollowsAndShares() throws Exception {
		BackendServer backend = TestBackend.start();
		TestBackend.login("3");
		SeeAllAssociationsActivity all = Robolectric.setupActivity(SeeAllAssociationsActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listview_seeallmass);
		TextView num = (TextView) all.findViewById(R.id.txt_associations_num);
		// The count label and the adapter fill at different moments, so both are awaited; the
		// adapter holds one header row ahead of the six clubs.
		TestBackend.idleUntil(() -> list.getAdapter() != null && "(6)".equals(num.getText().toString()));
		assertEquals(7, list.getAdapter().getCount()); // 头部与6个社团
		TextView ad = (TextView) all.findViewById(R.id.title_associationsde);
		// The ad title arrives through its own request, and clicking it starts a screen whose url
		// extra is the ad page.
		TestBackend.idleUntil(() -> ad.getText().length() > 0);
		ad.performClick();
		assertEquals("http://m.events.example/adv/club.html", shadowOf(all).getNextStartedActivity().getStringExtra("url"));

		all.findViewById(R.id.lin_seeallfiltrate).performClick();
		// The filter opens as a popup window, and choosing position 3 in its list picks the sports
		// category, as the category label then shows.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) popup.getContentView().findViewById(R.id.lv_popup_list)).performItemClick(null, 3, 3);
		// After filtering, one club remains behind the header, so the adapter count is 2 and the
		// label reads (1).
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2 && "(1)".equals(num.getText().toString()));
		assertEquals("体育类", ((TextView) all.findViewById(R.id.text_stname)).getText().toString());
		assertEquals("篮球社", ((Map<?, ?>) list.getAdapter().getItem(1)).get("associations_name"));

		// Children exist only after the shadow populates the list; child 1 is the club row that
		// follows the header.
		shadowOf(list).populateItems();
		list.getChildAt(1).findViewById(R.id.lin_concern).performClick();
		TestBackend.idleUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
		// The follow must reach the backend as one row for user 3 and club 303, and the row's item
		// then carries follow set to 1.
		assertEquals(1, backend.db.find("club_follows", "uid", "3", "cid", "303").size());
		TestBackend.idleUntil(() -> list.getAdapter().getCount() == 2 && "1".equals(((Map<?, ?>) list.getAdapter().getItem(1)).get("follow")));

		// The menu button shares, and the parameters recorded for the SinaWeibo platform must link
		// the site's home address.
		all.findViewById(R.id.lin_associations_menu).performClick();
		assertEquals("http://m.studentclubs.example/", ShareSDK.getPlatform("SinaWeibo").getLastShareParams().get("titleUrl"));
	}

	@Test
	public void reopenedAfterLoadingMoreStartsAtTheFirstClubs() {
		TestBackend.start();
		TestBackend.login("3");
		SeeAllAssociationsActivity all = Robolectric.setupActivity(SeeAllAssociationsActivity.class);
		ListView list = (ListView) all.findViewById(R.id.listview_seeallmass);
		TestBackend.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 7);
		// Calls the footer refresh directly, with no view, to load the next page. The one-second
		// idle lets delayed work run, and the test waits for the toast beginning with 哇哦 before it
		// goes on.
		all.onFooterRefresh(null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestBackend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().startsWith("哇哦"));
		// The reopened screen is a new instance and must list the header and the first six clubs
		// again, not continue from the page loaded before.
		all.finish();
		SeeAllAssociationsActivity again = Robolectric.setupActivity(SeeAllAssociationsActivity.class);
		ListView list2 = (ListView) again.findViewById(R.id.listview_seeallmass);
		TestBackend.idleUntil(() -> list2.getAdapter() != null && list2.getAdapter().getCount() == 7);
	}
}
