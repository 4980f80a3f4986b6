// Backend stand-in: bars, i.e. events (BarService).
package org.rj.stars.server;

final class BarApi {

    private BarApi() {
    }

    static void register(Router r, Store s) {
    }
}
