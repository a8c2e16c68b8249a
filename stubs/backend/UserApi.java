/* Replacement of the app's backend: the endpoints under /yyapi/user/. */
package backend;

import com.allanix.yyst.utils.MD5;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class UserApi {
	/** Profile fields that user/updateuserinfo sets as sent. */
	private static final String[] FIELDS = {"nickname", "name", "sex", "headimg", "background", "birthday", "hometown", "love",
			"schoolid", "education", "enrollment", "signature"};

	static void register(final BackendServer s) {
		final Db db = s.db;
		// 注册：手机号 + 密码 + 学校 + common/sendvalidatemassage 发出的验证码
		s.on("user/register", req -> {
			JSONObject code = db.first("codes", "mobile", req.p("mobile"));
			if (code == null || !code.optString("code").equals(req.p("verify"))) {
				return BackendServer.fail("5003", "验证码错误");
			}
			if (db.first("users", "mobile", req.p("mobile")) != null) {
				return BackendServer.fail("5002", "该手机号已注册");
			}
			if (req.p("password").length() < 6) {
				return BackendServer.fail("5004", "密码至少6位");
			}
			db.remove("codes", code);
			JSONObject user = new JSONObject().put("mobile", req.p("mobile")).put("password", MD5.getMd5Value(req.p("password")))
					.put("imgs", new JSONArray()).put("interest", new JSONArray());
			for (String field : FIELDS) {
				user.put(field, field.equals("sex") ? "0" : field.equals("schoolid") ? req.p("schoolid") : "");
			}
			return BackendServer.ok("注册成功", new JSONObject().put("uid", db.insert("users", user).optString("id")));
		});
		s.on("user/login", req -> {
			JSONObject user = db.first("users", "mobile", req.p("username"));
			if (user == null || !user.optString("password").equals(MD5.getMd5Value(req.p("password")))) {
				return BackendServer.fail("5005", "用户名或密码错误");
			}
			return BackendServer.ok("登录成功", profile(db, user));
		});
		// 注册第三步：关注选中的社团
		s.on("user/regstep3", req -> {
			for (String cid : req.all("club[]")) {
				if (db.get("clubs", cid) != null && db.first("club_follows", "cid", cid, "uid", req.uid()) == null) {
					db.insert("club_follows", new JSONObject().put("cid", cid).put("uid", req.uid()));
				}
			}
			return BackendServer.ok("");
		});
		// 找回密码：短信验证码 → 核对后返回 uid → 设新密码
		s.on("user/findpasswordsm", req -> {
			if (db.first("users", "mobile", req.p("mobile")) == null) {
				return BackendServer.fail("5006", "该手机号未注册");
			}
			CommonApi.sendCode(db, req.p("mobile"));
			return BackendServer.ok("验证码已发送", "");
		});
		s.on("user/findpasswordverify", req -> {
			JSONObject code = db.first("codes", "mobile", req.p("mobile"));
			JSONObject user = db.first("users", "mobile", req.p("mobile"));
			if (user == null || code == null || !code.optString("code").equals(req.p("verify"))) {
				return BackendServer.fail("5003", "验证码错误");
			}
			db.remove("codes", code);
			return BackendServer.ok(user.optString("id"));
		});
		s.on("user/findpasswordupdate", req -> {
			JSONObject user = db.get("users", req.uid());
			if (user == null || req.p("password").length() < 6) {
				return BackendServer.fail("5004", user == null ? "用户不存在" : "密码至少6位");
			}
			user.put("password", MD5.getMd5Value(req.p("password")));
			return BackendServer.ok("修改成功", "");
		});

		s.on("user/userinfo", req -> {
			JSONObject user = db.get("users", req.uid());
			return user == null ? BackendServer.fail("5007", "用户不存在") : BackendServer.ok(profile(db, user));
		});
		// 修改资料：请求带来的字段照存；interest[]、imgs[] 整组替换（imgs[]="" 即清空）
		s.on("user/updateuserinfo", req -> {
			JSONObject user = db.get("users", req.uid());
			if (user == null) {
				return BackendServer.fail("5007", "用户不存在");
			}
			if (req.has("nickname") && req.p("nickname").trim().isEmpty()) {
				return BackendServer.fail("5008", "昵称不能为空");
			}
			for (String field : FIELDS) {
				if (req.has(field)) {
					user.put(field, req.p(field));
				}
			}
			if (req.has("interest[]")) {
				user.put("interest", Db.images(new JSONArray(req.all("interest[]"))));
			}
			if (req.has("imgs[]")) {
				user.put("imgs", Db.images(new JSONArray(req.all("imgs[]"))));
			}
			return BackendServer.ok("修改成功", "");
		});
		s.on("user/userinfoother", req -> {
			if (db.get("users", req.uid()) == null) {
				return BackendServer.fail("5007", "用户不存在");
			}
			int clubs = 0;
			for (JSONObject member : db.find("club_members", "uid", req.uid())) {
				clubs += member.optString("state").equals("3") ? 0 : 1;
			}
			return BackendServer.ok(new JSONObject().put("groupnum", String.valueOf(db.find("group_members", "uid", req.uid()).size()))
					.put("clubnum", String.valueOf(clubs)).put("togethernum", String.valueOf(db.find("together_follows", "uid", req.uid()).size())));
		});

		// 好友与黑名单：friends、blacks 各是 {uid, fuid}；拉黑即不再是好友；status -1 无关系，0 好友，1 已拉黑
		s.on("user/userrelation", req -> {
			int status = db.first("blacks", "uid", req.uid(), "fuid", req.p("fuid")) != null ? 1
					: db.first("friends", "uid", req.uid(), "fuid", req.p("fuid")) != null ? 0 : -1;
			return BackendServer.ok(new JSONObject().put("status", status));
		});
		s.on("user/addfriend", req -> {
			if (req.uid().isEmpty() || req.uid().equals(req.p("fuid")) || db.get("users", req.p("fuid")) == null) {
				return BackendServer.fail("5009", req.uid().equals(req.p("fuid")) ? "不能加自己为好友" : "用户不存在");
			}
			if (db.first("friends", "uid", req.uid(), "fuid", req.p("fuid")) == null) {
				removeAll(db, "blacks", req.uid(), req.p("fuid"));
				db.insert("friends", new JSONObject().put("uid", req.uid()).put("fuid", req.p("fuid")));
			}
			return BackendServer.ok("添加好友成功", "");
		});
		s.on("user/delfriend", req -> {
			removeAll(db, "friends", req.uid(), req.p("fuid"));
			return BackendServer.ok("取消好友成功", "");
		});
		s.on("user/blackfriend", req -> {
			if (req.uid().isEmpty() || db.get("users", req.p("fuid")) == null) {
				return BackendServer.fail("5007", "用户不存在");
			}
			removeAll(db, "friends", req.uid(), req.p("fuid"));
			if (db.first("blacks", "uid", req.uid(), "fuid", req.p("fuid")) == null) {
				db.insert("blacks", new JSONObject().put("uid", req.uid()).put("fuid", req.p("fuid")));
			}
			return BackendServer.ok("加入黑名单成功", "");
		});
		s.on("user/removeblackfriend", req -> {
			removeAll(db, "blacks", req.uid(), req.p("fuid"));
			return BackendServer.ok("已移出黑名单", "");
		});
		s.on("user/myfriends", req -> {
			JSONArray friends = new JSONArray();
			for (JSONObject friend : db.find("friends", "uid", req.uid())) {
				friends.put(person(db, friend.optString("fuid"), "fuid"));
			}
			return friends.length() == 0 ? BackendServer.empty() : BackendServer.ok(friends);
		});
		s.on("user/myblackfriends", req -> {
			JSONArray blacks = new JSONArray();
			for (JSONObject black : Db.pageBefore(db.find("blacks", "uid", req.uid()), "id", "0", Integer.MAX_VALUE)) {
				blacks.put(person(db, black.optString("fuid"), "fuid").put("blacktime", date(black.optLong("create_time"), "yyyy-MM-dd HH:mm")));
			}
			return blacks.length() == 0 ? BackendServer.empty() : BackendServer.ok(blacks);
		});
		// 推荐好友：有昵称、还不是好友也没拉黑的用户，同校的在前
		s.on("user/recommendfriends", req -> {
			String school = db.user(req.uid()).optString("schoolid");
			List<JSONObject> users = new ArrayList<JSONObject>();
			for (JSONObject user : db.table("users")) {
				String fuid = user.optString("id");
				if (!fuid.equals(req.uid()) && !user.optString("nickname").isEmpty() && db.first("friends", "uid", req.uid(), "fuid", fuid) == null
						&& db.first("blacks", "uid", req.uid(), "fuid", fuid) == null) {
					users.add(user);
				}
			}
			users.sort((a, b) -> Boolean.compare(!a.optString("schoolid").equals(school), !b.optString("schoolid").equals(school)));
			JSONArray people = new JSONArray();
			for (JSONObject user : Db.page(users, "0", 20)) {
				people.put(person(db, user.optString("id"), "uid"));
			}
			return people.length() == 0 ? BackendServer.empty() : BackendServer.ok(people);
		});

		// 我的话题：扎堆帖子（type 1）和圈子帖子（type 2）合在一起，按 lasttime 翻页；匿名帖不列出
		s.on("user/mytopics", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (String type : new String[]{"1", "2"}) {
				for (JSONObject post : db.find(type.equals("1") ? "posts" : "group_posts", "uid", req.uid())) {
					if (!post.optString("anonymity").equals("1")) {
						rows.add(new JSONObject(post.toString()).put("type", type));
					}
				}
			}
			JSONArray topics = new JSONArray();
			for (JSONObject row : Db.pageBefore(rows, "create_time", req.p("lasttime"), 10)) {
				topics.put(db.post(row, row.optString("type"), req.uid()));
			}
			return topics.length() == 0 ? BackendServer.empty() : BackendServer.ok(topics);
		});
		// 我的收藏：收藏的帖子（typeid 1、2），id 是收藏的 id，cid 是帖子的 id；已删除的帖子略过
		s.on("user/mycollections", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : db.find("collections", "uid", req.uid())) {
				if (post(db, row.optString("typeid"), row.optString("cid")) != null) {
					rows.add(row);
				}
			}
			JSONArray collections = new JSONArray();
			for (JSONObject row : Db.pageBefore(rows, "id", req.p("lastid"), 10)) {
				collections.put(db.post(post(db, row.optString("typeid"), row.optString("cid")), row.optString("typeid"), req.uid())
						.put("typeid", row.optString("typeid")).put("id", row.optString("id")).put("cid", row.optString("cid")));
			}
			return collections.length() == 0 ? BackendServer.empty() : BackendServer.ok(collections);
		});
		s.on("user/mypublishactivitys", req -> {
			JSONArray activities = new JSONArray();
			for (JSONObject activity : Db.pageBefore(db.find("activities", "uid", req.uid()), "id", req.p("lastid"), 10)) {
				activities.put(new JSONObject().put("id", activity.optString("id")).put("title", activity.optString("title"))
						.put("headimg", activity.optString("headimg", db.user(req.uid()).optString("headimg")))
						.put("create_time", activity.optString("create_time"))
						.put("signCount", String.valueOf(db.find("signups", "aid", activity.optString("id")).size()))
						.put("status", state(activity)));
			}
			return activities.length() == 0 ? BackendServer.empty() : BackendServer.ok(activities);
		});
		// 我参加的活动：id 是报名的 id（翻页用），eid 是活动的 id
		s.on("user/myattendactivitys", req -> {
			JSONArray activities = new JSONArray();
			for (JSONObject signup : Db.pageBefore(db.find("signups", "uid", req.uid()), "id", req.p("lastid"), 10)) {
				JSONObject activity = db.get("activities", signup.optString("aid"));
				if (activity != null) {
					activities.put(new JSONObject().put("id", signup.optString("id")).put("eid", activity.optString("id"))
							.put("title", activity.optString("title"))
							.put("headimg", activity.optString("headimg", db.user(activity.optString("uid")).optString("headimg")))
							.put("sTime", time(activity.optString("sTime"))).put("eTime", time(activity.optString("eTime")))
							.put("state", state(activity)).put("address", activity.optString("address")));
				}
			}
			return activities.length() == 0 ? BackendServer.empty() : BackendServer.ok(activities);
		});
	}

	/** The profile as user/login and user/userinfo give it. */
	static JSONObject profile(Db db, JSONObject user) throws Exception {
		JSONObject profile = new JSONObject().put("uid", user.optString("id"));
		for (String field : FIELDS) {
			profile.put(field, user.optString(field));
		}
		JSONObject school = db.get("schools", user.optString("schoolid"));
		JSONArray imgs = Db.images(user.opt("imgs"));
		profile.put("schoolname", school == null ? "" : school.optString("school_name"));
		profile.put("imgs", imgs.length() == 0 ? "" : imgs);
		return profile.put("interest", Db.images(user.opt("interest")));
	}

	/** {<key>: uid, nickname, headimg, sex} of a user. */
	private static JSONObject person(Db db, String uid, String key) throws Exception {
		JSONObject user = db.user(uid);
		return new JSONObject().put(key, uid).put("nickname", user.optString("nickname")).put("headimg", user.optString("headimg"))
				.put("sex", user.optString("sex", "0"));
	}

	private static void removeAll(Db db, String table, String uid, String fuid) {
		db.table(table).removeAll(db.find(table, "uid", uid, "fuid", fuid));
	}

	/** The post a collection points at: typeid 1 in posts, 2 in group_posts; null for others or when deleted. */
	private static JSONObject post(Db db, String typeid, String id) {
		return typeid.equals("1") ? db.get("posts", id) : typeid.equals("2") ? db.get("group_posts", id) : null;
	}

	/** An activity's state from its sTime and eTime: 1 ongoing, 2 ended, 3 not started. */
	static String state(JSONObject activity) {
		String now = date(System.currentTimeMillis() / 1000, "yyyy-MM-dd HH:mm");
		String start = time(activity.optString("sTime")), end = time(activity.optString("eTime"));
		if (!start.isEmpty() && now.compareTo(start.substring(0, Math.min(16, start.length()))) < 0) {
			return "3";
		}
		return !end.isEmpty() && now.compareTo(end.substring(0, Math.min(16, end.length()))) > 0 ? "2" : "1";
	}

	/** A time kept as a date string or as Unix seconds, as a date string. */
	static String time(String value) {
		return value.matches("\\d+") ? date(Long.parseLong(value), "yyyy-MM-dd HH:mm") : value;
	}

	static String date(long seconds, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(seconds * 1000));
	}
}
