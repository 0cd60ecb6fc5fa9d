// Stand-in for the app's backend: 评论、提问、想法、点赞.
package stub.backend;

import java.util.Map;

class CommentApi {

    static void register(Map<String, Routes.Handler> m) {
    }
}
