// Backend stand-in: live rooms (LiveService).
package org.rj.stars.server;

final class LiveApi {

    private LiveApi() {
    }

    static void register(Router r, Store s) {
    }
}
