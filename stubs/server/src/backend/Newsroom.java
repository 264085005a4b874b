// Stand-in for the app's backend: news articles (from the seed file), their likes and comments.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Comment;
import backend.Backend.News;
import backend.Backend.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static backend.Backend.map;

final class Newsroom {
    private Newsroom() { }

    static void register(Backend b) {
        b.list("/information/getAll.do", r -> {
            List<Object> out = new ArrayList<>();
            for (News n : b.page(r, b.news, n -> n.time, n -> true)) out.add(view(n, r));
            return out;
        });
        b.list("/information/search.do", r -> {
            int type = r.num("informationTypeId", 0);
            String text = r.str("content").toLowerCase();
            List<Object> out = new ArrayList<>();
            for (News n : b.page(r, b.news, n -> n.time, n -> (type <= 0 || n.typeId == type)
                    && (n.title + "\n" + n.text).toLowerCase().contains(text))) out.add(view(n, r));
            return out;
        });
        b.list("/information/getMore.do", r -> {
            News n = news(b, r);
            int type = r.num("informationTypeId", n.typeId);
            List<Object> out = new ArrayList<>();
            for (int i = b.news.size() - 1; i >= 0 && out.size() < 5; i--) {
                News o = b.news.get(i);
                if (o != n && o.typeId == type) out.add(view(o, r));
            }
            return out;
        });
        b.list("/information/getComment.do", r -> {
            News n = news(b, r);
            List<Object> out = new ArrayList<>();
            for (Comment c : b.page(r, b.newsComments, c -> c.time, c -> c.parent.equals(n.id)))
                out.add(b.commentView(c, "informationComment", "informationId"));
            return out;
        });
        b.on("/information/addComment.do", r -> {
            News n = news(b, r);
            Comment c = b.comment(r, b.newsComments, "newsComment", n.id, true);
            n.comments++;
            return map("id", c.id);
        });
        b.on("/information/addThumbUp.do", r -> {
            News n = news(b, r);
            if (!n.likes.add(b.me(r).id)) throw new ApiError("You have already liked this article");
            return null;
        });
    }

    static Map<String, Object> view(News n, Req r) {
        return map("informationId", n.id, "informationContent", n.content, "informationTitle", n.title,
                "informationCreatetime", n.time, "informationTypeId", n.typeId, "informationTypeName", n.typeName,
                "informationGreatNumber", n.likes.size(), "informationCommentNumber", n.comments,
                "isGreat", n.likes.contains(r.num("userId", 0)) ? 1 : 0);
    }

    static News news(Backend b, Req r) {
        for (News n : b.news) if (n.id == r.num("informationId", 0)) return n;
        throw new ApiError("This article no longer exists");
    }
}
