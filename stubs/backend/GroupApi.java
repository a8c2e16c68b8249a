/* Replacement of the app's backend: the endpoints under /yyapi/group/ (circles, their members and posts). */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class GroupApi {
	static void register(final BackendServer s) {
		final Db db = s.db;

		s.on("group/mygroup", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject member : Db.pageBefore(db.find("group_members", "uid", req.uid()), "id", "0", Integer.MAX_VALUE)) {
				JSONObject group = db.get("groups", member.optString("gid"));
				if (group != null) {
					rows.add(group(db, group, req.uid()));
				}
			}
			return TogetherApi.list(rows);
		});

		// order 0 最新, 1 排行 (成员多的在前)
		s.on("group/listgroup", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject group : Db.pageBefore(db.table("groups"), "id", "0", Integer.MAX_VALUE)) {
				if (group.optString("title").contains(req.p("title"))) {
					rows.add(group(db, group, req.uid()));
				}
			}
			if (req.p("order").equals("1")) {
				rows.sort((a, b) -> b.optInt("member_count") != a.optInt("member_count") ? b.optInt("member_count") - a.optInt("member_count")
						: b.optInt("post_count") - a.optInt("post_count"));
			}
			return TogetherApi.list(Db.page(rows, req.p("page"), TogetherApi.PAGE));
		});

		s.on("group/groupinfo", req -> {
			JSONObject group = db.get("groups", req.p("groupid"));
			return group == null ? BackendServer.fail("6003", "该圈子不存在") : BackendServer.ok(group(db, group, req.uid()));
		});

		// 加入/退出 (the app calls it whatever the join state is)
		s.on("group/joingroup", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (db.get("groups", req.p("groupid")) == null) {
				return BackendServer.fail("6003", "该圈子不存在");
			}
			boolean joined = db.toggle("group_members", "gid", req.p("groupid"), "uid", req.uid());
			return BackendServer.ok(joined ? "加入成功" : "已退出该圈子", "");
		});

		s.on("group/topgroup", req -> {
			JSONArray titles = new JSONArray();
			for (JSONObject row : Db.pageBefore(db.find("group_posts", "gid", req.p("groupid"), "top", "1"), "id", "0", Integer.MAX_VALUE)) {
				titles.put(new JSONObject().put("id", row.optString("id")).put("content", row.optString("content")));
			}
			return titles.length() == 0 ? BackendServer.empty() : BackendServer.ok(titles);
		});

		// order 0 最新, 1 最热 (赞与回复多的在前)
		s.on("group/listgroupcon", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : Db.pageBefore(TogetherApi.visible(db, db.find("group_posts", "gid", req.p("groupid")), "2", req.uid()), "id", "0", Integer.MAX_VALUE)) {
				rows.add(db.post(row, "2", req.uid()));
			}
			if (req.p("order").equals("1")) {
				rows.sort((a, b) -> b.optInt("love_count") + b.optInt("reply_count") - a.optInt("love_count") - a.optInt("reply_count"));
			}
			return TogetherApi.list(Db.page(rows, req.p("page"), TogetherApi.PAGE));
		});

		// 只有圈子成员可以发帖
		s.on("group/authgroupcon", req -> db.first("group_members", "gid", req.p("groupid"), "uid", req.uid()) == null
				? BackendServer.fail("6004", "加入圈子后才能发帖") : BackendServer.ok("可以发帖", ""));

		s.on("group/showgroupcon", req -> {
			JSONObject row = db.get("group_posts", req.p("id"));
			return row == null ? BackendServer.fail("6003", "该帖子不存在或已被删除") : BackendServer.ok(db.post(row, "2", req.uid()));
		});

		s.on("group/replygroupcon", req -> TogetherApi.replies(db, "group_replies", req.p("post_id"), req.p("lastid")));

		s.on("group/replygroupconadd", req -> {
			if (db.get("group_posts", req.p("post_id")) == null) {
				return BackendServer.fail("6003", "该帖子不存在或已被删除");
			}
			return TogetherApi.addReply(db, "group_replies", new JSONObject().put("pid", req.p("post_id")), req);
		});

		s.on("group/delgroupcon", req -> {
			JSONObject row = db.get("group_posts", req.p("id"));
			if (row == null) {
				return BackendServer.fail("6003", "该帖子不存在或已被删除");
			}
			if (!row.optString("uid").equals(req.uid())) {
				return BackendServer.fail("6002", "无法删除他人的帖子");
			}
			TogetherApi.removePost(db, "group_posts", "group_replies", "2", row);
			return BackendServer.ok("删除成功", "");
		});

		s.on("group/delgroupconreply", req -> TogetherApi.delReply(db, "group_replies", req));

		// 圈子里发帖 (成员才可以)
		s.on("group/addgroupcon", req -> {
			if (db.get("groups", req.p("gid")) == null) {
				return BackendServer.fail("6003", "该圈子不存在");
			}
			if (db.first("group_members", "gid", req.p("gid"), "uid", req.uid()) == null) {
				return BackendServer.fail("6004", "加入圈子后才能发帖");
			}
			return TogetherApi.addPost(db, "group_posts", new JSONObject().put("gid", req.p("gid")).put("anonymity", "0").put("top", "0"), req);
		});

		// 创建圈子: 创建者即成员
		s.on("group/addgroup", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			String title = req.p("title").trim();
			if (title.isEmpty()) {
				return BackendServer.fail("6001", "请填写圈子名称");
			}
			if (db.first("groups", "title", title) != null) {
				return BackendServer.fail("6005", "该圈子已存在");
			}
			JSONObject group = db.insert("groups", new JSONObject().put("uid", req.uid()).put("title", title)
					.put("detail", req.p("detail")).put("headimg", req.p("headimg")));
			db.insert("group_members", new JSONObject().put("gid", group.optString("id")).put("uid", req.uid()));
			return BackendServer.ok("创建成功", new JSONObject().put("id", group.optString("id")));
		});
	}

	/** G: {id, title, headimg, member_count, post_count, detail, join}. */
	static JSONObject group(Db db, JSONObject group, String uid) throws Exception {
		String id = group.optString("id");
		return new JSONObject().put("id", id).put("title", group.optString("title")).put("headimg", group.optString("headimg"))
				.put("member_count", String.valueOf(db.find("group_members", "gid", id).size()))
				.put("post_count", String.valueOf(db.find("group_posts", "gid", id).size()))
				.put("detail", group.optString("detail"))
				.put("join", db.first("group_members", "gid", id, "uid", uid) == null ? "0" : "1");
	}
}
