/* Replacement of the app's backend: the endpoints under /yyapi/together/. */
package backend;

class TogetherApi {
	static void register(final BackendServer s) {
	}
}
