/* Replacement of the app's backend: the endpoints under /yyapi/common/. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;

class CommonApi {
	private static final Random random = new Random();

	static void register(final BackendServer s) {
		final Db db = s.db;
		// 置顶公告：data.json 的 notice 作为一条官方帖子（uid 0）存进 posts，详情页用 together/showtogether 读它
		JSONObject notice = db.data.optJSONObject("notice");
		if (notice != null) {
			try {
				db.insert("posts", new JSONObject(notice.toString()).put("notice", "1").put("forum_id", "0").put("uid", "0"));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		s.on("common/adv", req -> {
			JSONArray ads = new JSONArray();
			for (JSONObject ad : db.find("adv", "adtype", req.p("adtype"))) {
				ads.put(new JSONObject().put("advspic", ad.optString("advspic")).put("link", ad.optString("link")));
			}
			return ads.length() == 0 ? BackendServer.empty() : BackendServer.ok(ads);
		});
		s.on("common/notice", req -> {
			List<JSONObject> notices = Db.pageBefore(db.find("posts", "notice", "1"), "id", "0", 1);
			return notices.isEmpty() ? BackendServer.empty() : BackendServer.ok(db.post(notices.get(0), "1", req.uid()));
		});

		// 点赞、隐藏、举报、收藏：typeid 1 扎堆/广场帖子，2 圈子帖子，3 活动（收藏）或用户（举报）
		s.on("common/like", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("4010", "请先登录");
			}
			boolean liked = db.toggle("likes", "typeid", req.p("typeid"), "lid", req.p("lid"), "uid", req.uid());
			return BackendServer.ok(liked ? "点赞成功" : "取消点赞", "");
		});
		s.on("common/dislike", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("4010", "请先登录");
			}
			if (!db.hidden(req.p("typeid"), req.p("did"), req.uid())) {
				db.insert("dislikes", new JSONObject().put("typeid", req.p("typeid")).put("did", req.p("did")).put("uid", req.uid()));
			}
			return BackendServer.ok("已设置隐藏", "");
		});
		s.on("common/report", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("4010", "请先登录");
			}
			db.insert("reports", new JSONObject().put("typeid", req.p("typeid")).put("rid", req.p("rid")).put("uid", req.uid())
					.put("content", req.p("content")));
			return BackendServer.ok("举报成功", "");
		});
		s.on("common/collection", req -> {
			if (req.uid().isEmpty()) {
				return BackendServer.fail("4010", "请先登录");
			}
			// 帖子页按 message 显示：删除成功 → 取消收藏，否则 → 添加收藏
			boolean added = db.toggle("collections", "typeid", req.p("typeid"), "cid", req.p("cid"), "uid", req.uid());
			return BackendServer.ok(added ? "添加成功" : "删除成功", "");
		});

		s.on("common/getinterest", req -> {
			JSONArray interests = new JSONArray();
			for (JSONObject interest : db.table("interests")) {
				interests.put(new JSONObject().put("id", interest.optString("id")).put("title", interest.optString("title"))
						.put("img", interest.optString("img")));
			}
			return BackendServer.ok(interests);
		});
		// 附近的学校：按与 (jd, wd) 的距离排序，km 保留一位小数
		s.on("common/getschool", req -> {
			final double jd = number(req.p("jd")), wd = number(req.p("wd"));
			List<JSONObject> schools = new ArrayList<JSONObject>();
			for (JSONObject school : db.table("schools")) {
				schools.add(school(school).put("km", String.format(java.util.Locale.ROOT, "%.1f", km(wd, jd, school.optDouble("wd"), school.optDouble("jd")))));
			}
			schools.sort((a, b) -> Double.compare(a.optDouble("km"), b.optDouble("km")));
			return BackendServer.ok(new JSONArray(Db.page(schools, "0", 20)));
		});
		s.on("common/getschoolbyname", req -> {
			JSONArray schools = new JSONArray();
			for (JSONObject school : db.table("schools")) {
				if (!req.p("schoolname").isEmpty() && (school.optString("school_name").contains(req.p("schoolname"))
						|| school.optString("abbreviation").contains(req.p("schoolname")))) {
					schools.put(school(school));
				}
			}
			// data 不是数组时 app 提示“未找到数据”
			return schools.length() == 0 ? BackendServer.fail("2001", "未找到数据") : BackendServer.ok(schools);
		});
		// 按兴趣推荐社团（没有兴趣时推荐全部），成员多的在前
		s.on("common/getcorporation", req -> {
			// 注册引导把勾选的兴趣爱好用逗号连成一个 interest[] 发来
			List<String> interests = new ArrayList<String>();
			for (String sent : req.all("interest[]")) {
				interests.addAll(Arrays.asList(sent.split(",")));
			}
			interests.remove("");
			List<JSONObject> clubs = new ArrayList<JSONObject>();
			for (JSONObject club : db.table("clubs")) {
				if (interests.isEmpty() || interests.contains(club.optString("interest"))) {
					String id = club.optString("id");
					clubs.add(new JSONObject().put("id", id).put("logo", club.optString("logo")).put("clubname", club.optString("clubname"))
							.put("clublevel", club.optString("clublevel", "1")).put("description", club.optString("description"))
							.put("people_num", String.valueOf(members(db, id))).put("post_num", String.valueOf(db.find("shuoshuo", "cid", id).size())));
				}
			}
			clubs.sort((a, b) -> b.optInt("people_num") - a.optInt("people_num"));
			return clubs.isEmpty() ? BackendServer.empty() : BackendServer.ok(new JSONArray(Db.page(clubs, "0", 10)));
		});

		// 七牛上传凭证：AccessKey:签名:UrlSafeBase64(上传策略)，SDK 从策略里读 scope 和 deadline
		s.on("common/getuploadtoken", req -> {
			String policy = new JSONObject().put("scope", "yyst").put("deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			Base64.Encoder base64 = Base64.getUrlEncoder();
			String encoded = base64.encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			// The signature is the Base64 of an MD5 hex digest of the key plus the policy, and the
			// access key is the fixed text yyst. Qiniu's tokens instead carry an HMAC-SHA1
			// signature made with a secret key, so only this replacement accepts these tokens.
			String sign = base64.encodeToString(com.allanix.yyst.utils.MD5.getMd5Value(db.key() + encoded).getBytes(StandardCharsets.UTF_8));
			return BackendServer.ok(new JSONObject().put("token", "yyst:" + sign + ":" + encoded));
		});
		// 短信验证码：记在 codes 表里，注册和找回密码时核对；没有短信网关，验证码打印在后端的输出里
		s.on("common/sendvalidatemassage", req -> {
			if (req.p("mobile").isEmpty()) {
				return BackendServer.fail("5001", "请输入手机号码");
			}
			if (db.first("users", "mobile", req.p("mobile")) != null) {
				return BackendServer.fail("5002", "该手机号已注册");
			}
			sendCode(db, req.p("mobile"));
			return BackendServer.ok("验证码已发送", "");
		});
		s.on("common/suggestion", req -> {
			if (req.p("content").trim().isEmpty()) {
				return BackendServer.fail("5001", "请填写反馈内容");
			}
			db.insert("suggestions", new JSONObject().put("content", req.p("content")));
			return BackendServer.ok("感谢您的反馈", "");
		});
	}

	/** Keeps a new 6-digit code for the mobile (replacing an older one) and "sends" it. */
	static String sendCode(Db db, String mobile) throws Exception {
		for (JSONObject old : db.find("codes", "mobile", mobile)) {
			db.remove("codes", old);
		}
		String code = String.format("%06d", random.nextInt(1000000));
		db.insert("codes", new JSONObject().put("mobile", mobile).put("code", code));
		System.out.println("短信验证码 " + code + " → " + mobile);
		return code;
	}

	/** Members of a club: joined or its creator, not pending (state 3 = 审核中). */
	static int members(Db db, String cid) {
		int count = 0;
		for (JSONObject member : db.find("club_members", "cid", cid)) {
			count += member.optString("state").equals("3") ? 0 : 1;
		}
		return count;
	}

	private static JSONObject school(JSONObject school) throws Exception {
		return new JSONObject().put("id", school.optString("id")).put("school_name", school.optString("school_name"))
				.put("abbreviation", school.optString("abbreviation"));
	}

	private static double number(String text) {
		try {
			return Double.parseDouble(text);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Great-circle distance in km between two (latitude, longitude) points. */
	private static double km(double wd1, double jd1, double wd2, double jd2) {
		double dLat = Math.toRadians(wd2 - wd1), dLon = Math.toRadians(jd2 - jd1);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(wd1)) * Math.cos(Math.toRadians(wd2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.asin(Math.sqrt(a));
	}
}
