/*
 * Drives the feedback screen and a bare CallWebServicePost under Robolectric, checking what
 * reaches the local backend replacement's suggestions table and what the caller's ServiceResult
 * receives. Tests that need a signed request take the key from backend.db.key() and put it in
 * Global.YYAPI_KEY. The failure tests point the yyst.backend setting at a closed port or at a
 * plain JDK HttpServer that answers 500, and expect a null result.
 */
package com.allanix.yyst.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import com.allanix.yyst.R;
import com.allanix.yyst.TestBackend;
import com.allanix.yyst.activity.FeedBackActivity;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

// 请求按设置 yyst.backend 发往后端替身（不是 URL 所写的主机），回答在主线程交给调用者的 ServiceResult
@RunWith(RobolectricTestRunner.class)
public class CallWebServicePostTest {

	@After
	public void forgetKey() {
		// Global.YYAPI_KEY is static, so without this reset a key set by sendFeedback would still
		// be in place for the next test in the same JVM.
		Global.YYAPI_KEY = "";
	}

	/** Taps the feedback layout's 提交 button (android:onClick="submitFeed"), under the text. */
	private static void submit(FeedBackActivity activity) {
		View text = activity.findViewById(R.id.feed_content);
		ViewGroup form = (ViewGroup) text.getParent();
		// This relies on the button being the text field's next sibling in the same parent; if the
		// layout order changes, another view gets clicked.
		form.getChildAt(form.indexOfChild(text) + 1).performClick();
	}

	private void sendFeedback(String key) {
		Global.YYAPI_KEY = key;
		FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
		((EditText) activity.findViewById(R.id.feed_content)).setText("希望多办些活动");
		submit(activity);
		// The answer comes back asynchronously, so the test idles until the activity is finishing
		// before the callers check the toast and the table.
		TestBackend.idleUntil(activity::isFinishing);
	}

	@Test
	public void reachesTheBackendOfTheSettingAndAnswersTheCaller() {
		BackendServer backend = TestBackend.start();
		sendFeedback(backend.db.key());
		assertEquals("提交意见反馈成功", ShadowToast.getTextOfLatestToast());
		// get(0) is the new row only because each test starts its own backend, whose suggestions
		// table the empty-feedback test shows to be empty before any request.
		assertEquals("希望多办些活动", backend.db.table("suggestions").get(0).optString("content"));
	}

	@Test
	public void anEmptyFeedbackIsNotSent() {
		BackendServer backend = TestBackend.start();
		FeedBackActivity activity = Robolectric.setupActivity(FeedBackActivity.class);
		submit(activity);
		assertEquals("请填写意见或建议", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertTrue(backend.db.table("suggestions").isEmpty());
	}

	/** A caller (an adapter, as the list screens have) that keeps the answer handed to it. */
	private static class Caller extends BaseAdapter implements ServiceCallBack {
		boolean answered;
		/**
		 * This is the JSON handed to ServiceResult; both failure tests expect it to be null.
		 */
		JSONObject result;

		public void ServiceResult(JSONObject re, int stateno) {
			answered = true;
			result = re;
		}

		/**
		 * The adapter methods only give Caller the adapter shape of the list screens; it never
		 * shows rows.
		 */
		public int getCount() {
			return 0;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			return null;
		}
	}

	private static Caller ask(String backend) {
		System.setProperty("yyst.backend", backend);
		Caller caller = new Caller();
		// The host in the URL is not contacted; ask relies on the yyst.backend property, set just
		// above, to choose the server. The request carries an empty parameter list.
		new CallWebServicePost(caller, "http://203.0.113.10/yyapi/common/suggestion?", new ArrayList<>(), 1).start();
		// This blocks until ServiceResult has run once, whatever the outcome.
		TestBackend.idleUntil(() -> caller.answered);
		return caller;
	}

	@Test
	public void aBackendThatCannotBeReachedIsToldToTheCaller() throws Exception {
		// Binding to port 0 and closing the socket at once gives a local port that most likely has
		// no listener, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		assertNull(ask("http://127.0.0.1:" + closed.getLocalPort()).result);
	}

	@Test
	public void anAnswerOtherThan200IsToldToTheCaller() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// A length of -1 sends the 500 status with no body.
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		});
		server.start();
		try {
			assertNull(ask("http://127.0.0.1:" + server.getAddress().getPort()).result);
		} finally {
			server.stop(0);
		}
	}
}
