/* Replacement of the app's backend: one form request (fields may repeat, as interest[] does). */
package backend;

import com.allanix.yyst.utils.MD5;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Req {
	/** Folder and name, e.g. "together/listtogether". */
	public final String path;
	private final Map<String, List<String>> fields;

	Req(String path, Map<String, List<String>> fields) {
		this.path = path;
		this.fields = fields;
	}

	/** A field's first value, "" when absent. */
	public String p(String name) {
		List<String> values = fields.get(name);
		return values == null || values.isEmpty() ? "" : values.get(0);
	}

	/** All values of a repeated field. */
	public List<String> all(String name) {
		List<String> values = fields.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	public boolean has(String name) {
		return fields.containsKey(name);
	}

	public String uid() {
		return p("uid");
	}

	/** _sign = MD5(key + last path segment [+ uid when the request carries one]); the empty key of the first requests counts too. */
	boolean signed(String key) {
		String name = path.substring(path.lastIndexOf('/') + 1) + (has("uid") ? p("uid") : "");
		String sign = p("_sign");
		return sign.equalsIgnoreCase(MD5.getMd5Value(key + name)) || sign.equalsIgnoreCase(MD5.getMd5Value(name));
	}
}
