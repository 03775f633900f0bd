// Part of the backend replacement (stand-in for the product's backend).
// The estate page's sections (estate_page/detail) beside its facts: the second-hand price and rent figures from the
// estate's deals and listings, the comparison with the other estates of its region (furniture_menu.json's districts
// by region: each district of the data set has one estate), the region's popular estates and the estate's listings
// grouped by rooms.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import static backend.BackendServer.ESTATES;
import static backend.BackendServer.PROPERTIES;
import static backend.BackendServer.filter;
import static backend.BackendServer.money;
import static backend.BackendServer.put;
import static backend.BackendServer.tr;

final class EstateSections {
    private EstateSections() {
    }

    /** Adds the sections to the estate e's detail d. */
    static void add(BackendServer.Req r, JsonObject e, JsonObject d) {
        figures(r, e, d);
        String region = FurnitureApi.regionOf(e.get("district").getAsString())[0];
        List<JsonObject> near = new ArrayList<>(List.of(e));
        for (JsonElement o : ESTATES)
            if (o != e && (region.isEmpty() ? o.getAsJsonObject().get("district").equals(e.get("district"))
                    : FurnitureApi.regionOf(o.getAsJsonObject().get("district").getAsString())[0].equals(region))) near.add(o.getAsJsonObject());
        JsonArray compare = new JsonArray();
        for (int i = 0; i < near.size(); i++) compare.add(compareItem(r, near.get(i), i));
        d.add("detail_compare_items", compare);
        // the region's other estates, those with most listings first
        List<JsonObject> others = new ArrayList<>(near.subList(1, near.size()));
        others.sort((a, b) -> listings(b, "").size() - listings(a, "").size());
        JsonArray items = new JsonArray();
        for (JsonObject o : others)
            items.add(put(new JsonObject(), "cat_id", o.get("id").getAsString(), "detail_name", o.get("name").getAsString(), "detail_url", r.base + "estate_page/detail/" + o.get("id").getAsString()));
        String area = region.isEmpty() ? e.get("district").getAsString() : FurnitureApi.districtName(region);
        JsonObject popular = put(new JsonObject(), "detail_title", tr(r, "Popular estates"), "exclude_cat_id", e.get("id").getAsString(), "isDistrict", false, "is_mobile", true);
        popular.add("detailWords", put(new JsonObject(), "detail_estate_popular_title", tr(r, "Popular estates in") + " " + tr(r, area)));
        popular.add("Items", items);
        d.add("detail_district_popular", popular);
        for (String buyRent : new String[]{"buy", "rent"}) {
            JsonObject rooms = rooms(r, e, buyRent);
            if (rooms != null) d.add(buyRent.equals("buy") ? "BuyRoomsListing" : "RentRoomsListing", rooms);
        }
    }

    /** The type codes (mainType) of the listings that listings() keeps: homes, offices and shops, car parks apart. */
    static final String UNITS = "5,7,8";

    /** The property search's link to the estate's listings of buy or rent that match the criteria ("&key=value..."). */
    static String link(BackendServer.Req r, JsonObject e, String buyRent, String criteria) {
        return r.base + "property/" + buyRent + "?search_words=" + URLEncoder.encode(e.get("name").getAsString(), StandardCharsets.UTF_8) + criteria;
    }

    /** The property search's link to the estate's listings of buy or rent that listings() keeps. */
    static String unitsLink(BackendServer.Req r, JsonObject e, String buyRent) {
        return link(r, e, buyRent, "&mainType=" + UNITS);
    }

    /** The estate's listings of buy or rent ("" both), car parks apart. */
    static List<JsonObject> listings(JsonObject e, String buyRent) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : filter(PROPERTIES, Map.of("estate_id", e.get("id").getAsString(), "buyRent", buyRent)))
            if (!p.get("maintype").getAsString().equals("carpark")) out.add(p);
        return out;
    }

    /** The sales of the twelve months to the estate's newest sale: {saleable price per ft², sales}. */
    static double[] year(JsonObject e) {
        LocalDate to = TransDataApi.newest(List.of(e));
        double[] s = TransDataApi.sums(TransDataApi.sales(List.of(e)), to.minusYears(1), to);
        return new double[]{s[1], s[3]};
    }

    static String perFt(double v) {
        return v == 0 ? "--" : "@" + money(Math.round(v));
    }

    static String pct(double part, double whole) {
        return whole == 0 ? "--" : String.format(Locale.ROOT, "%.1f%%", part * 100 / whole);
    }

    /** The listings' lowest and highest price, and per saleable ft². */
    static void ranges(JsonObject d, String prices, String perFt, List<JsonObject> l) {
        JsonArray p = new JsonArray(), f = new JsonArray();
        if (!l.isEmpty()) {
            l.sort((a, b) -> Long.compare(a.get("price").getAsLong(), b.get("price").getAsLong()));
            p.add(money(l.get(0).get("price").getAsLong()));
            if (l.size() > 1) p.add(money(l.get(l.size() - 1).get("price").getAsLong()));
            l.sort((a, b) -> Double.compare(a.get("price").getAsDouble() / a.get("area").getAsDouble(), b.get("price").getAsDouble() / b.get("area").getAsDouble()));
            f.add(perFt(l.get(0).get("price").getAsDouble() / l.get(0).get("area").getAsDouble()));
            if (l.size() > 1) f.add(perFt(l.get(l.size() - 1).get("price").getAsDouble() / l.get(l.size() - 1).get("area").getAsDouble()));
        }
        d.add(prices, p);
        d.add(perFt, f);
    }

    /**
     * The second-hand figures: the sales of the twelve months to the newest (average saleable price per ft², its change
     * against the twelve before, their number and share of the units), the resales sold at a profit or a loss (a sale of
     * a unit sold before, against its previous price), the leases (average rent per ft², number, share of the units, the
     * yield of that rent on the average price) and the asking prices and rents of the estate's listings.
     */
    static void figures(BackendServer.Req r, JsonObject e, JsonObject d) {
        List<TransDataApi.Deal> sales = TransDataApi.sales(List.of(e));
        LocalDate to = TransDataApi.newest(List.of(e));
        double[] now = TransDataApi.sums(sales, to.minusYears(1), to), before = TransDataApi.sums(sales, to.minusYears(2), to.minusYears(1));
        int resales = 0, up = 0, down = 0;
        for (int i = 0; i < sales.size(); i++)
            for (TransDataApi.Deal b : sales.subList(i + 1, sales.size())) {
                TransDataApi.Deal a = sales.get(i);
                if (!a.block.equals(b.block) || !a.floor.equals(b.floor) || !a.unit.equals(b.unit)) continue;
                resales++;
                if (a.price > b.price) up++;
                if (a.price < b.price) down++;
                break;
            }
        double units = e.get("units").getAsDouble(), rent = 0, rentArea = 0, leases = 0;
        for (TransDataApi.Deal t : TransDataApi.deals(List.of(e), false))
            if (t.kind.equals("rent")) {
                rent += t.price;
                rentArea += t.area;
                leases++;
            }
        double rentPerFt = rentArea == 0 ? 0 : rent / rentArea;
        String period = tr(r, "12 months to") + " " + to.getYear() + "-" + String.format(Locale.ROOT, "%02d", to.getMonthValue());
        put(d, "detail_2nd_price_title", tr(r, "Second-hand prices"), "detail_2nd_price_title_remark", period,
                "detail_2nd_price_avg", perFt(now[1]), "detail_2nd_price_change", before[3] == 0 || now[3] == 0 ? "" : String.format(Locale.ROOT, "%+.1f%%", (now[1] - before[1]) * 100 / before[1]),
                "detail_2nd_price_sold_total", String.valueOf((long) now[3]), "detail_2nd_profit_ratio", pct(up, resales), "detail_2nd_loss_ratio", pct(down, resales),
                "detail_2nd_turnover_ratio", pct(now[3], units),
                "detail_avg_price_note", tr(r, "Average saleable price per ft² of the sales of the 12 months, against the 12 months before; profit and loss are of the resales of a unit."),
                "detail_2nd_rentalprice_title", tr(r, "Rents"), "detail_2nd_rentalprice_title_remark", String.format(Locale.ROOT, tr(r, leases == 1 ? "%d lease" : "%d leases"), (long) leases),
                "detail_2nd_rent_avg", rentPerFt == 0 ? "--" : String.format(Locale.ROOT, "@$%.1f", rentPerFt), "detail_2nd_rent_count", String.valueOf((long) leases),
                "detail_2nd_yield_ratio", pct(rentPerFt * 12, now[1]), "detail_2nd_turnover_ratio_rental", pct(leases, units),
                "detail_2nd_turnover_ratio_rental_remark", tr(r, "The estate's leases recorded, as a share of its units."));
        ranges(d, "detail_2nd_price_range", "detail_2nd_unit_price_range", listings(e, "buy"));
        ranges(d, "detail_2nd_rent_price_range", "detail_2nd_unit_rentprice_range", listings(e, "rent"));
    }

    /** One estate's column of the comparison table (the first the page's own estate). */
    static JsonObject compareItem(BackendServer.Req r, JsonObject e, int i) {
        double[] y = year(e);
        String[] rows = {"district", tr(r, "District"), tr(r, e.get("district").getAsString()),
                "sqprice", tr(r, "Saleable price"), perFt(e.get("sqprice").getAsDouble()),
                "avg_sqprice", tr(r, "12-month average"), perFt(y[0]),
                "sales", tr(r, "12-month sales"), String.valueOf((long) y[1]),
                "year", tr(r, "Occupation permit"), e.get("year").getAsString(),
                "blocks", tr(r, "Blocks"), e.get("blocks").getAsString(),
                "units", tr(r, "Units"), e.get("units").getAsString(),
                "buy", tr(r, "For sale"), String.valueOf(listings(e, "buy").size()),
                "rent", tr(r, "For rent"), String.valueOf(listings(e, "rent").size())};
        JsonArray values = new JsonArray();
        for (int k = 0; k < rows.length; k += 3) values.add(put(new JsonObject(), "key", rows[k], "name", rows[k + 1], "value", rows[k + 2]));
        JsonObject o = put(new JsonObject(), "css_id", i, "key", e.get("id").getAsString(), "name", e.get("name").getAsString(),
                "url", r.base + "estate_page/detail/" + e.get("id").getAsString());
        o.add("value", values);
        return o;
    }

    /** The estate's homes for sale or rent grouped by rooms, each group its count and price range, linking to the estate's listings; null for none. */
    static JsonObject rooms(BackendServer.Req r, JsonObject e, String buyRent) {
        Map<Integer, List<JsonObject>> byRooms = new TreeMap<>();
        for (JsonObject p : listings(e, buyRent))
            if (p.get("maintype").getAsString().equals("residential")) byRooms.computeIfAbsent(p.get("bed").getAsInt(), k -> new ArrayList<>()).add(p);
        if (byRooms.isEmpty()) return null;
        JsonArray items = new JsonArray();
        byRooms.forEach((bed, l) -> {
            long min = l.stream().mapToLong(p -> p.get("price").getAsLong()).min().getAsLong(), max = l.stream().mapToLong(p -> p.get("price").getAsLong()).max().getAsLong();
            String room = bed == 0 ? tr(r, "Studio") : bed + " " + tr(r, bed == 1 ? "room" : "rooms");
            items.add(put(new JsonObject(), "id", e.get("id").getAsString() + "-" + bed, "buy_rent", buyRent, "cat_id", e.get("id").getAsString(),
                    "room", String.valueOf(bed), "detail_room", room, "count", String.valueOf(l.size()), "detail_room_count", String.valueOf(l.size()),
                    "detail_room_title", room + " (" + l.size() + ")", "price_min", String.valueOf(min), "price_max", String.valueOf(max),
                    "detail_price_range", min == max ? money(min) : money(min) + " - " + money(max),
                    "detail_url", link(r, e, buyRent, "&mainType=5&roomRange=" + bed)));
        });
        JsonObject o = put(new JsonObject(), "buyrent", buyRent, "cat_id", e.get("id").getAsInt(),
                "detail_title", tr(r, buyRent.equals("buy") ? "For sale by rooms" : "For rent by rooms"));
        o.add("Items", items);
        return o;
    }
}
