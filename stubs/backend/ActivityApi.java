/* Replacement of the app's backend: the endpoints under /yyapi/activity/. */
package backend;

class ActivityApi {
	static void register(final BackendServer s) {
	}
}
