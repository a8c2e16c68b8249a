/*
 * Opens plaza posts from the main screen as user 5 and tests their detail screen. open finds a
 * post id in the plaza list, taps it and builds the detail from the started intent. It leaves
 * main, plaza, opened and detail in fields for the helpers. Replies are read as newly built rows
 * of the reply list, newest at row 0. send waits for the success toast and then clears toasts, so
 * the next wait cannot match an old one. Results go back to the plaza with request code 10000, and
 * server effects are checked in the test backend's tables.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class PostOffcialDetailedActivityTest {
	/**
	 * Set by logIn and open, so open must run before any helper that reads detail or plaza.
	 */
	private BackendServer backend;
	private Activity main;
	private ListView plaza;
	private Intent opened;
	private Activity detail;

	@Before
	public void logIn() {
		backend = TestBackend.start();
		TestBackend.login("5");
	}

	/** Opens the plaza and taps the post with this id; the detail screen shows it with its replies. */
	@SuppressWarnings("unchecked")
	private void open(String id) {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		plaza = (ListView) main.findViewById(R.id.listview_plaza);
		// The plaza is ready once its single header view is in place and the adapter holds more
		// than that header.
		TestBackend.idleUntil(() -> plaza.getHeaderViewsCount() == 1 && plaza.getAdapter() != null && plaza.getAdapter().getCount() > 1);
		// Adapter positions include the header, so the scan starts at the first post row and stops
		// only at a row with the wanted id.
		int position = plaza.getHeaderViewsCount();
		while (!((HashMap<String, String>) plaza.getAdapter().getItem(position)).get("id").equals(id)) {
			position++;
		}
		plaza.performItemClick(null, position, 0);
		opened = shadowOf(main).getNextStartedActivity();
		detail = Robolectric.buildActivity(PostOffcialDetailedActivity.class, opened).setup().get();
		TestBackend.idleUntil(() -> text(detail, R.id.text_content).length() > 0);
	}

	private void repliesShown(int count) {
		TestBackend.idleUntil(() -> replies().getAdapter() != null && replies().getAdapter().getCount() == count);
	}

	private String text(Object from, int id) {
		// Accepts an activity or a view and finds the id in whichever was given; the found view
		// must be a TextView.
		View view = from instanceof Activity ? ((Activity) from).findViewById(id) : ((View) from).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	private ListView replies() {
		return (ListView) detail.findViewById(R.id.listview_review);
	}

	private View reply(int i) {
		return replies().getAdapter().getView(i, null, replies());
	}

	private void type(String content) {
		((EditText) detail.findViewById(R.id.edit_reviewper)).setText(content);
	}

	private void send() {
		detail.findViewById(R.id.btn_reviewlandlord).performClick();
		TestBackend.idleUntil(() -> "回复成功".equals(ShadowToast.getTextOfLatestToast()));
		// Clears the toast so the next send waits for its own success message.
		ShadowToast.reset();
	}

	/** Taps item i of the title bar's menu (收藏, 举报, 删除). */
	private void menu(int i) {
		detail.findViewById(R.id.lin_menu).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ListView) popup.findViewById(R.id.lv_popup_list)).performItemClick(null, i, 0);
	}

	@Test
	public void detailShowsThePostAndHandsItsCountsBackToThePlaza() {
		open("101");
		assertEquals("小明", text(detail, R.id.text_personname));
		assertEquals("2", text(detail, R.id.text_review));
		repliesShown(2);
		// Replies show newest first; post 101 has 2, so row 1 is floor 1.
		assertEquals("1楼", text(reply(1), R.id.text_revicw_no));
		detail.findViewById(R.id.lin_like).performClick();
		detail.findViewById(R.id.lin_back_commontitle).performClick();
		// Leaving the detail sets result code 10000, which the plaza uses to update the post's
		// row.
		assertEquals(10000, shadowOf(detail).getResultCode());
		shadowOf(main).receiveResult(opened, 10000, shadowOf(detail).getResultIntent());
		// The row at header count plus 3 is expected to be post 101, and after the single like its
		// count shows 1.
		View row = plaza.getAdapter().getView(plaza.getHeaderViewsCount() + 3, null, plaza);
		assertEquals("1", text(row, R.id.text_official));
	}

	@Test
	public void replyToThePostAndToAFloor() {
		open("101");
		type("我也去");
		// Opens the emoji panel. Grid item 1 appends [ee_2] to the typed text, as the stored
		// content confirms.
		detail.findViewById(R.id.linexp).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((GridView) detail.findViewById(R.id.gridview)).performItemClick(null, 1, 0);
		send();
		repliesShown(3);
		assertNotNull(backend.db.first("post_replies", "content", "我也去[ee_2]"));
		// The new reply is floor 3 and shows at row 0.
		assertEquals("3楼", text(reply(0), R.id.text_revicw_no));
		// Row 2 is now floor 1. Tapping its reply icon sets the reply target, and the hint names
		// its author.
		reply(2).findViewById(R.id.image_review).performClick();
		assertEquals("回复:阿华", ((EditText) detail.findViewById(R.id.edit_reviewper)).getHint().toString());
		type("同意");
		send();
		repliesShown(4);
		// The reply to floor 1 names that floor and its author, and the count rises to 4.
		assertEquals("回复1楼阿华", text(reply(0), R.id.text_reviewpername));
		assertEquals("4", text(detail, R.id.text_review));
	}

	@Test
	public void ownReplyCanBeDeleted() {
		open("101");
		type("写错了");
		send();
		repliesShown(3);
		// Only the user's own reply, row 0, shows a delete button.
		assertEquals(View.GONE, reply(1).findViewById(R.id.image_delete).getVisibility());
		reply(0).findViewById(R.id.image_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		repliesShown(2);
		assertNull(backend.db.first("post_replies", "content", "写错了"));
	}

	@Test
	public void collectThenUncollect() {
		open("102");
		// Item 0 toggles: the first tap adds the collection row and the second removes it.
		menu(0);
		TestBackend.idleUntil(() -> "添加收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNotNull(backend.db.first("collections", "cid", "102", "uid", "5"));
		menu(0);
		TestBackend.idleUntil(() -> "取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(backend.db.first("collections", "cid", "102", "uid", "5"));
	}

	@Test
	public void deletingOwnPostReloadsThePlazaWithoutIt() {
		open("101");
		// Item 2 deletes after the dialog is confirmed; the detail finishes once the server
		// answers.
		menu(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TestBackend.idleUntil(detail::isFinishing);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		int before = plaza.getAdapter().getCount();
		// Handing the result back makes the plaza reload without the post, leaving one row fewer.
		shadowOf(main).receiveResult(opened, 10000, shadowOf(detail).getResultIntent());
		TestBackend.idleUntil(() -> plaza.getAdapter().getCount() == before - 1);
		assertNull(backend.db.get("posts", "101"));
	}

	@Test
	public void picturesOpenFullScreen() {
		open("104");
		GridView grid = (GridView) detail.findViewById(R.id.gri_detailed_image);
		// Post 104 holds two pictures. Tapping the second passes both urls and index 1 to the
		// pager.
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.image_postimage).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePagerActivity.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getStringArrayListExtra("image_urls").size());
		assertEquals(1, pager.getIntExtra("image_index", -1));
	}

	@Test
	public void likeOnAPostThatIsGoneDoesNothing() {
		// Post 999 is not in the backend, so the screen only shows the not-found toast.
		detail = Robolectric.buildActivity(PostOffcialDetailedActivity.class,
				new Intent().putExtra("id", "999").putExtra("type", "post")).setup().get();
		TestBackend.idleUntil(() -> "该帖子不存在或已被删除".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.lin_like).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The like tap stores nothing, so no like row for 999 appears.
		assertNull(backend.db.first("likes", "lid", "999"));
	}
}
