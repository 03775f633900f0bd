// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Req;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import static backend.BackendServer.FURNITURE;
import static backend.BackendServer.IDS;
import static backend.BackendServer.data;
import static backend.BackendServer.envelope;
import static backend.BackendServer.fail;
import static backend.BackendServer.money;
import static backend.BackendServer.needLogin;
import static backend.BackendServer.num;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.pageSize;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * The second-hand furniture part of the backend replacement: the search menu, the paged search, a
 * piece's detail, the post / edit / copy / renew form and its submission, and the owner's actions
 * (sold, hidden, push, delete). Pieces are furniture.json; categories, districts, price ranges,
 * listing packages, members' credits and notes are furniture_menu.json. Everything posted is kept
 * in memory (FURNITURE), so it shows in the search and detail that read it back; so are the messages
 * members leave to sellers (furniture/msg, MESSAGES).
 */
public final class FurnitureApi {
    private FurnitureApi() {
    }

    /** Puts the pieces back as furniture.json has them and forgets the credits spent: a test's own starting point. */
    public static void reset() {
        synchronized (FURNITURE) {
            while (FURNITURE.size() > 0) FURNITURE.remove(0);
            for (JsonElement e : BackendServer.load("furniture.json").getAsJsonArray()) FURNITURE.add(e);
        }
        SPENT.clear();
        MESSAGES.clear();
    }

    private static final JsonObject MENU = BackendServer.load("furniture_menu.json").getAsJsonObject();
    /** Credits spent by each member on listing packages. */
    private static final Map<String, Integer> SPENT = new ConcurrentHashMap<>();
    /** The messages members left to sellers on their pieces (newmessage), oldest first. */
    static final List<JsonObject> MESSAGES = new CopyOnWriteArrayList<>();

    static JsonObject handle(Req r, String key, String id) {
        switch (key) {
            case "search": return search(r);
            case "action": return action(r);
            case "detail": {
                JsonObject f = BackendServer.find(FURNITURE, "id", id);
                if (f == null || (bool(f, "hidden") && !isOwner(r, f))) return fail("404", "No such item: " + id);
                return ok(bundle(r, f));
            }
            case "form_new":
            case "form_edit":
            case "form_copy":
            case "form_renew": return form(r, key);
            case "form_submit": return submit(r);
            case "msg": return message(r);
            default: return fail("404", "furniture/" + key + " is not served by this replacement");
        }
    }

    // ---- menu ----

    static JsonObject action(Req r) {
        if (!r.p("action").equals("getMenu")) return fail("404", "Unknown furniture action: " + r.p("action"));
        JsonObject d = data(null), menu = new JsonObject();
        // Each menu item's key names its field first ("furn_cat,30"): the menu screen keeps what follows the comma,
        // and finds it again among the sub-categories' keys by substring, so no id is part of another's key.
        JsonArray cats = new JsonArray();
        for (JsonElement e : MENU.getAsJsonArray("categories")) cats.add(menuCategory(e.getAsJsonObject(), "0"));
        menu.add("furn_cat", section("Category", cats));
        JsonObject prices = new JsonObject(), newOld = new JsonObject();
        for (JsonElement e : MENU.getAsJsonArray("prices")) prices.addProperty("furn_price," + e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
        for (JsonElement e : MENU.getAsJsonArray("newold")) newOld.addProperty("furn_newold," + e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
        menu.add("furn_price", section("Price", prices));
        menu.add("furn_newold", section("New / used", newOld));
        JsonArray districts = new JsonArray();
        for (JsonElement e : MENU.getAsJsonArray("districts")) {
            JsonObject region = e.getAsJsonObject(), o = new JsonObject();
            put(o, "did", "furn_district," + region.get("id").getAsString(), "parentid", "0", "name", region.get("name").getAsString());
            JsonArray children = new JsonArray();
            for (Map.Entry<String, String> c : districtIds(region).entrySet())
                children.add(put(new JsonObject(), "did", "furn_district," + c.getValue(), "parentid", region.get("id").getAsString(), "name", c.getKey()));
            o.add("children", children);
            districts.add(o);
        }
        menu.add("furn_district", section("District", districts));
        d.add("menu_arr", menu);
        JsonObject sorts = new JsonObject();
        for (JsonElement e : MENU.getAsJsonArray("sortings")) sorts.addProperty("sortings," + e.getAsJsonArray().get(0).getAsString(), e.getAsJsonArray().get(1).getAsString());
        d.add("sortings", sorts);
        d.add("notes_for_detail", MENU.getAsJsonObject("notes_for_detail"));
        return envelope("1", "1", d);
    }

    static JsonObject section(String name, JsonElement items) {
        JsonObject o = new JsonObject();
        o.addProperty("name", name);
        o.add("data", items);
        return o;
    }

    /** A category of the menu with the number of visible pieces in it and in its sub-categories. */
    static JsonObject menuCategory(JsonObject c, String parent) {
        JsonObject o = new JsonObject();
        int count = 0;
        for (JsonElement e : FURNITURE) if (!bool(e.getAsJsonObject(), "hidden") && inCategory(e.getAsJsonObject(), c.get("id").getAsString())) count++;
        put(o, "catid", "furn_cat," + c.get("id").getAsString(), "parentid", parent, "catname", c.get("name").getAsString(),
                "catseq", "0", "catcount", String.valueOf(count), "cat_allow_post", "1");
        if (c.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("children")) children.add(menuCategory(e.getAsJsonObject(), c.get("id").getAsString()));
            o.add("children", children);
        }
        return o;
    }

    // ---- search ----

    static JsonObject search(Req r) {
        List<JsonObject> found = new ArrayList<>();
        boolean mine = !r.p("myitem").isEmpty();
        if (mine && r.user() == null) return needLogin(r);
        List<String> ids = new ArrayList<>();
        if (!r.p("myfav", "myvisited").isEmpty())
            for (String s : r.p("chair_ids").split(",")) if (!s.isBlank()) ids.add(s.trim());
        String keywords = r.p("keywords").trim().toLowerCase(Locale.ROOT);
        synchronized (FURNITURE) {
            for (JsonElement e : FURNITURE) {
                JsonObject f = e.getAsJsonObject();
                // Hidden pieces are left out, but for their owner (who sees them marked hidden).
                if (mine ? !isOwner(r, f) : bool(f, "hidden") && !isOwner(r, f)) continue;
                if (!r.p("myfav", "myvisited").isEmpty() && !ids.contains(f.get("id").getAsString())) continue;
                if (!r.p("furn_cat").isEmpty() && !inCategory(f, r.p("furn_cat"))) continue;
                if (!r.p("furn_district").isEmpty() && !inDistrict(f, r.p("furn_district"))) continue;
                if (!r.p("furn_newold").isEmpty() && bool(f, "brandnew") != r.p("furn_newold").equals("1")) continue;
                if (!r.p("furn_price").isEmpty()) {
                    String[] lh = (r.p("furn_price") + " ").split("-");
                    double price = f.get("price").getAsDouble();
                    if (price < num(lh[0], 0) || price > num(lh.length > 1 ? lh[1].trim() : "", Double.MAX_VALUE)) continue;
                }
                // "u1001" is a seller's own items (the detail's "more from this seller"), other words search the text.
                if (!keywords.isEmpty()) {
                    if (keywords.matches("u\\d+")) {
                        if (!f.get("user_id").getAsString().equals(keywords.substring(1))) continue;
                    } else if (!(f.get("title").getAsString() + " " + f.get("desc").getAsString() + " " + category(f)).toLowerCase(Locale.ROOT).contains(keywords)) continue;
                }
                found.add(f);
            }
        }
        String sort = r.p("sortings").substring(r.p("sortings").lastIndexOf(',') + 1);
        // A piece's date is its day; of those dated the same day, the last pushed comes first.
        Comparator<JsonObject> newest = Comparator.comparing((JsonObject f) -> f.get("date").getAsString())
                .thenComparingLong(f -> f.has("pushed") ? f.get("pushed").getAsLong() : 0).reversed();
        if (sort.equals("price_asc")) found.sort(Comparator.comparingDouble((JsonObject f) -> f.get("price").getAsDouble()));
        else if (sort.equals("price_desc")) found.sort(Comparator.comparingDouble((JsonObject f) -> f.get("price").getAsDouble()).reversed());
        else if (sort.equals("views_desc")) found.sort(Comparator.comparingInt((JsonObject f) -> f.get("views").getAsInt()).reversed());
        else found.sort(newest);
        if (!ids.isEmpty() && sort.isEmpty()) found.sort(Comparator.comparingInt(f -> -ids.indexOf(f.get("id").getAsString())));
        // VIP pieces come first, each group in the chosen order.
        found.sort(Comparator.comparing((JsonObject f) -> !bool(f, "vip")));
        int size = pageSize(), pages = Math.max(1, (found.size() + size - 1) / size), page = (int) Math.max(1, num(r.p("page"), 1));
        JsonArray results = new JsonArray();
        int vip = 0;
        for (JsonObject f : found) if (bool(f, "vip")) vip++;
        for (JsonObject f : found.subList(Math.min(found.size(), (page - 1) * size), Math.min(found.size(), page * size))) results.add(bundle(r, f));
        JsonObject d = data(results), infos = new JsonObject(), pag = new JsonObject();
        put(pag, "count", found.size(), "vip_count", vip, "page", page, "pages", pages, "next", page < pages ? String.valueOf(page + 1) : "");
        infos.add("pagination", pag);
        infos.addProperty("params_show", paramsShow(r));
        d.add("infos", infos);
        return envelope("1", "1", d);
    }

    /** The search's words for the history list: the keyword and the chosen menu items. */
    static String paramsShow(Req r) {
        List<String> words = new ArrayList<>();
        if (!r.p("keywords").isEmpty()) words.add(r.p("keywords"));
        for (JsonElement e : MENU.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(r.p("furn_cat"))) words.add(c.get("name").getAsString());
            for (JsonElement s : c.getAsJsonArray("children"))
                if (s.getAsJsonObject().get("id").getAsString().equals(r.p("furn_cat"))) words.add(s.getAsJsonObject().get("name").getAsString());
        }
        return String.join(" ", words);
    }

    // ---- a piece ----

    /** A piece as the app reads it (FurnitureBundle): search_render, detail_render, pics, owner (the owner's own only) and user. */
    static JsonObject bundle(Req r, JsonObject f) {
        String id = f.get("id").getAsString(), url = r.base + "furniture/detail/" + id;
        long stamp = LocalDate.parse(f.get("date").getAsString()).toEpochDay() * 86400;
        long price = f.get("price").getAsLong();
        JsonArray contacts = contacts(f);
        JsonObject s = new JsonObject();
        put(s, "fid", id, "chair_id", id, "createdtime_stamp", stamp, "modifiedtime_stamp", stamp, "detail_url", url,
                "contact_person", contacts.get(0).getAsJsonObject().get("name").getAsString(), "vip", flag(f, "vip"),
                "photocount", f.get("pics").getAsInt(), "title", f.get("title").getAsString(), "desc", f.get("desc").getAsString(),
                "modifiedtime", f.get("date").getAsString(), "view", f.get("views").getAsInt(), "price", String.valueOf(price),
                "kind", flag(f, "donate"), "sold", flag(f, "sold"), "noofcomment", "0", "companyname", "");
        s.add("tags", tags(f));
        JsonObject d = new JsonObject();
        put(d, "fid", id, "chair_id", id, "modifiedtime_stamp", stamp, "ownerid", f.get("user_id").getAsString(),
                "title", f.get("title").getAsString(), "desc", f.get("desc").getAsString(), "vip", flag(f, "vip"),
                "price", bool(f, "donate") ? "Free" : money(price), "kind", bool(f, "donate") ? "Free" : "For sale",
                "is_sold", flag(f, "sold"), "is_hidden", flag(f, "hidden"), "companyname", "",
                // the detail's message section's title (its box was drawn empty)
                "noofcomment_text", "Messages (" + MESSAGES.stream().filter(m -> m.get("adid").getAsString().equals(id)).count() + ")",
                "whatsapp_reminder", "", "is_leave_message", r.s.userId != null ? "1" : "0",
                "is_leave_message_err_msg", r.s.userId != null ? "" : "Please log in to leave a message to the seller.",
                "share_msg_title_raw", f.get("title").getAsString(),
                "share_msg_desc_raw", f.get("title").getAsString() + " " + (bool(f, "donate") ? "Free" : money(price)) + " " + url);
        d.add("contacts", contacts);
        JsonArray table = new JsonArray();
        String[][] rows = {{"category", "Category", category(f)}, {"district", "District", f.get("district").getAsString()},
                {"condition", "Condition", bool(f, "brandnew") ? "Brand new" : "Second-hand"},
                {"negotiable", "Price", f.get("negotiable").getAsString().equals("1") ? "Negotiable" : "Fixed"},
                {"posted", "Posted", f.get("date").getAsString()}};
        for (String[] row : rows) table.add(put(new JsonObject(), "key", row[0], "name", row[1], "value", row[2]));
        d.add("detail_table", table);
        d.add("tags", tags(f));
        JsonObject o = new JsonObject();
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= f.get("pics").getAsInt(); i++) pics.add(picture(r, id, i));
        o.add("pics", pics);
        o.add("search_render", s);
        o.add("detail_render", d);
        if (isOwner(r, f)) o.add("owner", owner(f));
        // When the member last left a message on this piece.
        String leftAt = "";
        for (JsonObject m : MESSAGES)
            if (m.get("adid").getAsString().equals(id) && m.get("user_id").getAsString().equals(r.s.userId)) leftAt = m.get("date").getAsString();
        o.add("user", put(new JsonObject(), "leave_msg_at", leftAt, "is_show_my_msg", "0"));
        return o;
    }

    /** A picture's record (FurniturePic): its file and the sizes the list and the detail load. */
    static JsonObject picture(Req r, String id, int i) {
        String file = "furniture" + id + "_" + i + ".jpg", img = r.base.substring(0, r.base.length() - r.lang.length() - 1) + "img/" + file;
        JsonObject o = new JsonObject();
        put(o, "pic_id", id + "0" + i, "pic_ad_id", id, "pic_filename", file, "pic_main", i == 1 ? "1" : "0", "pic_order", String.valueOf(i),
                "pic_title", "", "search_thumbnail", img + "?w=200", "search_main", img, "detail_thumbnail", img + "?w=200", "detail_main", img,
                "upload_temp_url", img);
        return o;
    }

    /** What the owner may do (FurnitureOwner), and the piece's state (sold, hidden) as the owner's buttons show it. */
    static JsonObject owner(JsonObject f) {
        boolean expired = LocalDate.parse(f.get("expires").getAsString()).isBefore(LocalDate.now());
        int pushes = f.has("pushes") ? f.get("pushes").getAsInt() : MENU.get("pushes").getAsInt();
        JsonObject o = new JsonObject();
        put(o, "date_start", f.get("date").getAsString(), "date_end", f.get("expires").getAsString(), "date_modify", f.get("date").getAsString(),
                "expired", expired ? "1" : "0", "is_edit", expired ? "0" : "1", "is_push", !expired && pushes > 0 && !bool(f, "sold") ? "1" : "0",
                "chair_push", String.valueOf(pushes), "is_copy", "1", "is_renew", "1", "is_delete", "1",
                "is_view", flag(f, "hidden"), "is_hidden", flag(f, "hidden"), "is_sold", flag(f, "sold"), "is_commentview", "1");
        return o;
    }

    static JsonArray contacts(JsonObject f) {
        JsonArray arr = new JsonArray();
        if (f.has("contacts")) return f.getAsJsonArray("contacts").deepCopy();
        arr.add(put(new JsonObject(), "name", f.get("contact").getAsString(), "name_eng", f.get("contact").getAsString(),
                "phone", f.get("phone").getAsString(), "phone_hidden", "0", "whatsapp", flag(f, "whatsapp"), "sms", "1",
                "default_message", "Is the " + f.get("title").getAsString() + " still available?"));
        return arr;
    }

    static JsonArray tags(JsonObject f) {
        JsonArray tags = new JsonArray();
        tags.add(category(f));
        if (bool(f, "brandnew")) tags.add("Brand new");
        if (f.get("negotiable").getAsString().equals("1")) tags.add("Negotiable");
        return tags;
    }

    // ---- the form ----

    static JsonObject form(Req r, String key) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        String id = r.p("id");
        JsonObject f = key.equals("form_new") ? null : BackendServer.find(FURNITURE, "id", id);
        if (!key.equals("form_new") && f == null) return fail("404", "No such item: " + id);
        if (f != null && !isOwner(r, f)) return refuse("not_owner", "This item is not yours.");
        JsonObject d = data(null);
        JsonArray cats = new JsonArray();
        for (JsonElement e : MENU.getAsJsonArray("categories")) cats.add(formCategory(e.getAsJsonObject()));
        d.add("furn_cat", section("Category", cats));
        JsonArray districts = new JsonArray();
        for (JsonElement e : MENU.getAsJsonArray("districts")) {
            JsonObject region = e.getAsJsonObject(), o = new JsonObject();
            put(o, "did", region.get("id").getAsString(), "parentid", "0", "name", region.get("name").getAsString());
            JsonArray children = new JsonArray();
            for (Map.Entry<String, String> c : districtIds(region).entrySet())
                children.add(put(new JsonObject(), "did", c.getValue(), "parentid", region.get("id").getAsString(), "name", c.getKey()));
            o.add("children", children);
            districts.add(o);
        }
        d.add("furn_district", section("District", districts));
        // A new piece starts from the member's own contact (the short name first), an existing one from its contacts.
        JsonArray contacts = f != null ? formContacts(f) : new JsonArray();
        if (f == null) contacts.add(put(new JsonObject(), "name", u.get("name").getAsString().split(" ")[0], "name_eng", u.get("name").getAsString(),
                "phone", u.get("phone").getAsString(), "phone_hidden", "0", "whatsapp", "0"));
        d.add("contacts", contacts);
        d.add("detail", f == null ? new JsonObject() : formDetail(r, f));
        JsonArray packages = new JsonArray();
        for (JsonElement e : MENU.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject(), o = new JsonObject();
            LocalDate from = f != null && key.equals("form_renew") ? LocalDate.parse(f.get("expires").getAsString()) : LocalDate.now();
            if (from.isBefore(LocalDate.now())) from = LocalDate.now();
            put(o, "pid", p.get("pid").getAsString(), "pname", p.get("pname").getAsString(), "phsemoney", p.get("cost").getAsString(),
                    "pduration", p.get("days").getAsString() + " days", "pcompany", "0", "notes_vip_title", "", "notes_vip_desc", "",
                    "active", p.get("cost").getAsInt() <= credits(u) ? "1" : "0", "expiredtime_new", from.plusDays(p.get("days").getAsInt()).toString());
            packages.add(o);
        }
        d.add("packages", packages);
        JsonObject summary = new JsonObject(), userData = new JsonObject();
        userData.addProperty("user_chairmoney_render", String.valueOf(credits(u)));
        summary.add("user_data", userData);
        d.add("my_summary", summary);
        int min = Integer.MAX_VALUE;
        for (JsonElement e : MENU.getAsJsonArray("packages")) min = Math.min(min, e.getAsJsonObject().get("cost").getAsInt());
        d.addProperty("minPackageGarvinex", min);
        put(d, "form_token", r.s.id.substring(0, 12) + key);
        d.add("notes", MENU.getAsJsonObject("notes"));
        return envelope("1", "1", d);
    }

    static JsonObject formCategory(JsonObject c) {
        JsonObject o = new JsonObject();
        put(o, "catid", c.get("id").getAsString(), "catname", c.get("name").getAsString(), "catseq", "0", "cat_allow_post", "1");
        if (c.has("children")) {
            JsonArray children = new JsonArray();
            for (JsonElement e : c.getAsJsonArray("children")) children.add(formCategory(e.getAsJsonObject()));
            o.add("children", children);
        }
        return o;
    }

    static JsonArray formContacts(JsonObject f) {
        JsonArray arr = new JsonArray();
        for (JsonElement e : contacts(f)) {
            JsonObject c = e.getAsJsonObject();
            arr.add(put(new JsonObject(), "name", c.get("name").getAsString(), "name_eng", c.get("name_eng").getAsString(),
                    "phone", c.get("phone").getAsString(), "phone_hidden", c.get("phone_hidden").getAsString(), "whatsapp", c.get("whatsapp").getAsString()));
        }
        return arr;
    }

    /** A piece's values under the form's field keys (the form fills its fields from them). */
    static JsonObject formDetail(Req r, JsonObject f) {
        JsonObject d = new JsonObject();
        String[] region = regionOf(f.get("district").getAsString());
        put(d, "chair_catid", f.get("cat_id").getAsString(), "chair_district_id", region[1], "chair_title", f.get("title").getAsString(),
                "chair_title_eng", f.has("title_eng") ? f.get("title_eng").getAsString() : "", "chair_desc", f.get("desc").getAsString(),
                "chair_desc_eng", f.has("desc_eng") ? f.get("desc_eng").getAsString() : "",
                "chair_catname", f.has("item_name") ? f.get("item_name").getAsString() : category(f),
                "chair_price", f.get("price").getAsString(), "chair_priceneg", f.get("negotiable").getAsString(),
                "chair_kind", flag(f, "donate"), "chair_brandnew", flag(f, "brandnew"), "expiredtime_date", f.get("expires").getAsString());
        for (String k : new String[]{"chair_brand", "chair_buydate", "chair_preprice", "chair_getlocation", "chair_gettime", "chair_kind_desc"})
            if (f.has(k)) d.addProperty(k, f.get(k).getAsString());
        d.addProperty("pics", String.valueOf(f.get("pics").getAsInt()));
        JsonArray pics = new JsonArray();
        for (int i = 1; i <= f.get("pics").getAsInt(); i++) pics.add(picture(r, f.get("id").getAsString(), i));
        d.add("pics", pics);
        return d;
    }

    // ---- submissions ----

    static JsonObject submit(Req r) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        String action = r.p("action");
        switch (action) {
            case "dodelete":
            case "dosold":
            case "dohidden":
            case "dopush": return ownerAction(r, action);
            case "donew":
            case "doedit":
            case "docopy":
            case "dorenew": return save(r, u, action);
            default: return fail("404", "Unknown furniture action: " + action);
        }
    }

    static JsonObject ownerAction(Req r, String action) {
        JsonObject f = BackendServer.find(FURNITURE, "id", r.p("theadid"));
        if (f == null) return fail("404", "No such item: " + r.p("theadid"));
        if (!isOwner(r, f)) return refuse("not_owner", "This item is not yours.");
        String msg;
        synchronized (FURNITURE) {
            switch (action) {
                case "dodelete":
                    FURNITURE.remove(f);
                    msg = "The item is deleted.";
                    break;
                case "dosold":
                    f.addProperty("sold", r.p("value").equals("1"));
                    msg = bool(f, "sold") ? "The item is marked sold." : "The item is for sale again.";
                    break;
                case "dohidden":
                    f.addProperty("hidden", r.p("value").equals("1"));
                    msg = bool(f, "hidden") ? "The item is hidden." : "The item is shown again.";
                    break;
                default: {
                    int pushes = f.has("pushes") ? f.get("pushes").getAsInt() : MENU.get("pushes").getAsInt();
                    if (pushes <= 0 || bool(f, "sold")) return refuse("no_push", "This item can't be pushed.");
                    f.addProperty("pushes", pushes - 1);
                    f.addProperty("date", LocalDate.now().toString());
                    f.addProperty("pushed", System.nanoTime());
                    msg = "The item is pushed to the top.";
                }
            }
        }
        JsonObject d = data(null);
        put(d, "id", f.get("id").getAsString(), "msg", msg);
        return envelope("1", "1", d);
    }

    /** A new, edited, copied or renewed piece: form_data checked as the form's rules say, then stored. */
    static JsonObject save(Req r, JsonObject u, String action) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String piece : r.p("form_data").split("&")) {
            if (piece.isEmpty()) continue;
            String[] kv = piece.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        JsonObject f = action.equals("donew") || action.equals("docopy") ? null : BackendServer.find(FURNITURE, "id", form.getOrDefault("chair_id", ""));
        if (!action.equals("donew") && !action.equals("docopy") && f == null) return fail("404", "No such item: " + form.get("chair_id"));
        if (f != null && !isOwner(r, f)) return refuse("not_owner", "This item is not yours.");
        int cost = 0, days = 0;
        boolean vip = false;
        if (!action.equals("doedit")) {
            JsonObject pack = null;
            for (JsonElement e : MENU.getAsJsonArray("packages"))
                if (e.getAsJsonObject().get("pid").getAsString().equals(form.getOrDefault("chair_list_type", ""))) pack = e.getAsJsonObject();
            if (pack == null) return refuse("form_invalid", "Choose how long the item is listed.");
            if (!"1".equals(form.get("term_agree"))) return refuse("form_invalid", "Please agree to the terms.");
            cost = pack.get("cost").getAsInt();
            days = pack.get("days").getAsInt();
            vip = pack.has("vip") && pack.get("vip").getAsBoolean();
            if (cost > credits(u)) return refuse("not_enough_credits", "You don't have enough credits for this package.");
        }
        if (!action.equals("dorenew")) {
            String title = form.getOrDefault("chair_title", "").trim(), desc = form.getOrDefault("chair_desc", "").trim();
            String price = form.getOrDefault("chair_price", "").trim(), cat = form.getOrDefault("chair_catid", "");
            if (title.isEmpty() || desc.isEmpty() || form.getOrDefault("chair_catname", "").trim().isEmpty())
                return refuse("form_invalid", "The item's name, title and description are needed.");
            if (!price.matches("\\d+")) return refuse("form_invalid", "The price must be a whole number.");
            if (findCategory(cat) == null) return refuse("form_invalid", "Choose a category.");
            String district = districtName(form.getOrDefault("chair_district_id", ""));
            JsonArray contacts = JsonParser.parseString(form.getOrDefault("contacts", "[]")).getAsJsonArray();
            if (contacts.isEmpty() || contacts.get(0).getAsJsonObject().get("chair_contact_phone") == null
                    || contacts.get(0).getAsJsonObject().get("chair_contact_phone").getAsString().isBlank())
                return refuse("form_invalid", "A contact phone number is needed.");
            boolean isNew = f == null;
            if (isNew) {
                f = new JsonObject();
                put(f, "id", IDS.incrementAndGet(), "user_id", r.s.userId, "views", 0, "sold", false, "pics", 0, "date", LocalDate.now().toString(),
                        "expires", LocalDate.now().plusDays(days).toString(), "vip", vip);
            }
            JsonArray stored = new JsonArray();
            for (JsonElement e : contacts) {
                JsonObject c = e.getAsJsonObject();
                stored.add(put(new JsonObject(), "name", str(c, "chair_contact_name"), "name_eng", str(c, "chair_contact_name_eng"),
                        "phone", str(c, "chair_contact_phone"), "phone_hidden", str(c, "chair_contact_phone_hidden").equals("1") ? "1" : "0",
                        "whatsapp", str(c, "chair_contact_whatsapp").equals("1") ? "1" : "0", "sms", "1",
                        "default_message", "Is the " + title + " still available?"));
            }
            put(f, "cat_id", Integer.parseInt(cat), "title", title, "title_eng", form.getOrDefault("chair_title_eng", ""), "desc", desc,
                    "desc_eng", form.getOrDefault("chair_desc_eng", ""), "item_name", form.get("chair_catname"), "price", Long.parseLong(price),
                    "district", district.isEmpty() ? (f.has("district") ? f.get("district").getAsString() : "") : district,
                    "contact", stored.get(0).getAsJsonObject().get("name").getAsString(), "phone", stored.get(0).getAsJsonObject().get("phone").getAsString(),
                    "whatsapp", stored.get(0).getAsJsonObject().get("whatsapp").getAsString().equals("1"),
                    "brandnew", "1".equals(form.get("chair_brandnew")), "donate", "1".equals(form.get("chair_kind")),
                    "negotiable", form.getOrDefault("chair_priceneg", "0"));
            f.add("contacts", stored);
            for (String k : new String[]{"chair_brand", "chair_buydate", "chair_preprice", "chair_getlocation", "chair_gettime", "chair_kind_desc"})
                f.addProperty(k, form.getOrDefault(k, ""));
            int pics = JsonParser.parseString(form.getOrDefault("pics", "[]")).getAsJsonArray().size();
            if (pics > 0 || isNew) f.addProperty("pics", pics);
            if (isNew) synchronized (FURNITURE) {
                FURNITURE.add(f);
            }
        } else {
            LocalDate from = LocalDate.parse(f.get("expires").getAsString());
            if (from.isBefore(LocalDate.now())) from = LocalDate.now();
            put(f, "expires", from.plusDays(days).toString(), "vip", vip || bool(f, "vip"));
        }
        SPENT.merge(r.s.userId, cost, Integer::sum);
        JsonObject d = data(null);
        String msg = action.equals("doedit") ? "Your item is updated." : action.equals("dorenew") ? "Your item is renewed until " + f.get("expires").getAsString() + "." : "Your item is listed.";
        put(d, "id", f.get("id").getAsString(), "msg", msg);
        return envelope("1", "1", d);
    }

    /**
     * newmessage: a member's message to a piece's seller (adid) as the leave-message form sends it (phone, email, wechat and
     * whatsapp, "0" when not given; message). It needs the message and a phone, an email or a WeChat ID (the form asks for
     * one of them), a given email being valid, and is kept for the seller.
     */
    static JsonObject message(Req r) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        if (!r.p("action").equals("newmessage")) return fail("404", "Unknown furniture message action: " + r.p("action"));
        JsonObject f = BackendServer.find(FURNITURE, "id", r.p("adid"));
        if (f == null || (bool(f, "hidden") && !isOwner(r, f))) return refuse("no_item", "No such item: " + r.p("adid"));
        String phone = PropertyDetailApi.given(r.p("phone")), email = PropertyDetailApi.given(r.p("email")),
                wechat = PropertyDetailApi.given(r.p("wechat")), text = r.p("message").trim();
        if (text.isEmpty()) return refuse("no_message", "Please write your message.");
        if (phone.isEmpty() && email.isEmpty() && wechat.isEmpty()) return refuse("no_contact", "Please give a phone number, an email address or a WeChat ID.");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("bad_email", "Please give a valid email address.");
        JsonObject m = new JsonObject();
        put(m, "id", String.valueOf(MESSAGES.size() + 1), "adid", f.get("id").getAsString(), "user_id", u.get("user_id").getAsString(),
                "name", u.get("name").getAsString(), "phone", phone, "whatsapp", PropertyDetailApi.given(r.p("whatsapp")).equals("1") ? "1" : "0",
                "email", email, "wechat", wechat, "message", text, "date", LocalDate.now().toString());
        MESSAGES.add(m);
        return okMsg("Your message has been sent to " + contacts(f).get(0).getAsJsonObject().get("name").getAsString() + ".", new JsonObject());
    }

    // ---- shared ----

    static boolean isOwner(Req r, JsonObject f) {
        return r.s.userId != null && f.get("user_id").getAsString().equals(r.s.userId);
    }

    static int credits(JsonObject u) {
        String id = u.get("user_id").getAsString();
        JsonElement c = MENU.getAsJsonObject("credits").get(id);
        return (c == null ? 0 : c.getAsInt()) - SPENT.getOrDefault(id, 0);
    }

    static boolean bool(JsonObject f, String k) {
        return f.has(k) && f.get(k).getAsBoolean();
    }

    static String flag(JsonObject f, String k) {
        return bool(f, k) ? "1" : "0";
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString().trim() : "";
    }

    static JsonObject findCategory(String id) {
        for (JsonElement e : MENU.getAsJsonArray("categories")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("id").getAsString().equals(id)) return c;
            for (JsonElement s : c.getAsJsonArray("children")) if (s.getAsJsonObject().get("id").getAsString().equals(id)) return s.getAsJsonObject();
        }
        return null;
    }

    static String category(JsonObject f) {
        JsonObject c = findCategory(f.get("cat_id").getAsString());
        return c == null ? "" : c.get("name").getAsString();
    }

    /** Whether the piece is in the category or one of its sub-categories. */
    static boolean inCategory(JsonObject f, String id) {
        String cat = f.get("cat_id").getAsString();
        if (cat.equals(id)) return true;
        JsonObject c = findCategory(id);
        if (c == null || !c.has("children")) return false;
        for (JsonElement s : c.getAsJsonArray("children")) if (s.getAsJsonObject().get("id").getAsString().equals(cat)) return true;
        return false;
    }

    /** A region's districts by name, each with its id (the region's id plus its place: 101, 102, ...). */
    static Map<String, String> districtIds(JsonObject region) {
        Map<String, String> ids = new LinkedHashMap<>();
        JsonArray names = region.getAsJsonArray("children");
        for (int i = 0; i < names.size(); i++) ids.put(names.get(i).getAsString(), String.valueOf(region.get("id").getAsInt() + i + 1));
        return ids;
    }

    /** The region and district ids of a district's name. */
    static String[] regionOf(String district) {
        for (JsonElement e : MENU.getAsJsonArray("districts")) {
            JsonObject region = e.getAsJsonObject();
            String id = districtIds(region).get(district);
            if (id != null) return new String[]{region.get("id").getAsString(), id};
        }
        return new String[]{"", ""};
    }

    /** A district's name, or a region's when the id is a region's. */
    static String districtName(String id) {
        for (JsonElement e : MENU.getAsJsonArray("districts")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) return e.getAsJsonObject().get("name").getAsString();
            for (Map.Entry<String, String> d : districtIds(e.getAsJsonObject()).entrySet()) if (d.getValue().equals(id)) return d.getKey();
        }
        return "";
    }

    static boolean inDistrict(JsonObject f, String id) {
        String[] ids = regionOf(f.get("district").getAsString());
        return ids[0].equals(id) || ids[1].equals(id);
    }
}
