/*
 * Runs password recovery across both screens against the backend. Screen one requests an SMS code
 * for a mobile number and checks it, which logs the user in by id. Screen two rejects a password
 * under 6 characters and stores the MD5 of an accepted one. A second case shows that a wrong code
 * keeps screen one open with the backend's message.
 */
package com.allanix.yyst.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.utils.MD5;
import com.allanix.yyst.utils.UserInfoUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 找回密码：手机号取短信验证码，核对后设新密码（不少于6位）
@RunWith(RobolectricTestRunner.class)
public class ChangePassWordActivityTest {

	@Test
	public void resetsThePasswordWithTheSmsCode() throws Exception {
		BackendServer backend = TestBackend.start();
		// Passwords are stored as MD5 hashes, so the final check compares against the hash of the
		// new plain text.
		JSONObject user = backend.db.insert("users", new JSONObject().put("mobile", "13900000001").put("password", MD5.getMd5Value("oldpass")));
		ChangePassWordOneActivity one = Robolectric.setupActivity(ChangePassWordOneActivity.class);
		((EditText) one.findViewById(R.id.edt_changepass_phone)).setText("13900000001");
		final Button code = (Button) one.findViewById(R.id.btn_changepass_code);
		code.performClick();
		// The code button's label switches to a seconds countdown once the request succeeds. By
		// then the backend has written the code into its codes table, which the next line reads
		// back.
		TestBackend.idleUntil(() -> code.getText().toString().endsWith("秒"));
		((EditText) one.findViewById(R.id.edt_changepass_code)).setText(backend.db.first("codes", "mobile", "13900000001").optString("code"));
		one.findViewById(R.id.btn_changepass_next).performClick();
		TestBackend.idleUntil(one::isFinishing);
		// A correct code finishes screen one and sets UserInfoUtil.uid to the matched user's id
		// before screen two opens.
		assertEquals(user.optString("id"), UserInfoUtil.uid);

		Intent next = shadowOf(one).getNextStartedActivity();
		ChangePassWordTwoActivity two = Robolectric.buildActivity(ChangePassWordTwoActivity.class, next).setup().get();
		EditText password = (EditText) two.findViewById(R.id.edt_changepass_password);
		password.setText("abc");
		two.findViewById(R.id.btn_changepass_combit).performClick();
		// "abc" has 3 characters, below the 6-character minimum. Only the toast is shown and the
		// screen stays open.
		assertEquals("密码不能少于6位", ShadowToast.getTextOfLatestToast());
		password.setText("newpass1");
		two.findViewById(R.id.btn_changepass_combit).performClick();
		TestBackend.idleUntil(two::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The row is read through the object that insert returned, so this check relies on the
		// backend changing that same object when it stores the new hash.
		assertEquals(MD5.getMd5Value("newpass1"), user.optString("password"));
	}

	@Test
	public void aWrongCodeShowsTheBackendsMessage() throws Exception {
		BackendServer backend = TestBackend.start();
		backend.db.insert("users", new JSONObject().put("mobile", "13900000002").put("password", MD5.getMd5Value("oldpass")));
		ChangePassWordOneActivity one = Robolectric.setupActivity(ChangePassWordOneActivity.class);
		((EditText) one.findViewById(R.id.edt_changepass_phone)).setText("13900000002");
		((EditText) one.findViewById(R.id.edt_changepass_code)).setText("000000");
		one.findViewById(R.id.btn_changepass_next).performClick();
		TestBackend.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(one.isFinishing());
	}
}
