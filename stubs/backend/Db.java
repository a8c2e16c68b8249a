/*
 * Replacement of the app's backend: its state, kept in memory. Every table is a list of JSON rows with a numeric "id"
 * (ids rise, so "newest first" is "highest id first"); data.json gives the reference tables (schools, interests,
 * clubs, togethers, groups, adv, notice, ...) and "appinfo", and the endpoints add the rest as they need them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Db {
	public final JSONObject data;
	private final Map<String, List<JSONObject>> tables = new HashMap<String, List<JSONObject>>();
	private int lastId = 1000;

	Db(JSONObject data) throws Exception {
		this.data = data;
		for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
			String name = keys.next();
			JSONArray rows = data.optJSONArray(name);
			if (rows != null) {
				for (int i = 0; i < rows.length(); i++) {
					JSONObject row = rows.getJSONObject(i);
					table(name).add(row);
					lastId = Math.max(lastId, row.optInt("id"));
				}
			}
		}
	}

	/** The key that _sign is made with. */
	public String key() {
		return data.optJSONObject("appinfo").optString("YYAPI_KEY");
	}

	public List<JSONObject> table(String name) {
		List<JSONObject> rows = tables.get(name);
		if (rows == null) {
			rows = new ArrayList<JSONObject>();
			tables.put(name, rows);
		}
		return rows;
	}

	/** Adds a row under a new id (and create_time, in seconds, when it has none) and returns it. */
	public JSONObject insert(String name, JSONObject row) throws Exception {
		row.put("id", String.valueOf(++lastId));
		if (!row.has("create_time")) {
			row.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
		}
		table(name).add(row);
		return row;
	}

	/** The row with this id, or null. */
	public JSONObject get(String name, String id) {
		for (JSONObject row : table(name)) {
			if (row.optString("id").equals(id)) {
				return row;
			}
		}
		return null;
	}

	/** The rows whose fields equal the given values: find("likes", "uid", uid, "lid", lid). */
	public List<JSONObject> find(String name, String... fieldsAndValues) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject row : table(name)) {
			boolean match = true;
			for (int i = 0; i < fieldsAndValues.length; i += 2) {
				match &= row.optString(fieldsAndValues[i]).equals(fieldsAndValues[i + 1]);
			}
			if (match) {
				found.add(row);
			}
		}
		return found;
	}

	/** The user row of this uid (table "users"), or an empty row. */
	public JSONObject user(String uid) {
		JSONObject user = get("users", uid);
		return user == null ? new JSONObject() : user;
	}

	/** Copies the author's nickname, headimg and sex (of the row's "uid") into the row, as the app's lists read them. */
	public JSONObject withAuthor(JSONObject row) throws Exception {
		JSONObject user = user(row.optString("uid"));
		row.put("nickname", user.optString("nickname"));
		row.put("headimg", user.optString("headimg"));
		row.put("sex", user.optString("sex", "0"));
		return row;
	}

	/** A post as the app's lists read it (P): typeid "1" a row of "posts" (replies in "post_replies"), "2" a row of
	 * "group_posts" (replies in "group_replies"); author (hidden when anonymous), reply and like counts, islove of uid,
	 * imgs with imgnum, and imginfo when there is one image. */
	public JSONObject post(JSONObject row, String typeid, String uid) throws Exception {
		JSONObject post = withAuthor(new JSONObject(row.toString()));
		String id = row.optString("id");
		if (row.optString("anonymity").equals("1")) {
			post.put("nickname", "").put("headimg", "");
		}
		JSONArray imgs = images(row.opt("imgs"));
		post.put("imgs", imgs).put("imgnum", String.valueOf(imgs.length()));
		if (imgs.length() == 1 && !row.has("imginfo")) {
			post.put("imginfo", new JSONObject().put("width", "300").put("height", "300"));
		}
		post.put("content", row.optString("content")).put("anonymity", row.optString("anonymity", "0"));
		post.put("reply_count", String.valueOf(find(typeid.equals("2") ? "group_replies" : "post_replies", "pid", id).size()));
		post.put("love_count", String.valueOf(find("likes", "typeid", typeid, "lid", id).size()));
		post.put("islove", find("likes", "typeid", typeid, "lid", id, "uid", uid).isEmpty() ? "0" : "1");
		return post;
	}

	/** An image list kept as a JSON array or as its text; "" entries dropped. */
	public static JSONArray images(Object value) throws Exception {
		JSONArray given = value instanceof JSONArray ? (JSONArray) value
				: value instanceof String && ((String) value).startsWith("[") ? new JSONArray((String) value) : new JSONArray();
		JSONArray imgs = new JSONArray();
		for (int i = 0; i < given.length(); i++) {
			if (!given.optString(i).isEmpty()) {
				imgs.put(given.optString(i));
			}
		}
		return imgs;
	}

	/** Whether uid has hidden this post (common/dislike). */
	public boolean hidden(String typeid, String id, String uid) {
		return first("dislikes", "typeid", typeid, "did", id, "uid", uid) != null;
	}

	public JSONObject first(String name, String... fieldsAndValues) {
		List<JSONObject> found = find(name, fieldsAndValues);
		return found.isEmpty() ? null : found.get(0);
	}

	public void remove(String name, JSONObject row) {
		table(name).remove(row);
	}

	/** Adds the row when no row matches, else removes the matches; true when it was added. */
	public boolean toggle(String name, String... fieldsAndValues) throws Exception {
		List<JSONObject> found = find(name, fieldsAndValues);
		if (!found.isEmpty()) {
			table(name).removeAll(found);
			return false;
		}
		JSONObject row = new JSONObject();
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			row.put(fieldsAndValues[i], fieldsAndValues[i + 1]);
		}
		insert(name, row);
		return true;
	}

	/** Newest first, below the cursor (lastid "0" or "" = first page), at most size rows. */
	public static List<JSONObject> pageBefore(List<JSONObject> rows, String field, String cursor, int size) {
		List<JSONObject> page = new ArrayList<JSONObject>();
		long below = cursor == null || cursor.isEmpty() || cursor.equals("0") ? Long.MAX_VALUE : Long.parseLong(cursor);
		List<JSONObject> sorted = new ArrayList<JSONObject>(rows);
		sorted.sort((a, b) -> Long.compare(b.optLong(field), a.optLong(field)));
		for (JSONObject row : sorted) {
			if (row.optLong(field) < below && page.size() < size) {
				page.add(row);
			}
		}
		return page;
	}

	/** Page number "0", "1", ... of the rows as given, size rows each. */
	public static List<JSONObject> page(List<JSONObject> rows, String page, int size) {
		int from = (page.isEmpty() ? 0 : Integer.parseInt(page)) * size;
		return from >= rows.size() ? new ArrayList<JSONObject>() : new ArrayList<JSONObject>(rows.subList(from, Math.min(rows.size(), from + size)));
	}
}
