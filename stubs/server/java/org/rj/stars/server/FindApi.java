// Backend stand-in: find tab (DiscoveryService, ContactService).
package org.rj.stars.server;

final class FindApi {

    private FindApi() {
    }

    static void register(Router r, Store s) {
    }
}
