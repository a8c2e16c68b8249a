/*
 * Replacement of the app's backend: the endpoints under /yyapi/activity/ (events: list and filters, sign-up, publish
 * and edit, the sign-ups of one's own event). activities rows: {uid (publisher), cid (club, optional), title, sTime,
 * eTime ("yyyy-MM-dd HH:mm"), address, content, type (category label), schoolid (the publisher's school), headimg};
 * signups rows: {aid, uid, name, phone}.
 */
package backend;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

class ActivityApi {
	static final double LOCAL_KM = 50;

	static void register(final BackendServer s) {
		final Db db = s.db;

		// type: category label or "" ; time 0 全时段 1 今天 2 明天 3 本周 4 本周末 5 本月 6 已结束;
		// area 0 全区域, 1 本校 (the user's school), 2 本地 (schools within LOCAL_KM of it);
		// order 0 最新, 1 最热 (报名多的在前); title: part of the title; page
		s.on("activity/listactivity", req -> {
			JSONObject user = db.user(req.uid());
			long[] span = span(req.p("time"));
			long now = System.currentTimeMillis();
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject row : Db.pageBefore(db.table("activities"), "id", "0", Integer.MAX_VALUE)) {
				long start = millis(row.optString("sTime"));
				long end = millis(row.optString("eTime"));
				boolean inTime = req.p("time").equals("6") ? end < now : span == null || (start < span[1] && end >= span[0]);
				boolean inArea = req.p("area").equals("1") ? row.optString("schoolid").equals(user.optString("schoolid"))
						: !req.p("area").equals("2") || near(db.get("schools", user.optString("schoolid")), db.get("schools", row.optString("schoolid")));
				if (inTime && inArea && (req.p("type").isEmpty() || row.optString("type").equals(req.p("type")))
						&& row.optString("title").contains(req.p("title"))) {
					rows.add(row);
				}
			}
			if (req.p("order").equals("1")) {
				rows.sort((a, b) -> db.find("signups", "aid", b.optString("id")).size() - db.find("signups", "aid", a.optString("id")).size());
			}
			List<JSONObject> items = new ArrayList<JSONObject>();
			for (JSONObject row : Db.page(rows, req.p("page"), TogetherApi.PAGE)) {
				items.add(item(row));
			}
			return TogetherApi.list(items);
		});

		s.on("activity/useractivitystatus", req -> {
			JSONObject row = db.get("activities", req.p("id"));
			if (row == null) {
				return BackendServer.fail("6003", "该活动不存在");
			}
			return BackendServer.ok(new JSONObject()
					.put("rstatus", String.valueOf(db.first("signups", "aid", req.p("id"), "uid", req.uid()) != null))
					.put("cstatus", String.valueOf(db.first("collections", "typeid", "3", "cid", req.p("id"), "uid", req.uid()) != null))
					.put("state", state(row)));
		});

		s.on("activity/regactivity", req -> {
			JSONObject row = db.get("activities", req.p("aid"));
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			if (row == null) {
				return BackendServer.fail("6003", "该活动不存在");
			}
			if (state(row).equals("2")) {
				return BackendServer.fail("6006", "活动已结束");
			}
			if (db.first("signups", "aid", req.p("aid"), "uid", req.uid()) != null) {
				return BackendServer.fail("6005", "你已报名该活动");
			}
			if (req.p("name").trim().isEmpty() || req.p("phone").trim().isEmpty()) {
				return BackendServer.fail("6001", "请填写姓名和电话");
			}
			db.insert("signups", new JSONObject().put("aid", req.p("aid")).put("uid", req.uid()).put("name", req.p("name")).put("phone", req.p("phone")));
			return BackendServer.ok("报名成功", "");
		});

		s.on("activity/addactivity", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("5006", "请先登录");
			}
			JSONObject row = new JSONObject().put("uid", req.uid()).put("cid", "").put("address", "").put("type", "其他").put("headimg", "");
			row.put("schoolid", db.user(req.uid()).optString("schoolid"));
			String wrong = fill(row, req);
			if (wrong != null) {
				return BackendServer.fail("9000", wrong);
			}
			db.insert("activities", row);
			return BackendServer.ok("发布成功", new JSONObject().put("id", row.optString("id")));
		});

		// one's own event for editing: explain = the text, sTime/eTime in Unix seconds
		s.on("activity/editactivity", req -> {
			JSONObject row = own(db, req.p("aid"), req.uid());
			if (row == null) {
				return BackendServer.fail("6002", "只能编辑自己发布的活动");
			}
			return BackendServer.ok(new JSONObject().put("title", row.optString("title")).put("explain", row.optString("content"))
					.put("sTime", String.valueOf(millis(row.optString("sTime")) / 1000)).put("eTime", String.valueOf(millis(row.optString("eTime")) / 1000)));
		});

		s.on("activity/updateactivity", req -> {
			JSONObject row = own(db, req.p("id"), req.uid());
			if (row == null) {
				return BackendServer.fail("6002", "只能修改自己发布的活动");
			}
			JSONObject changed = new JSONObject(row.toString());
			String wrong = fill(changed, req);
			if (wrong != null) {
				return BackendServer.fail("9000", wrong);
			}
			for (String field : new String[] {"title", "sTime", "eTime", "content"}) {
				row.put(field, changed.optString(field));
			}
			return BackendServer.ok("修改成功", "");
		});

		s.on("activity/regactivitylist", req -> {
			if (own(db, req.p("id"), req.uid()) == null) {
				return BackendServer.fail("6002", "只能查看自己发布的活动的报名");
			}
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject signup : Db.pageBefore(db.find("signups", "aid", req.p("id")), "id", "0", Integer.MAX_VALUE)) {
				rows.add(new JSONObject().put("id", signup.optString("id")).put("uid", signup.optString("uid")).put("name", signup.optString("name"))
						.put("phone", signup.optString("phone")).put("create_time", signup.optString("create_time")));
			}
			return TogetherApi.list(rows);
		});
	}

	/** A: {id, headimg, title, sTime, eTime, address, state}. */
	static JSONObject item(JSONObject row) throws Exception {
		return new JSONObject().put("id", row.optString("id")).put("headimg", row.optString("headimg")).put("title", row.optString("title"))
				.put("sTime", row.optString("sTime")).put("eTime", row.optString("eTime")).put("address", row.optString("address")).put("state", state(row));
	}

	/** 1 进行中, 2 已结束, 3 未开始, by the time now. */
	static String state(JSONObject row) {
		long now = System.currentTimeMillis();
		return now < millis(row.optString("sTime")) ? "3" : now > millis(row.optString("eTime")) ? "2" : "1";
	}

	/** Milliseconds of "yyyy-MM-dd HH:mm[:ss]", or -1 when it is no such date. */
	static long millis(String date) {
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			format.setLenient(false);
			return format.parse(date.length() > 16 ? date.substring(0, 16) : date).getTime();
		} catch (Exception e) {
			return -1;
		}
	}

	/** Whether both schools are known and lie within LOCAL_KM of each other (jd longitude, wd latitude). */
	private static boolean near(JSONObject a, JSONObject b) {
		if (a == null || b == null) {
			return false;
		}
		double dLat = Math.toRadians(b.optDouble("wd") - a.optDouble("wd")), dLon = Math.toRadians(b.optDouble("jd") - a.optDouble("jd"));
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.optDouble("wd"))) * Math.cos(Math.toRadians(b.optDouble("wd"))) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(h)) <= LOCAL_KM;
	}

	/** The event of this id published by this uid, or null. */
	private static JSONObject own(Db db, String id, String uid) {
		JSONObject row = db.get("activities", id);
		return row != null && !uid.isEmpty() && row.optString("uid").equals(uid) ? row : null;
	}

	/** Puts title, sTime, eTime and content of req into the row; the message when one is wrong. */
	private static String fill(JSONObject row, Req req) throws Exception {
		long start = millis(req.p("stime"));
		long end = millis(req.p("etime"));
		if (req.p("title").trim().isEmpty()) {
			return "请填写活动标题";
		}
		if (start < 0 || end < 0) {
			return "请选择活动时间";
		}
		if (end < start) {
			return "结束时间不能早于开始时间";
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		row.put("title", req.p("title")).put("content", req.p("content"))
				.put("sTime", format.format(start)).put("eTime", format.format(end));
		return null;
	}

	/** [from, to) in milliseconds of the time filter 1-5, or null for all time. */
	private static long[] span(String time) {
		Calendar from = Calendar.getInstance();
		from.set(Calendar.HOUR_OF_DAY, 0);
		from.set(Calendar.MINUTE, 0);
		from.set(Calendar.SECOND, 0);
		from.set(Calendar.MILLISECOND, 0);
		Calendar to = (Calendar) from.clone();
		if (time.equals("1")) {
			to.add(Calendar.DATE, 1);
		} else if (time.equals("2")) {
			from.add(Calendar.DATE, 1);
			to.add(Calendar.DATE, 2);
		} else if (time.equals("3") || time.equals("4")) {
			// 本周: Monday to Sunday; 本周末: its Saturday and Sunday
			int fromMonday = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			from.add(Calendar.DATE, -fromMonday + (time.equals("4") ? 5 : 0));
			to.add(Calendar.DATE, 7 - fromMonday);
		} else if (time.equals("5")) {
			from.set(Calendar.DAY_OF_MONTH, 1);
			to.setTime(from.getTime());
			to.add(Calendar.MONTH, 1);
		} else {
			return null;
		}
		return new long[] {from.getTimeInMillis(), to.getTimeInMillis()};
	}
}
