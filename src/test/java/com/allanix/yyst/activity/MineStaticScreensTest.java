/*
 * Opens two screens from the mine menu while logged in and checks that each shows its title and
 * closes from the common back button.
 */
package com.allanix.yyst.activity;

import static com.allanix.yyst.Screens.fromMine;
import static com.allanix.yyst.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 我的 ▸ 社团管理、推荐给好友：显示标题，返回关闭
@RunWith(RobolectricTestRunner.class)
public class MineStaticScreensTest {

	/**
	 * Both screens use the shared title bar and back button, so one helper checks either.
	 */
	private static void showsAndCloses(Activity screen, String title) {
		assertEquals(title, text(screen, R.id.text_title_info));
		screen.findViewById(R.id.lin_back_common).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void clubManagementAndRecommendShowTheirTitles() {
		TestBackend.start();
		TestBackend.login("5");
		showsAndCloses(fromMine(6, AssManaActivity.class), "社团管理");
		showsAndCloses(fromMine(7, RecommendToFriendsActivity.class), "推荐给好友");
	}
}
