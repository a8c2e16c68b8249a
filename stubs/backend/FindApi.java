/* Replacement of the app's backend: the endpoints under /yyapi/find/. */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class FindApi {
	static void register(final BackendServer s) {
		final Db db = s.db;
		// 发现页的话题（data.json 的 findtogether）：话题下是内容提到这个话题的扎堆帖子
		s.on("find/findtogether", req -> {
			JSONArray topics = new JSONArray();
			for (JSONObject topic : db.table("findtogether")) {
				topics.put(new JSONObject().put("id", topic.optString("id")).put("content", topic.optString("content")));
			}
			return BackendServer.ok(topics);
		});
		s.on("find/findtogetherlist", req -> {
			JSONObject topic = db.get("findtogether", req.p("id"));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject post : db.table("posts")) {
				if (topic != null && post.optString("content").contains(topic.optString("content")) && !db.hidden("1", post.optString("id"), req.uid())) {
					rows.add(post);
				}
			}
			return posts(db, Db.pageBefore(rows, "id", "0", 50), req.uid());
		});
		s.on("find/findh5list", req -> BackendServer.ok(new JSONArray(db.table("findh5list"))));
		// 曝光台：标题为“曝光台”的扎堆里的帖子，按 lastid 翻页
		s.on("find/exposure", req -> {
			JSONObject forum = db.first("togethers", "title", "曝光台");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject post : forum == null ? new ArrayList<JSONObject>() : db.find("posts", "forum_id", forum.optString("id"))) {
				if (!db.hidden("1", post.optString("id"), req.uid())) {
					rows.add(post);
				}
			}
			return posts(db, Db.pageBefore(rows, "id", req.p("lastid"), 10), req.uid());
		});
	}

	/** The rows as together posts (P + anonymity) seen by uid; 2001 when none. */
	private static JSONObject posts(Db db, List<JSONObject> rows, String uid) throws Exception {
		JSONArray posts = new JSONArray();
		for (JSONObject row : rows) {
			posts.put(db.post(row, "1", uid));
		}
		return posts.length() == 0 ? BackendServer.empty() : BackendServer.ok(posts);
	}
}
