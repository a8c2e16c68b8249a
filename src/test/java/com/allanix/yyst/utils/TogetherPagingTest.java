package com.allanix.yyst.utils;

import static org.junit.Assert.assertEquals;

import android.content.ContextWrapper;

import com.allanix.yyst.TestBackend;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import backend.BackendServer;

// 广场按 lastid 翻页：每页接着上一页最后一条往下取，不重复、不遗漏，到底回答 2001；隐藏的帖子不给隐藏它的人
@RunWith(RobolectricTestRunner.class)
public class TogetherPagingTest {
	private static class Caller extends ContextWrapper implements ServiceCallBack {
		JSONObject answer;

		Caller() {
			super(RuntimeEnvironment.getApplication());
		}

		@Override
		public void ServiceResult(JSONObject re, int stateno) {
			answer = re;
		}
	}

	@After
	public void forgetKey() {
		Global.YYAPI_KEY = "";
	}

	private JSONObject call(String name, String... fields) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("_sign", MD5.getMd5Value(Global.YYAPI_KEY + name.replaceFirst(".*/", "") + "5")));
		params.add(new BasicNameValuePair("uid", "5"));
		for (int i = 0; i < fields.length; i += 2) {
			params.add(new BasicNameValuePair(fields[i], fields[i + 1]));
		}
		Caller caller = new Caller();
		new CallWebServicePost(caller, "http://203.0.113.10/yyapi/" + name, params, 1).start();
		TestBackend.idleUntil(() -> caller.answer != null);
		return caller.answer;
	}

	@Test
	public void lastidPagesThePlazaWithoutDuplicatesAndLeavesOutHiddenPosts() throws Exception {
		BackendServer backend = TestBackend.start();
		Global.YYAPI_KEY = backend.db.key();
		int plaza = backend.db.find("posts", "forum_id", "5").size();
		for (int i = 0; i < 12; i++) {
			assertEquals("2000", call("together/addtogether", "typeid", "5", "content", "帖子" + i, "anonymity", "0").getString("code"));
		}
		call("common/dislike", "typeid", "1", "did", backend.db.find("posts", "content", "帖子3").get(0).optString("id"));
		Set<String> seen = new LinkedHashSet<String>();
		int rows = 0;
		String lastid = "0";
		JSONObject page;
		while ((page = call("together/listtogether", "typeid", "5", "lastid", lastid, "essence", "0")).getString("code").equals("2000") && rows < 50) {
			JSONArray posts = new JSONArray(page.getString("data"));
			for (int i = 0; i < posts.length(); i++) {
				seen.add(posts.getJSONObject(i).getString("id"));
				rows++;
			}
			lastid = posts.getJSONObject(posts.length() - 1).getString("id");
		}
		assertEquals("2001", page.getString("code"));
		assertEquals(plaza + 12 - 1, seen.size());
		assertEquals(seen.size(), rows);
	}
}
