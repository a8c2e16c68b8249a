/* Replacement of the app's backend: the endpoints under /yyapi/group/. */
package backend;

class GroupApi {
	static void register(final BackendServer s) {
	}
}
