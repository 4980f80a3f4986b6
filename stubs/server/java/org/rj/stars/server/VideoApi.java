// Backend stand-in: videos (VideoService, VideoResolveService, the Youku open API).
package org.rj.stars.server;

final class VideoApi {

    private VideoApi() {
    }

    static void register(Router r, Store s) {
    }
}
