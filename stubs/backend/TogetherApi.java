/*
 * Replacement of the app's backend: the endpoints under /yyapi/together/ (forums, called "togethers", and their posts;
 * forum "5" is the plaza). Also the helpers that the circle and club endpoints share: lists, adding and removing posts,
 * and replies with floors.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class TogetherApi {
	static final String PLAZA = "5";
	static final int PAGE = 10;

	static void register(final BackendServer s) {
		final Db db = s.db;

		s.on("together/alltogether", req -> list(forums(db)));

		s.on("together/hottogether", req -> {
			List<JSONObject> rows = forums(db);
			rows.sort((a, b) -> b.optInt("follow_count") + b.optInt("post_count") - a.optInt("follow_count") - a.optInt("post_count"));
			return list(rows.subList(0, Math.min(4, rows.size())));
		});

		s.on("together/mytogether", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject follow : db.find("together_follows", "uid", req.uid())) {
				JSONObject forum = db.get("togethers", follow.optString("tid"));
				if (forum != null) {
					rows.add(forum(db, forum));
				}
			}
			return list(rows);
		});

		s.on("together/togetherinfo", req -> {
			JSONObject forum = db.get("togethers", req.p("forum_id"));
			if (forum == null) {
				return BackendServer.empty();
			}
			return BackendServer.ok(forum(db, forum).put("isfollow", db.first("together_follows", "uid", req.uid(), "tid", forum.optString("id")) == null ? "0" : "1"));
		});

		// 关注/取消关注 (the app flips its label first)
		s.on("together/following", req -> {
			if (req.uid().isEmpty() || db.get("togethers", req.p("forum_id")) == null) {
				return BackendServer.fail("5006", "关注失败");
			}
			boolean added = db.toggle("together_follows", "uid", req.uid(), "tid", req.p("forum_id"));
			return BackendServer.ok(added ? "关注成功" : "取消关注成功", "");
		});

		// 置顶帖的标题
		s.on("together/toptogether", req -> {
			JSONArray titles = new JSONArray();
			for (JSONObject row : Db.pageBefore(db.find("posts", "forum_id", req.p("forum_id"), "top", "1"), "id", "0", Integer.MAX_VALUE)) {
				titles.put(new JSONObject().put("id", row.optString("id")).put("content", row.optString("content")));
			}
			return titles.length() == 0 ? BackendServer.empty() : BackendServer.ok(titles);
		});

		s.on("together/listtogether", req -> {
			List<JSONObject> rows = visible(db, db.find("posts", "forum_id", req.p("typeid")), "1", req.uid());
			if (req.p("essence").equals("1")) {
				rows = filter(rows, "essence", "1");
			}
			return posts(db, Db.pageBefore(rows, "id", req.p("lastid"), PAGE), "1", req.uid());
		});

		s.on("together/essencelisttogether", req -> {
			List<JSONObject> rows = visible(db, db.find("posts", "forum_id", req.p("typeid"), "essence", "1"), "1", req.uid());
			return posts(db, Db.pageBefore(rows, "id", req.p("lastid"), PAGE), "1", req.uid());
		});

		// 某用户的帖子 (他人名片: 只取署名的帖子, 卡片以条数为帖子数)
		s.on("together/mylisttogether", req -> {
			List<JSONObject> rows = filter(db.find("posts", "uid", req.uid(), "forum_id", req.p("typeid")), "anonymity", "0");
			return posts(db, Db.pageBefore(rows, "id", req.p("lastid"), Integer.MAX_VALUE), "1", req.uid());
		});

		s.on("together/showtogether", req -> {
			JSONObject row = db.get("posts", req.p("id"));
			if (row == null) {
				return BackendServer.fail("6003", "该帖子不存在或已被删除");
			}
			return BackendServer.ok(db.post(row, "1", req.uid()));
		});

		s.on("together/replytogether", req -> replies(db, "post_replies", req.p("post_id"), req.p("lastid")));

		s.on("together/replytogetheradd", req -> {
			if (db.get("posts", req.p("post_id")) == null) {
				return BackendServer.fail("6003", "该帖子不存在或已被删除");
			}
			return addReply(db, "post_replies", new JSONObject().put("pid", req.p("post_id")), req);
		});

		s.on("together/deltogether", req -> {
			JSONObject row = db.get("posts", req.p("id"));
			if (row == null) {
				return BackendServer.fail("6003", "该帖子不存在或已被删除");
			}
			if (!row.optString("uid").equals(req.uid())) {
				return BackendServer.fail("6002", "无法删除他人的帖子");
			}
			removePost(db, "posts", "post_replies", "1", row);
			return BackendServer.ok("删除成功", "");
		});

		s.on("together/deltogetherreply", req -> delReply(db, "post_replies", req));

		// 发帖: 广场 (typeid 5) 或某个扎推
		s.on("together/addtogether", req -> {
			if (db.get("togethers", req.p("typeid")) == null) {
				return BackendServer.fail("6003", "该扎推不存在");
			}
			return addPost(db, "posts", new JSONObject().put("forum_id", req.p("typeid"))
					.put("anonymity", req.p("anonymity").equals("1") ? "1" : "0").put("essence", "0").put("top", "0"), req);
		});
	}

	/** The forums as list rows T, without the plaza. */
	private static List<JSONObject> forums(Db db) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject forum : db.table("togethers")) {
			if (!forum.optString("id").equals(PLAZA)) {
				rows.add(forum(db, forum));
			}
		}
		return rows;
	}

	/** T: {id, title, img, follow_count, post_count}. */
	private static JSONObject forum(Db db, JSONObject forum) throws Exception {
		String id = forum.optString("id");
		return new JSONObject().put("id", id).put("title", forum.optString("title")).put("img", forum.optString("img"))
				.put("follow_count", String.valueOf(db.find("together_follows", "tid", id).size()))
				.put("post_count", String.valueOf(db.find("posts", "forum_id", id).size()));
	}

	/** 2000 with the rows, or 2001 when there are none. */
	static JSONObject list(List<JSONObject> rows) throws Exception {
		return rows.isEmpty() ? BackendServer.empty() : BackendServer.ok(new JSONArray(rows));
	}

	static List<JSONObject> filter(List<JSONObject> rows, String field, String value) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (row.optString(field, "0").equals(value)) {
				found.add(row);
			}
		}
		return found;
	}

	/** Leaves out the posts that this user hid (common/dislike). */
	static List<JSONObject> visible(Db db, List<JSONObject> rows, String typeid, String uid) {
		List<JSONObject> shown = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (!db.hidden(typeid, row.optString("id"), uid)) {
				shown.add(row);
			}
		}
		return shown;
	}

	/** The page of posts as list rows P, or 2001 when it is empty. */
	static JSONObject posts(Db db, List<JSONObject> rows, String typeid, String uid) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			items.add(db.post(row, typeid, uid));
		}
		return list(items);
	}

	/** Stores a post of req's uid (content, imgs[]) with the given fields; data {id}. */
	static JSONObject addPost(Db db, String table, JSONObject row, Req req) throws Exception {
		JSONArray imgs = Db.images(new JSONArray(req.all("imgs[]")));
		if (req.uid().isEmpty()) {
			return BackendServer.fail("5006", "请先登录");
		}
		if (req.p("content").trim().isEmpty() && imgs.length() == 0) {
			return BackendServer.fail("6001", "请填写内容");
		}
		row.put("uid", req.uid()).put("content", req.p("content")).put("imgs", imgs);
		db.insert(table, row);
		return BackendServer.ok("发布成功", new JSONObject().put("id", row.optString("id")));
	}

	/** Removes a post with its replies, likes, hides and collections. */
	static void removePost(Db db, String table, String replies, String typeid, JSONObject row) {
		String id = row.optString("id");
		db.remove(table, row);
		db.table(replies).removeAll(db.find(replies, "pid", id));
		db.table("likes").removeAll(db.find("likes", "typeid", typeid, "lid", id));
		db.table("dislikes").removeAll(db.find("dislikes", "typeid", typeid, "did", id));
		db.table("collections").removeAll(db.find("collections", "typeid", typeid, "cid", id));
	}

	/** Replies of a post as rows R, newest first below lastid. */
	static JSONObject replies(Db db, String table, String pid, String lastid) throws Exception {
		List<JSONObject> items = new ArrayList<JSONObject>();
		for (JSONObject row : Db.pageBefore(db.find(table, "pid", pid), "id", lastid, PAGE)) {
			JSONObject reply = db.withAuthor(new JSONObject(row.toString()));
			JSONObject to = row.optString("reply_id").isEmpty() ? null : db.get(table, row.optString("reply_id"));
			reply.put("replystate", to == null ? "0" : "1");
			if (to != null) {
				reply.put("replyfloor", to.optString("floor")).put("replyuid", to.optString("uid"))
						.put("replynickname", db.user(to.optString("uid")).optString("nickname")).put("replycontent", to.optString("content"));
			}
			items.add(reply);
		}
		return list(items);
	}

	/** Adds req's reply (content, reply_id) to the row's post on the next floor. */
	static JSONObject addReply(Db db, String table, JSONObject row, Req req) throws Exception {
		if (req.uid().isEmpty()) {
			return BackendServer.fail("5006", "请先登录");
		}
		if (req.p("content").trim().isEmpty()) {
			return BackendServer.fail("6001", "请填写内容");
		}
		int floor = 0;
		for (JSONObject reply : db.find(table, "pid", row.optString("pid"))) {
			floor = Math.max(floor, reply.optInt("floor"));
		}
		JSONObject to = db.get(table, req.p("reply_id"));
		row.put("uid", req.uid()).put("content", req.p("content")).put("floor", String.valueOf(floor + 1))
				.put("reply_id", to != null && to.optString("pid").equals(row.optString("pid")) ? to.optString("id") : "");
		db.insert(table, row);
		return BackendServer.ok("回复成功", new JSONObject().put("id", row.optString("id")));
	}

	/** Deletes req's own reply "id". */
	static JSONObject delReply(Db db, String table, Req req) throws Exception {
		JSONObject reply = db.get(table, req.p("id"));
		if (reply == null) {
			return BackendServer.fail("6003", "该回复不存在或已被删除");
		}
		if (!reply.optString("uid").equals(req.uid())) {
			return BackendServer.fail("6002", "无法删除他人的回复");
		}
		db.remove(table, reply);
		return BackendServer.ok("删除成功", "");
	}
}
