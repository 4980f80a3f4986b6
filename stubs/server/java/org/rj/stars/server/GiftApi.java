// Backend stand-in: gifts and coins (GiftService, MyGiftsService, PrepaidService, ActivityService).
package org.rj.stars.server;

final class GiftApi {

    private GiftApi() {
    }

    static void register(Router r, Store s) {
    }
}
