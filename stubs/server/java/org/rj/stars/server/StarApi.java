// Backend stand-in: star pages (HomePageService, HomePageInfoService, FamousService, UserStarService).
package org.rj.stars.server;

final class StarApi {

    private StarApi() {
    }

    static void register(Router r, Store s) {
    }
}
