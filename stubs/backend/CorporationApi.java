/*
 * Replacement of the app's backend: the endpoints under /yyapi/corporation/ (clubs: follows, members and their
 * duties, applications, says ("shuoshuo") with replies and likes, photos, activities, messages to a club).
 * club_members rows: {cid, uid, duty, state, realname, ...}, state "1" member, "3" application waiting (审核中, as isjoinclub tells it);
 * duty "创建者" for the founder, another duty (社长, 部长, ...) for the main members, "" for the others.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class CorporationApi {
	static final String FOUNDER = "创建者";

	static void register(final BackendServer s) {
		final Db db = s.db;

		// clubtype 0 全部, 1-6 by type; order 0 最新, 1 最热 (关注与成员多的在前)
		s.on("corporation/listclubs", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject club : Db.pageBefore(ofType(db, req.p("clubtype")), "id", "0", Integer.MAX_VALUE)) {
				if (club.optString("clubname").contains(req.p("title"))) {
					rows.add(club(db, club, req.uid()));
				}
			}
			if (req.p("order").equals("1")) {
				rows.sort((a, b) -> b.optInt("followusernum") + b.optInt("scale") - a.optInt("followusernum") - a.optInt("scale"));
			}
			return TogetherApi.list(Db.page(rows, req.p("page"), TogetherApi.PAGE));
		});

		s.on("corporation/corporationnum", req -> BackendServer.ok(String.valueOf(ofType(db, req.p("clubtype")).size())));

		// the clubs a user belongs to (founded or joined)
		s.on("corporation/myclubs", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject member : db.find("club_members", "uid", req.uid(), "state", "1")) {
				JSONObject club = db.get("clubs", member.optString("cid"));
				if (club != null) {
					rows.add(club(db, club, req.uid()));
				}
			}
			return TogetherApi.list(rows);
		});

		s.on("corporation/myfollowclubs", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject follow : Db.pageBefore(db.find("club_follows", "uid", req.uid()), "id", "0", Integer.MAX_VALUE)) {
				JSONObject club = db.get("clubs", follow.optString("cid"));
				if (club != null) {
					rows.add(club(db, club, req.uid()));
				}
			}
			return TogetherApi.list(rows);
		});

		s.on("corporation/clubdetail", req -> {
			JSONObject club = db.get("clubs", req.p("clubid"));
			if (club == null) {
				return BackendServer.fail("6003", "该社团不存在");
			}
			JSONObject member = db.first("club_members", "cid", club.optString("id"), "uid", req.uid());
			String join = member == null ? "0" : member.optString("state").equals("3") ? "3" : member.optString("duty").equals(FOUNDER) ? "2" : "1";
			return BackendServer.ok(club(db, club, req.uid()).put("clublevel", club.optString("clublevel")).put("status", club.optString("status", "1"))
					.put("clubgrade", club.optString("clubgrade", "1")).put("background", club.optString("background"))
					.put("isfollowclub", db.first("club_follows", "cid", club.optString("id"), "uid", req.uid()) == null ? "0" : "1")
					.put("isjoinclub", join));
		});

		// 关注/取消关注: the club list tells the two apart by the message
		s.on("corporation/followclub", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (db.get("clubs", req.p("clubid")) == null) {
				return BackendServer.fail("6003", "该社团不存在");
			}
			return BackendServer.ok(db.toggle("club_follows", "cid", req.p("clubid"), "uid", req.uid()) ? "添加成功" : "删除成功", "");
		});

		// 申请加入: waits (审核中) until the club takes it
		s.on("corporation/joinclub", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (db.get("clubs", req.p("clubid")) == null) {
				return BackendServer.fail("6003", "该社团不存在");
			}
			JSONObject member = db.first("club_members", "cid", req.p("clubid"), "uid", req.uid());
			if (member != null) {
				return BackendServer.fail("6005", member.optString("state").equals("3") ? "已提交申请, 请等待审核" : "你已是该社团成员");
			}
			JSONObject row = new JSONObject().put("cid", req.p("clubid")).put("uid", req.uid()).put("duty", "").put("state", "3");
			for (String field : new String[] {"sex", "zhuanye", "phone", "schoolnum", "qq", "content"}) {
				row.put(field, req.p(field));
			}
			db.insert("club_members", row.put("realname", req.p("username")));
			return BackendServer.ok("申请成功", "");
		});

		s.on("corporation/clubmainmembers", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject member : db.find("club_members", "cid", req.p("clubid"), "state", "1")) {
				if (!member.optString("duty").isEmpty()) {
					rows.add(member(db, member));
				}
			}
			return TogetherApi.list(rows);
		});

		// the other members, page by page; an empty later page is 2000 [] (any other code hides the whole section)
		s.on("corporation/clubmembers", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject member : db.find("club_members", "cid", req.p("clubid"), "state", "1", "duty", "")) {
				rows.add(member(db, member));
			}
			List<JSONObject> page = Db.page(rows, req.p("page"), 20);
			return rows.isEmpty() ? BackendServer.empty() : BackendServer.ok(new JSONArray(page));
		});

		s.on("corporation/clublistactivity", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : Db.pageBefore(db.find("activities", "cid", req.p("clubid")), "id", "0", Integer.MAX_VALUE)) {
				rows.add(ActivityApi.item(row));
			}
			return TogetherApi.list(rows);
		});

		s.on("corporation/clubshuoshuolist", req -> {
			JSONObject club = db.get("clubs", req.p("clubid"));
			List<JSONObject> all = db.find("shuoshuo", "cid", req.p("clubid"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : Db.page(Db.pageBefore(all, "id", "0", Integer.MAX_VALUE), req.p("page"), TogetherApi.PAGE)) {
				rows.add(said(db, row, req.uid()).put("clubname", club == null ? "" : club.optString("clubname")));
			}
			if (rows.isEmpty()) {
				return BackendServer.empty();
			}
			return BackendServer.ok(new JSONObject().put("total", String.valueOf(all.size())).put("list", new JSONArray(rows)));
		});

		s.on("corporation/shuoshuodetail", req -> {
			JSONObject row = db.get("shuoshuo", req.p("id"));
			return row == null ? BackendServer.fail("6003", "该说说不存在或已被删除") : BackendServer.ok(said(db, row, req.uid()));
		});

		s.on("corporation/replyshuoshuo", req -> TogetherApi.replies(db, "shuoshuo_replies", req.p("shuoshuoid"), req.p("lastid")));

		s.on("corporation/replyshuoshuoadd", req -> {
			JSONObject said = db.get("shuoshuo", req.p("shuoshuoid"));
			if (said == null) {
				return BackendServer.fail("6003", "该说说不存在或已被删除");
			}
			return TogetherApi.addReply(db, "shuoshuo_replies", new JSONObject().put("pid", said.optString("id")).put("cid", said.optString("cid")), req);
		});

		// 赞/取消赞 (the app flips it first)
		s.on("corporation/followshuoshuo", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (db.get("shuoshuo", req.p("shuoshuoid")) == null) {
				return BackendServer.fail("6003", "该说说不存在或已被删除");
			}
			return BackendServer.ok(db.toggle("shuoshuo_likes", "pid", req.p("shuoshuoid"), "uid", req.uid()) ? "添加成功" : "删除成功", "");
		});

		s.on("corporation/delshuoshuoreply", req -> TogetherApi.delReply(db, "shuoshuo_replies", req));

		s.on("corporation/clubphoto", req -> {
			List<JSONObject> all = Db.pageBefore(db.find("club_photos", "cid", req.p("clubid")), "id", "0", Integer.MAX_VALUE);
			JSONArray urls = new JSONArray();
			for (JSONObject photo : Db.page(all, req.p("page"), 12)) {
				urls.put(photo.optString("img"));
			}
			if (urls.length() == 0) {
				return BackendServer.empty();
			}
			return BackendServer.ok(new JSONObject().put("total", String.valueOf(all.size())).put("list", urls));
		});

		// 给社团留言
		s.on("corporation/addclubmessage", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (db.get("clubs", req.p("cid")) == null) {
				return BackendServer.fail("6003", "该社团不存在");
			}
			if (req.p("content").trim().isEmpty()) {
				return BackendServer.fail("6001", "请填写内容");
			}
			JSONObject row = db.insert("club_messages", new JSONObject().put("cid", req.p("cid")).put("uid", req.uid())
					.put("from", "user").put("content", req.p("content")));
			return BackendServer.ok("留言成功", new JSONObject().put("id", row.optString("id")));
		});

		// this user's messages to the club and the club's answers to them (from "user"/"club"), newest first
		s.on("corporation/clubmessagelist", req -> {
			List<JSONObject> rows = new ArrayList<JSONObject>();
			List<JSONObject> all = Db.pageBefore(db.find("club_messages", "cid", req.p("cid"), "uid", req.uid()), "id", "0", Integer.MAX_VALUE);
			for (JSONObject row : Db.page(all, req.p("page"), 20)) {
				rows.add(db.withAuthor(new JSONObject(row.toString())).put("from", row.optString("from", "user")).put("img", row.optString("img")));
			}
			return TogetherApi.list(rows);
		});
	}

	private static List<JSONObject> ofType(Db db, String clubtype) {
		return clubtype.isEmpty() || clubtype.equals("0") ? db.table("clubs") : db.find("clubs", "clubtype", clubtype);
	}

	/** C + follow: {id, clubname, logo, scale (members), post_count (says), description, followusernum, follow}. */
	static JSONObject club(Db db, JSONObject club, String uid) throws Exception {
		String id = club.optString("id");
		return new JSONObject().put("id", id).put("clubname", club.optString("clubname")).put("logo", club.optString("logo"))
				.put("scale", String.valueOf(db.find("club_members", "cid", id, "state", "1").size()))
				.put("post_count", String.valueOf(db.find("shuoshuo", "cid", id).size()))
				.put("description", club.optString("description"))
				.put("followusernum", String.valueOf(db.find("club_follows", "cid", id).size()))
				.put("follow", db.first("club_follows", "cid", id, "uid", uid) == null ? "0" : "1");
	}

	/** {uid, realname, headimg, dutyname, sex, nickname}. */
	private static JSONObject member(Db db, JSONObject member) throws Exception {
		JSONObject user = db.user(member.optString("uid"));
		JSONObject row = db.withAuthor(new JSONObject().put("uid", member.optString("uid")));
		return row.put("realname", member.optString("realname", user.optString("name")))
				.put("dutyname", member.optString("duty").isEmpty() ? "成员" : member.optString("duty"));
	}

	/** A club say as the app reads it: like a post, with its pictures in imgdata. */
	private static JSONObject said(Db db, JSONObject row, String uid) throws Exception {
		JSONObject said = db.withAuthor(new JSONObject(row.toString()));
		String id = row.optString("id");
		JSONArray imgs = Db.images(row.opt("imgdata"));
		said.put("imgdata", imgs).put("imgnum", String.valueOf(imgs.length()));
		if (imgs.length() == 1 && !row.has("imginfo")) {
			said.put("imginfo", new JSONObject().put("width", "300").put("height", "300"));
		}
		said.put("content", row.optString("content"));
		said.put("reply_count", String.valueOf(db.find("shuoshuo_replies", "pid", id).size()));
		said.put("love_count", String.valueOf(db.find("shuoshuo_likes", "pid", id).size()));
		return said.put("islove", db.first("shuoshuo_likes", "pid", id, "uid", uid) == null ? "0" : "1");
	}
}
