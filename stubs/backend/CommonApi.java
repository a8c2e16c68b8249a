/* Replacement of the app's backend: the endpoints under /yyapi/common/. */
package backend;

class CommonApi {
	static void register(final BackendServer s) {
	}
}
