// Stand-in for the app's backend: the parts market (listings, favourites, listing comments).
package backend;

import backend.Backend.ApiError;
import backend.Backend.Comment;
import backend.Backend.Listing;
import backend.Backend.Req;
import backend.Backend.User;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import static backend.Backend.map;

final class Market {
    private Market() { }

    static void register(Backend b) {
        b.list("/message/searchMessage.do", r -> {
            Integer assay = r.opt("assayId"), brand = r.opt("brandId"), model = r.opt("brandModelId"), types = r.opt("typesId");
            String text = r.str("content").toLowerCase();
            String area = r.str("address");
            List<Listing> all = new ArrayList<>(b.listings.values());
            Comparator<Listing> order;
            switch (r.num("orderBy", 0)) {
                case 1: order = Comparator.comparingDouble(Market::price); break;
                case 2: order = Comparator.comparingDouble(l -> -price(l)); break;
                case 3: order = Comparator.comparingInt(l -> l.fans.size() + l.comments); break;
                default: order = Comparator.comparingLong(l -> l.time);
            }
            all.sort(order.thenComparingLong(l -> l.time));
            return views(b, r, all, l -> (assay == null || assay.equals(l.assayId)) && (brand == null || brand.equals(l.brandId))
                    && (model == null || l.model != null && model == l.model.id) && (types == null || types.equals(l.typesId))
                    && (area.isEmpty() || area.equals(l.address))
                    && (l.title + "\n" + l.description).toLowerCase().contains(text));
        });
        b.on("/message/saveMessage.do", r -> {
            Listing l = new Listing();
            l.id = r.need("message_id", "The listing has no id");
            if (b.listings.containsKey(l.id)) throw new ApiError("This listing already exists");
            l.userId = b.me(r).id;
            l.title = r.need("title", "Please enter a title");
            l.description = r.str("description");
            l.model = b.models.get(r.num("brand_model_id", 0));
            l.brandId = l.model != null ? Integer.valueOf(l.model.brand.id) : r.opt("brand_id");
            l.assayId = r.num("assay_id", 1);
            l.type = r.str("type");
            l.originalCost = r.str("original_cost");
            l.freight = r.str("freight");
            l.typesId = r.opt("types_id");
            l.price = r.need("price", "Please enter a price");
            l.address = r.str("address");
            l.path = r.str("path");
            l.time = System.currentTimeMillis();
            b.listings.put(l.id, l);
            return null;
        });
        b.on("/message/getOneMessage.do", r -> {
            Listing l = listing(b, r);
            User u = b.users.get(l.userId);
            String brandName = "";
            for (Backend.Brand br : b.brands) if (l.brandId != null && br.id == l.brandId) brandName = br.name;
            return map("id", l.id, "userId", l.userId, "originalCost", l.originalCost, "price", l.price, "updateTime", l.time,
                    "description", l.description, "title", l.title, "brandModelName", l.model == null ? "" : l.model.name,
                    "path", l.path, "phone", u == null ? "" : u.phone, "brandName", brandName, "assayId", l.assayId);
        });
        b.on("/message/saveAttention.do", r -> {
            Listing l = listing(b, r);
            l.fans.add(b.me(r).id);
            return null;
        });
        b.on("/message/delMessage.do", r -> {
            Listing l = listing(b, r);
            if (l.userId != b.me(r).id) throw new ApiError("You can only delete your own listing");
            b.listings.remove(l.id);
            b.listingComments.removeIf(c -> c.parent.equals(l.id));
            return null;
        });
        b.list("/message/getComment.do", r -> {
            Listing l = listing(b, r);
            List<Object> out = new ArrayList<>();
            for (Comment c : b.page(r, b.listingComments, c -> c.time, c -> c.parent.equals(l.id)))
                out.add(b.commentView(c, "messageComment", "messageId"));
            return out;
        });
        b.on("/message/addComment.do", r -> {
            Listing l = listing(b, r);
            Comment c = b.comment(r, b.listingComments, "listingComment", l.id, false);
            l.comments++;
            return map("id", c.id);
        });
        b.list("/message/getMessageByUserId.do", r -> newest(b, r, l -> l.userId == r.num("userId", 0)));
        b.list("/message/getOthersMessageByUserId.do", r -> newest(b, r, l -> l.userId == r.num("otherId", 0)));
        b.list("/message/getAllAttention.do", r -> newest(b, r, l -> l.fans.contains(r.num("userId", 0))));
    }

    static List<Object> newest(Backend b, Req r, Predicate<Listing> keep) {
        return views(b, r, new ArrayList<>(b.listings.values()), keep);
    }

    static List<Object> views(Backend b, Req r, List<Listing> ascending, Predicate<Listing> keep) {
        List<Object> out = new ArrayList<>();
        for (Listing l : b.page(r, ascending, l -> l.time, keep))
            out.add(map("id", l.id, "avatar", b.avatarOf(l.userId), "userName", b.nameOf(l.userId), "userId", l.userId,
                    "address", l.address, "price", l.price, "updateTime", l.time, "path", l.path, "title", l.title, "assayId", l.assayId));
        return out;
    }

    static Listing listing(Backend b, Req r) {
        Listing l = b.listings.get(r.str("messageId"));
        if (l == null) throw new ApiError("This listing no longer exists");
        return l;
    }

    static double price(Listing l) {
        try { return Double.parseDouble(l.price.replaceAll("[^0-9.]", "")); } catch (NumberFormatException e) { return 0; }
    }
}
