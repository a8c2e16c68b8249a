/*
 * Robolectric tests of the personal-details list that the own profile opens, for user 4, with a
 * simulated phone location set before any screen is built. Most rows open an editor activity:
 * edit() builds it from the started intent, back() hands its result to the list and waits for the
 * row's toast, and the test then waits for the reloaded row text and sometimes checks the backend
 * record. The birthday row instead shows an AlertDialog with three wheels over the list screen
 * itself.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.birthday.WheelView;
import com.allanix.yyst.dialog.EducationDialog;
import com.allanix.yyst.dialog.EnrollmentDialog;
import com.allanix.yyst.dialog.HomeTownDialog;
import com.allanix.yyst.dialog.LoveStateDialog;
import com.allanix.yyst.dialog.SexDialog;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 个人信息：从我的主页进入，点一行打开对应的编辑框，保存后列表重新读取并显示新值
@RunWith(RobolectricTestRunner.class)
public class UserInfoDetailedActivityTest {
	private BackendServer backend;
	private JSONObject user;
	private UserInfoDetailedActivity details;
	private ListView list;

	@Before
	public void openFromOwnProfile() {
		backend = TestBackend.start();
		// 手机位置在武汉大学附近
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLongitude(114.36);
		here.setLatitude(30.54);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Set before any screen exists, so the school chooser started later already sees this
		// position and is expected to list the nearest school first.
		shadowOf(locations).simulateLocation(here);
		TestBackend.login("4");
		user = backend.db.get("users", "4");
		UserInfoActivity profile = Robolectric.setupActivity(UserInfoActivity.class);
		profile.findViewById(R.id.lin_userinfo_detailed).performClick();
		// The details screen is built from the intent the profile started when its details line
		// was clicked.
		details = Robolectric.buildActivity(UserInfoDetailedActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		list = (ListView) details.findViewById(R.id.listview_info);
		// Waits for the adapter, which appears once the details have loaded from the backend.
		TestBackend.idleUntil(() -> list.getAdapter() != null);
	}

	private String row(int position) {
		// Returns an empty string while the list is too short for the position, so idleUntil
		// polling stays false during a reload instead of throwing.
		if (list.getAdapter().getCount() <= position) {
			return "";
		}
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.text_info_name)).getText().toString();
	}

	/** Clicks a row and starts the editor it opens. */
	private <T extends Activity> T edit(int position, Class<T> editor) {
		list.performItemClick(null, position, position);
		// peekNextStartedActivity leaves the intent queued, so back() can take it again with
		// getNextStartedActivity for receiveResult.
		return Robolectric.buildActivity(editor, shadowOf(details).peekNextStartedActivity()).setup().get();
	}

	/** Hands the editor's result back to the list and waits for its toast. */
	private void back(Activity editor, String toast) {
		// The result goes back against the same intent that started the editor, so the list sees
		// the answer to its own request.
		shadowOf(details).receiveResult(shadowOf(details).getNextStartedActivity(), shadowOf(editor).getResultCode(),
				shadowOf(editor).getResultIntent());
		TestBackend.idleUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void showsTheEightRows() {
		assertEquals(8, list.getAdapter().getCount());
		assertEquals("赵磊", row(0));
		assertEquals("男", row(1));
		assertEquals("1995-05-04", row(2));
		assertEquals("复旦大学", row(5));
	}

	@Test
	public void sexFromTheDialog() throws Exception {
		SexDialog dialog = edit(1, SexDialog.class);
		dialog.findViewById(R.id.lin_dialog_woman).performClick();
		back(dialog, "修改性别成功");
		TestBackend.idleUntil(() -> row(1).equals("女"));
		// The backend stores the sex as a code, "1" for the woman choice.
		assertEquals("1", user.getString("sex"));
	}

	@Test
	public void birthdayFromTheWheels() throws Exception {
		list.performItemClick(null, 2, 2);
		// Wheel indices count from 1900 for the year and from zero for month and day, so 98, 1 and
		// 30 ask for 1998, February and the 31st; the expected 1998-02-28 shows the day is pulled
		// back to the month's last day.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(1998 - 1900);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(1);
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(30);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestBackend.idleUntil(() -> row(2).equals("1998-02-28"));
		assertEquals("修改出生日期成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void hometownFromProvinceAndCityWheels() throws Exception {
		HomeTownDialog dialog = edit(3, HomeTownDialog.class);
		((WheelView) dialog.findViewById(R.id.id_province)).setCurrentItem(19);
		((WheelView) dialog.findViewById(R.id.id_city)).setCurrentItem(2);
		// Confirm returns the chosen pair as the editor's result; the row is expected to show
		// province and city joined by a space.
		dialog.findViewById(R.id.btn_confirm).performClick();
		back(dialog, "修改家乡成功");
		TestBackend.idleUntil(() -> row(3).equals("广东 深圳"));
	}

	@Test
	public void realNameFromTheModifyScreen() throws Exception {
		UserInfoModifyActivity modify = edit(0, UserInfoModifyActivity.class);
		((EditText) modify.findViewById(R.id.edit_userinfo)).setText("赵小磊");
		modify.findViewById(R.id.button_save).performClick();
		back(modify, "修改姓名成功");
		TestBackend.idleUntil(() -> row(0).equals("赵小磊"));
		assertEquals("赵小磊", user.getString("name"));
	}

	@Test
	public void loveStateFromTheList() throws Exception {
		LoveStateDialog dialog = edit(4, LoveStateDialog.class);
		ListView states = (ListView) dialog.findViewById(R.id.listview_lovestate);
		// The label at position 5 is checked before that position is clicked, so the expected row
		// text is tied to the same item.
		assertEquals("热恋中", ((TextView) states.getAdapter().getView(5, null, states).findViewById(R.id.txt_lovestate)).getText().toString());
		states.performItemClick(null, 5, 5);
		back(dialog, "修改恋爱状态成功");
		TestBackend.idleUntil(() -> row(4).equals("热恋中"));
	}

	@Test
	public void schoolNearTheLocationOrByName() throws Exception {
		ChooseSchoolActivity schools = edit(5, ChooseSchoolActivity.class);
		ListView found = (ListView) schools.findViewById(R.id.listview_school);
		TestBackend.idleUntil(() -> found.getAdapter() != null);
		// Before any search, the school nearest to the simulated location comes first.
		assertEquals("武汉大学", ((java.util.Map<?, ?>) found.getAdapter().getItem(0)).get("school_name"));
		((EditText) schools.findViewById(R.id.edt_schoolname)).setText("清华");
		schools.findViewById(R.id.lin_searchschool).performClick();
		// Searching by name replaces the nearby list with exactly one match.
		TestBackend.idleUntil(() -> found.getAdapter().getCount() == 1);
		found.performItemClick(null, 0, 0);
		back(schools, "修改学校成功");
		TestBackend.idleUntil(() -> row(5).equals("清华大学"));
		// The backend keeps the school by its id, 2 for the match picked here.
		assertEquals("2", user.getString("schoolid"));
	}

	@Test
	public void educationAndEnrollmentFromTheirDialogs() throws Exception {
		EducationDialog education = edit(6, EducationDialog.class);
		education.findViewById(R.id.lin_dialog_Special).performClick();
		back(education, "修改学历成功");
		TestBackend.idleUntil(() -> row(6).equals("专科"));

		// The second editor is started only after the first result has been handed back, so each
		// back() takes its own intent.
		EnrollmentDialog enrollment = edit(7, EnrollmentDialog.class);
		((ListView) enrollment.findViewById(R.id.listview_enrollment)).performItemClick(null, 2, 2);
		back(enrollment, "修改入学时间成功");
		// Enrollment rows are offsets from the current year, and position 2 gives the current year
		// minus two; computing it from the clock keeps the test valid in any year.
		String year = (Calendar.getInstance().get(Calendar.YEAR) - 2) + "年";
		TestBackend.idleUntil(() -> row(7).equals(year));
	}
}
