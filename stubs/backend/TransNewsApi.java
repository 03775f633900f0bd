// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.ESTATES;
import static backend.BackendServer.needLogin;
import static backend.BackendServer.num;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.page;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * The transaction records a member sends (member centre, "provide transaction news"): the blank form,
 * the estate lookup by name and its blocks, floors and units (from estates.json: an estate's blocks
 * numbered 1 to its block count, its units shared out over floors of eight flats A to H), the
 * submission (checked as the form's rules say, then kept in memory per member, waiting for review),
 * and the member's own records, newest first.
 */
final class TransNewsApi {
    /** Each member's records as sent, newest last. */
    private static final Map<String, List<JsonObject>> RECORDS = new ConcurrentHashMap<>();
    private static final int FLATS_PER_FLOOR = 8;

    private TransNewsApi() {}

    static void reset() {
        RECORDS.clear();
    }

    static boolean serves(String key) {
        return key.equals("transaction_submit_form") || key.equals("transaction_submit_form_submit")
                || key.equals("transaction_submit_form_search") || key.equals("transaction_submit_form_search_inner")
                || key.equals("transaction_submit_listing");
    }

    static JsonObject handle(Req r, String key) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        switch (key) {
            case "transaction_submit_form":
                return ok(form());
            case "transaction_submit_form_search":
                return ok(search(r.p("keyword")));
            case "transaction_submit_form_search_inner":
                return ok(inner(r));
            case "transaction_submit_form_submit":
                return submit(r, u);
            case "transaction_submit_listing": {
                List<JsonObject> mine = new ArrayList<>(RECORDS.getOrDefault(u.get("user_id").getAsString(), new ArrayList<>()));
                java.util.Collections.reverse(mine);
                JsonObject res = page(r, mine, o -> o);
                // The list reads prev as a number (0 on the first page).
                JsonObject pag = res.getAsJsonObject("ListingPaginator");
                pag.addProperty("prev", Math.max(0, pag.get("current").getAsInt() - 1));
                return ok(res);
            }
            default:
                return BackendServer.fail("404", "member/" + key + " is not served by this replacement");
        }
    }

    /** A blank form: up to eight pictures of the sale or tenancy papers, both kinds of deal allowed. */
    private static JsonObject form() {
        JsonObject pics = put(new JsonObject(), "maxPic", 8, "minPic", 0, "isAcceptPdf", false, "isCoverPicNaming", false);
        JsonObject f = put(new JsonObject(), "form_mode", "new", "use_form_version_2", true,
                "approval_pic_form_desc", "Photos of the sale and purchase agreement or the tenancy agreement",
                "reminder_str", "Records are shown after review. Please give the estate, the date, the price and the area of the deal.");
        f.add("approvalPicForm", pics);
        f.add("allow_buyrent", put(new JsonObject(), "buy", true, "rent", true));
        JsonArray rooms = new JsonArray(), carparks = new JsonArray();
        for (int i = 0; i <= 5; i++) rooms.add(put(new JsonObject(), "name", i == 0 ? "Studio" : i + (i == 1 ? " room" : " rooms"), "value", String.valueOf(i)));
        for (int i = 0; i <= 2; i++) carparks.add(put(new JsonObject(), "name", i == 0 ? "No car park" : i + (i == 1 ? " car park" : " car parks"), "value", String.valueOf(i)));
        f.add("rooms_arr", rooms);
        f.add("carparks_arr", carparks);
        return f;
    }

    /** The form's name of the choice [value] among [choices] (as the list shows it: "2 rooms", "No car park"). */
    private static String name(JsonArray choices, String value) {
        for (JsonElement e : choices)
            if (e.getAsJsonObject().get("value").getAsString().equals(value)) return e.getAsJsonObject().get("name").getAsString();
        return value;
    }

    private static JsonObject estate(String catId) {
        for (JsonElement e : ESTATES) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("id").getAsString().equals(catId)) return o;
        }
        return null;
    }

    /** The estates whose name holds the typed words. */
    private static JsonArray search(String keyword) {
        JsonArray hits = new JsonArray();
        String k = keyword.trim().toLowerCase(Locale.ROOT);
        for (JsonElement e : ESTATES) {
            JsonObject o = e.getAsJsonObject();
            if (k.isEmpty() || !o.get("name").getAsString().toLowerCase(Locale.ROOT).contains(k)) continue;
            hits.add(put(new JsonObject(), "cat_id", o.get("id").getAsString(), "text", o.get("name").getAsString(),
                    "cat_geoaddr", o.get("district").getAsString()));
        }
        return hits;
    }

    private static int floors(JsonObject estate) {
        int blocks = Math.max(1, estate.get("blocks").getAsInt());
        return Math.max(1, estate.get("units").getAsInt() / blocks / FLATS_PER_FLOOR);
    }

    /** The estate's phases (one: the estate), blocks, floors of a block or flats of a floor. */
    private static JsonObject inner(Req r) {
        JsonObject est = estate(r.p("cat_id")), res = new JsonObject();
        JsonArray list = new JsonArray();
        if (est == null) {
            res.add("data", list);
            return res;
        }
        switch (r.p("search_type")) {
            case "state":
                res.add("States", list);
                break;
            case "block": {
                for (int b = 1; b <= est.get("blocks").getAsInt(); b++)
                    list.add(put(new JsonObject(), "name", "Block " + b, "block_no", String.valueOf(b), "is_house", 0));
                JsonObject data = new JsonObject();
                data.add("Blocks", list);
                res.add("data", data);
                break;
            }
            case "floor": {
                for (int f = 1; f <= floors(est); f++)
                    list.add(put(put(new JsonObject(), "floor", String.valueOf(f)), "floorLevel",
                            put(new JsonObject(), "dropdown_str", "Floor " + f)));
                res.add("data", list);
                break;
            }
            default: {
                for (int i = 0; i < FLATS_PER_FLOOR; i++)
                    list.add(put(new JsonObject(), "unit_name", String.valueOf((char) ('A' + i))));
                res.add("data", list);
            }
        }
        return res;
    }

    /** The form's rules: an estate of the list, the date, sold or rented, its price and the saleable area, and the index agreement. */
    private static JsonObject submit(Req r, JsonObject u) {
        JsonObject est = estate(r.p("cat_id"));
        if (est == null) return refuse("estate_required", "Please choose the estate from the list.");
        String date = r.p("transaction_date").trim();
        if (!date.matches("\\d{4}-\\d{2}-\\d{2}")) return refuse("date_required", "Please enter the date of the deal.");
        String buyRent = r.p("buy_rent");
        if (!buyRent.equals("buy") && !buyRent.equals("rent")) return refuse("buyrent_required", "Please choose sold or rented.");
        String priceText = r.p(buyRent.equals("buy") ? "sold_price" : "rent_price").replace(",", "");
        double price = num(priceText, 0);
        if (price <= 0) return refuse("price_required", buyRent.equals("buy") ? "Please enter the sold price." : "Please enter the monthly rent.");
        double area = num(r.p("saleable_area").replace(",", ""), 0);
        if (area <= 0) return refuse("area_required", "Please enter the saleable area.");
        if (!r.p("hse28_index_used_agreement_checkbox").equals("on"))
            return refuse("agreement_required", "Please agree that the record may be used for the price index.");

        String block = r.p("block_no", "building_block"), floor = r.p("floor_no"), unit = r.p("unit_no");
        String address = est.get("name").getAsString() + (block.isEmpty() ? "" : ", Block " + block)
                + (floor.isEmpty() ? "" : ", Floor " + floor) + (unit.isEmpty() ? "" : ", Flat " + unit);
        String buildArea = r.p("build_area").replace(",", "");
        JsonObject rec = put(new JsonObject(), "id", String.valueOf(BackendServer.IDS.incrementAndGet()),
                "cat_id", est.get("id").getAsString(), "building_name", est.get("name").getAsString(),
                "transaction_date", date, "buy_rent", buyRent,
                "sold_price", buyRent.equals("buy") ? priceText : "", "rent_price", buyRent.equals("rent") ? priceText : "",
                "saleable_area", BackendServer.fmt(area), "build_area", buildArea,
                "provided_person", r.p("provided_person"), "provided_person_title", r.p("provided_person_title"),
                "remark", r.p("remark"), "view", r.p("view"), "status", "WAIT",
                "detail_address", address, "detail_buyrent", buyRent,
                // The form sends a sold price in units of ten thousand dollars, a rent in dollars a month.
                "detail_price", buyRent.equals("buy") ? "Sold $" + String.format(Locale.US, "%,d", (long) (price * 10000))
                        : "Rented $" + String.format(Locale.US, "%,d", (long) price) + " a month",
                "detail_saleable_area", "Saleable " + BackendServer.fmt(area) + " sq ft",
                "detail_buildarea", buildArea.isEmpty() ? "" : "Gross " + buildArea + " sq ft",
                "detail_transaction_date", date, "detail_rooms", name(form().getAsJsonArray("rooms_arr"), r.p("rooms")),
                "detail_carpark", name(form().getAsJsonArray("carparks_arr"), r.p("carpark")),
                "detail_status", "Waiting for review", "detail_submit_date", java.time.LocalDate.now().toString(),
                "detail_agree_to_28hse_index", true,
                "detail_agree_to_post_trans_news", r.p("trans_to_news_agreement_checkbox").equals("on"));
        RECORDS.computeIfAbsent(u.get("user_id").getAsString(), k -> java.util.Collections.synchronizedList(new ArrayList<>())).add(rec);
        return okMsg("Your transaction record was sent. It will be shown after review.", rec);
    }
}
