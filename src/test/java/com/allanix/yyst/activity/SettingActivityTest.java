/*
 * Tests the settings screen without a backend. The feedback and about rows each start their own
 * screen, and the new-message row opens a two-row switch list for sound and vibration. Turning the
 * sound switch off is checked in two preference files, and the logout confirmation must be
 * cancellable.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.allanix.yyst.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

// 设置：意见反馈、关于、新消息提醒（声音、振动），退出登录可取消
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	/**
	 * Clicks the row and returns the class name of the activity it started. The intent is removed
	 * from the queue, so each call sees only the start its own click caused.
	 */
	private static String opened(SettingActivity settings, int row) {
		settings.findViewById(row).performClick();
		return shadowOf(settings).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void rowsOpenTheirScreensAndTheSoundAlertSwitchesOff() {
		SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
		assertEquals(FeedBackActivity.class.getName(), opened(settings, R.id.lin_feedback_set));
		assertEquals(AboutYystActivity.class.getName(), opened(settings, R.id.lin_aboutyy));
		settings.findViewById(R.id.lin_newmessage_set).performClick();
		Intent alert = shadowOf(settings).getNextStartedActivity();
		// The alert screen is built from the intent the settings screen started, so it receives
		// whatever extras that intent carries.
		NewMessageAlertActivity alerts = Robolectric.buildActivity(NewMessageAlertActivity.class, alert).setup().get();
		ListView list = (ListView) alerts.findViewById(R.id.listview_message);
		assertEquals("声音", ((TextView) list.getChildAt(0).findViewById(R.id.txt_message)).getText().toString());
		assertEquals("振动", ((TextView) list.getChildAt(1).findViewById(R.id.txt_message)).getText().toString());
		// Sound starts switched on. One click turns it off and writes 0 under key 5 in yyIscheck
		// and false for msg_sound in hxsdk_setting, while the vibration switch stays on.
		Switch sound = (Switch) list.getChildAt(0).findViewById(R.id.sw_message);
		assertTrue(sound.isChecked());
		sound.performClick();
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("0", app.getSharedPreferences("yyIscheck", Context.MODE_PRIVATE).getString("5", ""));
		assertFalse(app.getSharedPreferences("hxsdk_setting", Context.MODE_PRIVATE).getBoolean("msg_sound", true));
		assertTrue(((Switch) list.getChildAt(1).findViewById(R.id.sw_message)).isChecked());

		// 退出登录的确认框可以取消
		settings.findViewById(R.id.lin_dropout_set).performClick();
		// The latest dialog is the logout confirmation, and cancelling it must close it and leave
		// the settings screen running.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(settings.isFinishing());
	}
}
