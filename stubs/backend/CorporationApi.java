/* Replacement of the app's backend: the endpoints under /yyapi/corporation/. */
package backend;

class CorporationApi {
	static void register(final BackendServer s) {
	}
}
