// Stand-in for the app's backend: circles, their themes (posts) and theme comments.
package backend;

import backend.Backend.ApiError;
import backend.Backend.Circle;
import backend.Backend.Comment;
import backend.Backend.Req;
import backend.Backend.Theme;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Backend.map;

final class Circles {
    private Circles() { }

    static void register(Backend b) {
        b.list("/circle/getRecommend.do", r -> {
            List<Circle> all = new ArrayList<>(b.circles);
            all.sort(Comparator.comparingInt((Circle c) -> c.themes + c.fans.size()).thenComparingLong(c -> c.time));
            return views(b, r, all, c -> true);
        });
        b.list("/circle/getAll.do", r -> views(b, r, b.circles, c -> true));
        b.list("/circle/getAllByUserId.do", r -> {
            int me = r.num("userId", 0);
            return views(b, r, b.circles, c -> c.userId == me || c.fans.contains(me));
        });
        b.list("/circle/search.do", r -> {
            String text = r.str("content").toLowerCase();
            return views(b, r, b.circles, c -> (c.title + "\n" + c.des).toLowerCase().contains(text));
        });
        b.list("/circle/getCircleByOtherUserId.do", r -> views(b, r, b.circles, c -> c.userId == r.num("otherUserId", 0)));
        b.on("/circle/addCircle.do", r -> {
            Circle c = new Circle();
            c.userId = b.me(r).id;
            c.title = r.need("circleTitle", "Please enter a title");
            c.des = r.need("circleDes", "Please enter a description");
            c.path = r.str("circlePath");
            c.time = System.currentTimeMillis();
            c.id = b.next("circle");
            b.circles.add(c);
            return map("id", c.id);
        });
        b.on("/circle/updateCircle.do", r -> {
            Circle c = circle(b, r);
            if (c.userId != b.me(r).id) throw new ApiError("Only the creator can edit this circle");
            c.des = r.need("circleDes", "Please enter a description");
            if (!r.str("circlePath").isEmpty()) c.path = r.str("circlePath");
            return null;
        });
        b.on("/circle/addFavorites.do", r -> {
            Circle c = circle(b, r);
            c.fans.add(b.me(r).id);
            return map("id", c.id);
        });
        b.list("/theme/getAllByCircleId.do", r -> {
            Circle c = circle(b, r);
            int viewer = r.num("userId", 0);
            List<Object> out = new ArrayList<>();
            for (Theme t : b.page(r, b.themes, t -> t.time, t -> t.circleId == c.id))
                out.add(map("themeId", t.id, "themeContent", t.content, "themePath", t.path, "themeCreatetime", t.time,
                        "userId", t.userId, "userName", b.nameOf(t.userId), "headPath", b.avatarOf(t.userId), "themeTitle", t.title,
                        "circleId", t.circleId, "themeGreatNumber", t.likes.size(), "themeCommentNumber", t.comments,
                        "isGreat", t.likes.contains(viewer) ? 1 : 0));
            return out;
        });
        b.on("/theme/addThumbUp.do", r -> {
            Theme t = theme(b, r);
            t.likes.add(b.me(r).id);
            return map("id", t.id);
        });
        b.on("/theme/addTheme.do", r -> {
            Circle c = circle(b, r);
            Theme t = new Theme();
            t.userId = b.me(r).id;
            t.circleId = c.id;
            t.title = r.str("themeTitle");
            t.content = r.need("content", "Please enter some text");
            t.path = r.str("themePath");
            t.time = System.currentTimeMillis();
            t.id = b.next("theme");
            b.themes.add(t);
            c.themes++;
            return map("id", t.id);
        });
        b.list("/theme/getComment.do", r -> {
            Theme t = theme(b, r);
            List<Object> out = new ArrayList<>();
            for (Comment c : b.page(r, b.themeComments, c -> c.time, c -> c.parent.equals(t.id)))
                out.add(b.commentView(c, "themeComment", "themeId"));
            return out;
        });
        b.on("/theme/addComment.do", r -> {
            Theme t = theme(b, r);
            Comment c = b.comment(r, b.themeComments, "themeComment", t.id, true);
            t.comments++;
            return map("id", c.id);
        });
    }

    static List<Object> views(Backend b, Req r, List<Circle> ascending, Predicate<Circle> keep) {
        int viewer = r.num("userId", 0);
        List<Object> out = new ArrayList<>();
        for (Circle c : b.page(r, ascending, c -> c.time, keep))
            out.add(map("circleId", c.id, "circleTitle", c.title, "circleDes", c.des, "circleCreatetime", c.time,
                    "userId", c.userId, "userName", b.nameOf(c.userId), "circlePath", c.path, "circleStatus", 0,
                    "themeNumber", c.themes, "isCollect", c.fans.contains(viewer) ? 1 : 0));
        return out;
    }

    static Circle circle(Backend b, Req r) {
        for (Circle c : b.circles) if (c.id == r.num("circleId", 0)) return c;
        throw new ApiError("This circle no longer exists");
    }

    static Theme theme(Backend b, Req r) {
        for (Theme t : b.themes) if (t.id == r.num("themeId", 0)) return t;
        throw new ApiError("This post no longer exists");
    }
}
