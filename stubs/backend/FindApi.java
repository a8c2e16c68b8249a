/* Replacement of the app's backend: the endpoints under /yyapi/find/. */
package backend;

class FindApi {
	static void register(final BackendServer s) {
	}
}
