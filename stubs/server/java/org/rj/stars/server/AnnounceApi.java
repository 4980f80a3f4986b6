// Backend stand-in: castings (AnnounceService, AnnounceDetailService).
package org.rj.stars.server;

final class AnnounceApi {

    private AnnounceApi() {
    }

    static void register(Router r, Store s) {
    }
}
