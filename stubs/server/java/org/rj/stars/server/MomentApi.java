// Backend stand-in: moments (BlogService, CommentService, MomentService, MyCommentsService).
package org.rj.stars.server;

final class MomentApi {

    private MomentApi() {
    }

    static void register(Router r, Store s) {
    }
}
