// Backend stand-in: home tab lists (HomePageStarService, StarService, RecommendService, RecStarService, RecStarInfoService, HomeUserService).
package org.rj.stars.server;

final class HomeApi {

    private HomeApi() {
    }

    static void register(Router r, Store s) {
    }
}
