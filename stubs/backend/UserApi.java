/* Replacement of the app's backend: the endpoints under /yyapi/user/. */
package backend;

class UserApi {
	static void register(final BackendServer s) {
	}
}
