// Test-side access to the replacement's news (package backend): reads and adds operator news.
package backend;

import java.util.ArrayList;
import java.util.List;

public final class NewsSeed {
    private NewsSeed() { }

    /** Titles newest first, as /information/getAll.do lists them. */
    public static List<String> titles(Backend b) {
        synchronized (b) {
            List<String> out = new ArrayList<>();
            for (int i = b.news.size() - 1; i >= 0; i--) out.add(b.news.get(i).title);
            return out;
        }
    }

    /** Adds news older than all others until there are at least count. */
    public static void fill(Backend b, int count) {
        synchronized (b) {
            // The list must already hold one item, because each new one is timed an hour before
            // the current oldest. Example: with 3 items and count 5, "Older news 3" and then
            // "Older news 4" are inserted at the front.
            while (b.news.size() < count) {
                Backend.News n = new Backend.News();
                n.title = "Older news " + b.news.size();
                n.typeId = 9;  // a type of its own, so the seed articles keep their related news
                n.typeName = "Archive";
                n.text = n.title;
                n.content = Backend.GSON.toJson(List.of(Backend.map("content", n.title, "path", "")));
                n.time = b.news.get(0).time - 3600000L;
                n.id = b.next("news");
                b.news.add(0, n);
            }
        }
    }

    /** Adds an article newer than all others; drop takes it out again. */
    public static void publish(Backend b, String title) {
        synchronized (b) {
            Backend.News n = new Backend.News();
            n.title = n.text = title;
            n.typeId = 9;
            n.typeName = "Archive";
            n.content = Backend.GSON.toJson(List.of(Backend.map("content", title, "path", "")));
            // Stamped with the current time and appended at the end, so it sorts as the newest
            // item.
            n.time = System.currentTimeMillis();
            n.id = b.next("news");
            b.news.add(n);
        }
    }

    public static void drop(Backend b, String title) {
        synchronized (b) {
            // Removes every item with that title, not just the first.
            b.news.removeIf(n -> n.title.equals(title));
        }
    }
}
