// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.needLogin;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.refuse;

/**
 * The member's messages on listings (member/comment_list_action): those of comments.json and the enquiries
 * sent since (PropertyDetailApi.MESSAGES). get_comment_owner lists those on the member's own listings,
 * get_comment_by_others those the member sent, newest first, paged; delete_comment takes one off the
 * member's own side of it (the receiver's or the sender's list).
 */
final class CommentApi {
    static final JsonArray COMMENTS = BackendServer.load("comments.json").getAsJsonArray();

    private CommentApi() {}

    /** The listing's owner receives the message. */
    private static String receiver(JsonObject c) {
        JsonObject p = BackendServer.find(BackendServer.PROPERTIES, "id", c.get("comment_adid").getAsString());
        return p == null ? "" : p.get("user_id").getAsString();
    }

    private static boolean deleted(JsonObject c, String side) {
        return c.has(side) && c.get(side).getAsString().equals("1");
    }

    static JsonObject handle(Req r) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        String me = u.get("user_id").getAsString(), action = r.p("action");
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : COMMENTS) all.add(e.getAsJsonObject());
        all.addAll(PropertyDetailApi.MESSAGES);
        if (action.equals("delete_comment")) {
            for (JsonObject c : all) {
                if (!c.get("comment_id").getAsString().equals(r.p("comment_id"))) continue;
                boolean received = receiver(c).equals(me), sent = c.get("userid").getAsString().equals(me);
                if (!received && !sent) return refuse("not_yours", "This message is neither to nor from you.");
                if (received) c.addProperty("comment_delete_itemowner", "1");
                if (sent) c.addProperty("comment_delete_buyer", "1");
                return okMsg("The message was deleted.", new JsonObject());
            }
            return refuse("no_comment", "No such message: " + r.p("comment_id"));
        }
        boolean sent = action.equals("get_comment_by_others");
        if (!sent && !action.equals("get_comment_owner")) return refuse("action_unknown", "Unknown comment action: " + action);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : all)
            if ((sent ? c.get("userid").getAsString() : receiver(c)).equals(me)
                    && !deleted(c, sent ? "comment_delete_buyer" : "comment_delete_itemowner")) mine.add(c);
        mine.sort((a, b) -> b.get("comment_date").getAsString().compareTo(a.get("comment_date").getAsString()));
        JsonObject res = BackendServer.page(r, mine, c -> {
            JsonObject o = new JsonObject();
            for (String k : c.keySet()) if (k.startsWith("comment_")) o.add(k, c.get(k));
            o.addProperty("comment_receiver", receiver(c));
            JsonObject p = BackendServer.find(BackendServer.PROPERTIES, "id", c.get("comment_adid").getAsString());
            if (p != null) {
                o.addProperty("title", p.get("title").getAsString());
                o.add("PropertyDetail", BackendServer.propertyItem(r).apply(p).get("Detail"));
            }
            return o;
        });
        // The list's paginator reads prev as a number.
        JsonObject pag = res.getAsJsonObject("ListingPaginator");
        pag.addProperty("prev", pag.get("page_prev").getAsInt());
        return ok(res);
    }
}
