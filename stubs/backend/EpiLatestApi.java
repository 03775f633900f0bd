// Stand-in for the backend's latest transactions of the price index (epi latest_transaction_dosearch and its menu).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The deals of the index's estates (estates.json), newest first: filtered by the menu's district and kind of deal
 * (buyRent), by a keyword (search_words: estate name, district or address) or the estates picked from the keyword's
 * suggestions (item_ids), sorted by the menu's sortBy, and paged. The menu counts the deals per district and kind.
 */
final class EpiLatestApi {

    private EpiLatestApi() {
    }

    /** epi/latest_transaction_dosearch and epi/latest_transaction_action; null for the index's other keys. */
    static JsonObject route(BackendServer.Req r, String key) {
        if (key.equals("latest_transaction_dosearch")) return search(r);
        if (key.equals("latest_transaction_action") && r.p("action").equals("getMenu")) return BackendServer.ok(menu(r));
        if (key.equals("latest_transaction_action") && r.p("action").equals("searchEstateNameNew")) return BackendServer.ok(names(r.p("keywords")));
        return null;
    }

    /** Every deal as [estate, deal]. */
    static List<JsonObject[]> deals() {
        List<JsonObject[]> out = new ArrayList<>();
        for (JsonElement e : BackendServer.ESTATES)
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("transactions")) out.add(new JsonObject[]{e.getAsJsonObject(), t.getAsJsonObject()});
        return out;
    }

    static JsonObject search(BackendServer.Req r) {
        String district = r.p("district"), buyRent = r.p("buyRent", "buy_rent").toLowerCase(Locale.ROOT);
        String keyword = r.p("searchText", "search_words", "keyword").toLowerCase(Locale.ROOT);
        List<String> ids = r.p("item_ids").isEmpty() ? List.of() : Arrays.asList(r.p("item_ids").split(","));
        List<JsonObject[]> found = new ArrayList<>();
        for (JsonObject[] d : deals()) {
            JsonObject e = d[0], t = d[1];
            if (!district.isEmpty() && !e.get("district").getAsString().equals(district)) continue;
            if (!buyRent.isEmpty() && !buyRent.equals("all") && !t.get("buyRent").getAsString().equals(buyRent)) continue;
            if (!ids.isEmpty() && !ids.contains(e.get("id").getAsString())) continue;
            if (!keyword.isEmpty() && !(e.get("name").getAsString() + " " + e.get("district").getAsString() + " " + e.get("address").getAsString())
                    .toLowerCase(Locale.ROOT).contains(keyword)) continue;
            found.add(d);
        }
        Comparator<JsonObject[]> byDate = Comparator.comparing(d -> d[1].get("date").getAsString());
        switch (r.p("sortBy")) {
            case "price_desc": found.sort(Comparator.comparingLong((JsonObject[] d) -> d[1].get("price").getAsLong()).reversed()); break;
            case "price_asc": found.sort(Comparator.comparingLong(d -> d[1].get("price").getAsLong())); break;
            default: found.sort(byDate.reversed());
        }
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject[] d : found) {
            JsonObject o = BackendServer.dealItem(r, d[0], d[1]);
            JsonObject t = d[1];
            // the list writes the "@" before the price per ft² itself
            long perFt = t.get("price").getAsLong() / t.get("area").getAsLong();
            BackendServer.put(o, "detail_sqprice_by_saleable_area", BackendServer.money(perFt), "detail_catname", d[0].get("name").getAsString(), "detail_address",
                    d[0].get("address").getAsString() + ", " + t.get("block").getAsString() + " " + t.get("floor").getAsString() + "/F " + t.get("unit").getAsString(),
                    "detail_trans_type", BackendServer.tr(r, t.get("buyRent").getAsString().equals("buy") ? "Sale" : "Lease"));
            rows.add(o);
        }
        return BackendServer.ok(BackendServer.page(r, rows, o -> o));
    }

    /** The keyword screen's suggestions: the estates whose name holds the typed keywords, as {Items: [{cat_id, detail_name}]}. */
    static JsonObject names(String keywords) {
        JsonArray items = new JsonArray();
        for (JsonElement e : BackendServer.ESTATES) {
            String name = e.getAsJsonObject().get("name").getAsString();
            if (name.toLowerCase(Locale.ROOT).contains(keywords.toLowerCase(Locale.ROOT)))
                items.add(BackendServer.put(new JsonObject(), "cat_id", e.getAsJsonObject().get("id").getAsString(), "detail_name", name));
        }
        JsonObject o = new JsonObject();
        o.add("Items", items);
        return o;
    }

    static JsonObject menu(BackendServer.Req r) {
        Map<String, Integer> districts = new LinkedHashMap<>(), kinds = new LinkedHashMap<>();
        for (JsonObject[] d : deals()) {
            districts.merge(d[0].get("district").getAsString(), 1, Integer::sum);
            kinds.merge(d[1].get("buyRent").getAsString(), 1, Integer::sum);
        }
        JsonArray fields = new JsonArray();
        fields.add(field(r, "district", "District", districts));
        // the screen keeps its own buyRent out of the menu's criteria: the kind of deal is asked as buy_rent
        fields.add(field(r, "buy_rent", "Deal", kinds));
        JsonObject sort = new JsonObject();
        BackendServer.put(sort, "field", "sortBy", "fieldName", BackendServer.tr(r, "Sort"));
        JsonArray sorts = new JsonArray();
        for (String[] s : new String[][]{{"date_desc", "Newest"}, {"price_desc", "Price: high to low"}, {"price_asc", "Price: low to high"}})
            sorts.add(BackendServer.menuItem(s[0], BackendServer.tr(r, s[1]), ""));
        sort.add("menuItems", sorts);
        fields.add(sort);
        JsonObject m = new JsonObject();
        BackendServer.put(m, "application", "epi", "buyRent", "buy", "mobilePageChannel", "residential", "formName", "latest_transaction",
                "headerName", BackendServer.tr(r, "Latest transactions"), "sortBy", "date_desc");
        m.add("menuFields", fields);
        return m;
    }

    static JsonObject field(BackendServer.Req r, String f, String name, Map<String, Integer> counts) {
        JsonObject o = new JsonObject();
        BackendServer.put(o, "field", f, "fieldName", BackendServer.tr(r, name), "selected", false);
        JsonArray items = new JsonArray();
        counts.forEach((v, n) -> items.add(BackendServer.menuItem(v, BackendServer.tr(r, v.equals("buy") ? "Sale" : v.equals("rent") ? "Lease" : v) + " (" + n + ")", "")));
        o.add("menuItems", items);
        return o;
    }
}
