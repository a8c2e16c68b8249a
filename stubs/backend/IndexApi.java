/* Replacement of the app's backend: the endpoints under /yyapi/index/. */
package backend;

class IndexApi {
	static void register(final BackendServer s) {
		// unsigned: it hands out the key that later requests are signed with
		s.on("index/appinfo", req -> BackendServer.ok(s.db.data.getJSONObject("appinfo")));
	}
}
