// Stand-in for the backend's new-development detail and its actions (the app's detail page, payment options, room types, follow).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;

/**
 * A development's detail page (new-properties/detail/id) is its list row with the full Detail: slider pictures,
 * payment schemes with their bonuses, the bonus list and its exclusive groups, the price lists, the cheapest
 * and dearest units, the room types and the cheapest unit's mortgage. The prices are computed from newprops.json (square-foot prices rise
 * from the lowest to the highest floor) and newprop_prices.json (room sizes, schemes, bonuses), less the
 * discounts of the chosen scheme and bonuses.
 */
final class NewPropApi {
    private static final JsonObject PRICES = BackendServer.load("newprop_prices.json").getAsJsonObject();
    /** The room type a session looked at last (a payment choice on its page names only the development). */
    private static final Map<String, String> LAST_ROOM_TYPE = new ConcurrentHashMap<>();
    /** The scheme and bonuses a session chose last, by session and development; a room type's page without a choice of its own shows their prices. */
    private static final Map<String, Set<String>> LAST_CHOICE = new ConcurrentHashMap<>();

    private NewPropApi() {
    }

    /** new-properties/detail and detail_doaction; null for the other keys (the shared listing code serves them). */
    static JsonObject route(BackendServer.Req r, String key, String id) {
        if (key.equals("detail")) return detail(r, id);
        if (key.equals("search") || key.equals("search_office")) {
            // a list row carries its detail page's Detail (a row tap hands it to the page)
            JsonObject res = BackendServer.listing(r, "new-properties", key, id, BackendServer.NEWPROPS, BackendServer::newPropItem);
            JsonObject results = res.getAsJsonObject("data").getAsJsonObject("results");
            if (results != null && results.has("Items"))
                for (JsonElement e : results.getAsJsonArray("Items")) {
                    JsonObject item = e.getAsJsonObject();
                    fill(r, BackendServer.find(BackendServer.NEWPROPS, "id", item.get("id").getAsString()), item.getAsJsonObject("Detail"));
                }
            return res;
        }
        if (!key.equals("detail_doaction")) return null;
        JsonObject dev = BackendServer.find(BackendServer.NEWPROPS, "id", r.p("newproperty_id"));
        switch (r.p("action")) {
            case "submit_newprop_scheme_and_bonus_id": {
                if (dev == null) return BackendServer.refuse("no_item", "No such development");
                Set<String> chosen = chosen(r.p("payment_scheme_id"), r.p("payment_bonus_id"));
                LAST_CHOICE.put(r.s.id + "/" + dev.get("id").getAsString(), chosen);
                JsonObject res = new JsonObject();
                BackendServer.put(res, "not_refresh_pricelist", 0, "not_refresh_roomtype", 0,
                        "detail_max_discount_desc", discountDesc(r, discount(chosen)));
                res.add("pricelist", priceLists(dev, discount(chosen)));
                res.add("detail_min_price_unit", unit(r, dev, room(0), 1, discount(chosen), "Cheapest unit"));
                res.add("detail_max_price_unit", unit(r, dev, room(rooms().size() - 1), floors(), discount(chosen), "Dearest unit"));
                res.add("room_type", layoutListing(r, dev, discount(chosen)));
                return BackendServer.ok(res);
            }
            case "registerNewProp": {
                if (dev == null) return BackendServer.refuse("no_item", "No such development");
                // following is a member's: a visitor is sent to log in
                if (r.s.userId == null) return BackendServer.needLogin(r);
                boolean follow = !r.p("mode").equals("unfollow");
                if (follow) r.s.registrations.add(r.p("newproperty_id"));
                else r.s.registrations.remove(r.p("newproperty_id"));
                JsonObject res = new JsonObject();
                BackendServer.put(res, "success", true, "message", (follow ? "Following " : "No longer following ") + dev.get("name").getAsString()
                        + " (" + r.s.registrations.size() + " followed)");
                return BackendServer.ok(res);
            }
            case "get_all_roomtype_status_by_unit_and_block":
            case "select_roomtype_by_block": {
                // a room type's page: its units with their status and prices (less the chosen discounts)
                String code = r.p("detailRequestCode", "detail_request_code");
                if (code.isEmpty()) code = LAST_ROOM_TYPE.getOrDefault(r.s.id, "");
                String[] parts = code.split("-");
                JsonObject d = parts.length == 2 ? BackendServer.find(BackendServer.NEWPROPS, "id", parts[0]) : null;
                JsonObject room = null;
                for (JsonObject x : rooms()) if (parts.length == 2 && x.get("code").getAsString().equals(parts[1])) room = x;
                if (d == null || room == null) return BackendServer.refuse("no_item", "No such room type");
                LAST_ROOM_TYPE.put(r.s.id, code);
                Set<String> chosen = r.p("scheme_id").isEmpty() ? LAST_CHOICE.getOrDefault(r.s.id + "/" + parts[0], defaults()) : chosen(r.p("scheme_id"), r.p("bonus_ids"));
                LAST_CHOICE.put(r.s.id + "/" + parts[0], chosen);
                return BackendServer.ok(roomTypeDeals(r, d, room, discount(chosen)));
            }
            case "select_payment_bonus_scheme": {
                if (dev == null) return BackendServer.refuse("no_item", "No such development");
                JsonObject res = new JsonObject();
                res.add("SchemesSearch", schemeLists(dev));
                res.add("BonusSearch", bonusLists(dev));
                res.add("BonusExclusion", bonusExclusions(dev));
                BackendServer.put(res, "selecting_scheme_id", "", "newproperty_id", dev.get("id").getAsString());
                res.add("selecting_bonus_ids", new JsonArray());
                return BackendServer.ok(res);
            }
            case "addPageCounter":
            case "getAgentContactInfo":
                return dev == null ? BackendServer.refuse("no_item", "No such development") : BackendServer.ok(new JsonObject());
            default:
                return null;
        }
    }

    static JsonObject detail(BackendServer.Req r, String id) {
        JsonObject dev = BackendServer.find(BackendServer.NEWPROPS, "id", id);
        if (dev == null) return BackendServer.fail("404", "No such development: " + id);
        JsonObject item = BackendServer.newPropItem(r).apply(dev);
        fill(r, dev, item.getAsJsonObject("Detail"));
        return BackendServer.ok(item);
    }

    /** The detail page's Detail of a development, besides what its list row has. */
    static void fill(BackendServer.Req r, JsonObject dev, JsonObject d) {
        double discount = discount(defaults());
        BackendServer.put(d, "detail_maintype", "RESIDENTIAL", "detail_header_payment_scheme", BackendServer.tr(r, "Payment schemes"),
                "detail_header_payment_bonus", BackendServer.tr(r, "Bonuses"), "detail_header_pricelist", BackendServer.tr(r, "Price lists"),
                "detail_max_discount_desc", discountDesc(r, discount));
        d.add("SliderPictures", sliderPictures(r, dev));
        d.add("SchemeLists", schemeLists(dev));
        d.add("BonusLists", bonusLists(dev));
        d.add("BonusExclusions", bonusExclusions(dev));
        d.add("PriceLists", priceLists(dev, discount));
        d.add("detail_min_price_unit", unit(r, dev, room(0), 1, discount, "Cheapest unit"));
        d.add("detail_max_price_unit", unit(r, dev, room(rooms().size() - 1), floors(), discount, "Dearest unit"));
        d.add("LayoutListing", layoutListing(r, dev, discount));
        d.addProperty("detail_header_mortgage", BackendServer.tr(r, "Mortgage"));
        d.add("Mortgage", mortgage(r, discounted(price(dev, room(0), 1), discount)));
        JsonObject share = new JsonObject();
        BackendServer.put(share, "share_msg_title_raw", dev.get("name").getAsString(), "share_msg_desc_raw",
                dev.get("name").getAsString() + ", " + dev.get("address").getAsString());
        d.add("shareMsgs", share);
    }

    /**
     * The mortgage of the cheapest unit's [price] on the listings' terms (PropertyDetailApi.mortgage): 70% over 25 years at the
     * cheapest purchase plan's rate. The price and the down payment are in units of 10,000, the repayment and the loan in dollars.
     */
    static JsonObject mortgage(BackendServer.Req r, long price) {
        double rate = PropertyDetailApi.purchaseRate(), loan = price * 0.7;
        long monthly = BackendServer.monthlyRepayment(loan, rate, 25);
        JsonObject cal = BackendServer.put(new JsonObject(), "price_10k", BackendServer.fmt(price / 10_000.0), "borrowRatio", 0.7, "year", "25",
                "interestRate", String.format(Locale.ROOT, "%.2f", rate), "buildingType", "residential", "result_loanAmount", Math.round(loan),
                "result_Repayment", monthly, "result_initAmount", (price - Math.round(loan)) / 10_000.0);
        JsonObject results = new JsonObject();
        results.add("CalResult", cal);
        JsonObject m = BackendServer.put(new JsonObject(), "default_price", price / 10_000.0, "interest", rate, "percentage", 70, "years", 25,
                "mortgage_word", BackendServer.tr(r, "Mortgage"));
        m.add("mortgage_results", results);
        return m;
    }

    /** The schemes chosen before the user chooses. */
    static Set<String> defaults() {
        Set<String> chosen = new LinkedHashSet<>();
        for (JsonElement s : PRICES.getAsJsonArray("schemes"))
            if (s.getAsJsonObject().get("default").getAsBoolean()) chosen.add(s.getAsJsonObject().get("id").getAsString());
        return chosen;
    }

    /** The chosen scheme and bonus ids of a request: payment_scheme_id and the comma-separated payment_bonus_id. */
    static Set<String> chosen(String scheme, String bonuses) {
        Set<String> ids = new LinkedHashSet<>();
        if (!scheme.isEmpty()) ids.add(scheme);
        for (String b : bonuses.split(",")) if (!b.isBlank()) ids.add(b.trim());
        return ids;
    }

    /** The total discount in percent of the chosen scheme and bonuses (a scheme's own bonus counts only with its scheme). */
    static double discount(Set<String> ids) {
        double total = 0;
        for (JsonElement e : PRICES.getAsJsonArray("schemes")) {
            JsonObject s = e.getAsJsonObject();
            if (!ids.contains(s.get("id").getAsString())) continue;
            total += s.get("discount").getAsDouble();
            for (JsonElement b : s.getAsJsonArray("bonus"))
                if (ids.contains(b.getAsJsonObject().get("id").getAsString())) total += b.getAsJsonObject().get("discount").getAsDouble();
        }
        for (JsonElement b : PRICES.getAsJsonArray("bonuses"))
            if (ids.contains(b.getAsJsonObject().get("id").getAsString())) total += b.getAsJsonObject().get("discount").getAsDouble();
        for (JsonElement g : PRICES.getAsJsonArray("groups"))
            for (JsonElement b : g.getAsJsonObject().getAsJsonArray("bonus"))
                if (ids.contains(b.getAsJsonObject().get("id").getAsString())) total += b.getAsJsonObject().get("discount").getAsDouble();
        return total;
    }

    static String discountDesc(BackendServer.Req r, double discount) {
        return BackendServer.tr(r, "Discount") + " " + pct(discount) + "%";
    }

    static String pct(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static int floors() {
        return PRICES.get("floors").getAsInt();
    }

    static List<JsonObject> rooms() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : PRICES.getAsJsonArray("rooms")) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject room(int i) {
        return rooms().get(i);
    }

    /** The price of a room type on a floor: its area at the floor's square-foot price, rounded to $1,000. */
    static long price(JsonObject dev, JsonObject room, int floor) {
        long min = dev.get("min_sqprice").getAsLong(), max = dev.get("max_sqprice").getAsLong();
        double sq = min + (max - min) * (floor - 1) / (double) Math.max(1, floors() - 1);
        return Math.round(room.get("area").getAsInt() * sq / 1000.0) * 1000;
    }

    static long discounted(long price, double discount) {
        return Math.round(price * (100 - discount) / 100 / 1000.0) * 1000;
    }

    static String range(long a, long b) {
        return BackendServer.money(a) + " - " + BackendServer.money(b);
    }

    static JsonObject sliderPictures(BackendServer.Req r, JsonObject dev) {
        JsonArray pics = new JsonArray();
        pics.add(BackendServer.pic(r, dev.get("pic").getAsString()));
        JsonObject cat = new JsonObject(), group = new JsonObject(), sp = new JsonObject();
        BackendServer.put(cat, "indexId", 0, "title", BackendServer.tr(r, "Photos"), "isShowShortCutBtn", true);
        cat.add("PicDetails", pics);
        JsonArray cats = new JsonArray();
        cats.add(cat);
        BackendServer.put(group, "indexId", 0, "title", BackendServer.tr(r, "Photos"));
        group.add("SliderPictureCats", cats);
        JsonArray groups = new JsonArray();
        groups.add(group);
        BackendServer.put(sp, "isCatSelectionBtn", false, "name", dev.get("name").getAsString());
        sp.add("SliderPictureCatGroups", groups);
        return sp;
    }

    /** A scheme or bonus as the app reads it (SchemeItem, DetailBonus, BonusItem, Bonus). */
    static JsonObject offer(JsonObject o, JsonObject dev, boolean isDefault) {
        JsonObject x = new JsonObject();
        String desc = o.has("desc") ? o.get("desc").getAsString() : "";
        BackendServer.put(x, "id", o.get("id").getAsString(), "name", o.get("name").getAsString(), "desc", desc,
                "detail_title", o.get("name").getAsString(), "detail_desc", o.get("discount").getAsString() + "% off" + (desc.isEmpty() ? "" : ", " + desc),
                "detail_limitation", "", "limitation", "", "discount", o.get("discount").getAsString(),
                "detail_percentage_word_only", o.get("discount").getAsString() + "%", "newproperty_id", dev.get("id").getAsString(),
                "detail_default_selected", isDefault, "default_selected", isDefault);
        return x;
    }

    static JsonObject schemeLists(JsonObject dev) {
        JsonArray items = new JsonArray();
        for (JsonElement e : PRICES.getAsJsonArray("schemes")) {
            JsonObject s = e.getAsJsonObject();
            JsonObject item = offer(s, dev, s.get("default").getAsBoolean());
            JsonArray bonus = new JsonArray();
            for (JsonElement b : s.getAsJsonArray("bonus")) bonus.add(offer(b.getAsJsonObject(), dev, false));
            item.add("detail_bonus", bonus);
            items.add(item);
        }
        JsonObject o = new JsonObject();
        o.add("Items", items);
        return o;
    }

    static JsonObject bonusLists(JsonObject dev) {
        JsonArray items = new JsonArray();
        for (JsonElement b : PRICES.getAsJsonArray("bonuses")) items.add(offer(b.getAsJsonObject(), dev, false));
        JsonObject o = new JsonObject();
        o.add("Items", items);
        return o;
    }

    static JsonArray bonusExclusions(JsonObject dev) {
        JsonArray out = new JsonArray();
        for (JsonElement e : PRICES.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject(), x = new JsonObject();
            BackendServer.put(x, "id", g.get("id").getAsString(), "detail_name", g.get("name").getAsString());
            JsonArray bonus = new JsonArray();
            for (JsonElement b : g.getAsJsonArray("bonus")) bonus.add(offer(b.getAsJsonObject(), dev, false));
            x.add("Bonus", bonus);
            out.add(x);
        }
        return out;
    }

    /** Price list n covers the floors of its half of the building: every room type's price range there, before and after discount. */
    static JsonObject priceLists(JsonObject dev, double discount) {
        JsonArray items = new JsonArray();
        int half = floors() / 2;
        for (int n = 1; n <= 2; n++) {
            int lo = (n - 1) * half + 1, hi = n * half;
            long min = price(dev, room(0), lo), max = price(dev, room(rooms().size() - 1), hi);
            JsonObject p = new JsonObject();
            BackendServer.put(p, "id", dev.get("id").getAsString() + "-" + n, "newproperty_id", dev.get("id").getAsString(),
                    "date", dev.get("entrance").getAsString(), "detail_date", "Price list " + n + " (floors " + lo + "-" + hi + ")",
                    "priceListNoWithTotalUnit", (rooms().size() * (hi - lo + 1)) + " units", "priceRange", range(min, max),
                    "priceRangeDiscount", range(discounted(min, discount), discounted(max, discount)), "downloadPath", "");
            items.add(p);
        }
        JsonObject o = new JsonObject();
        o.add("Items", items);
        return o;
    }

    static JsonObject unit(BackendServer.Req r, JsonObject dev, JsonObject room, int floor, double discount, String title) {
        long price = price(dev, room, floor);
        JsonObject u = new JsonObject();
        BackendServer.put(u, "detail_title", BackendServer.tr(r, title), "detail_desc", room.get("name").getAsString() + ", " + BackendServer.tr(r, "floor") + " " + floor,
                "detail_status", "", "detail_price", BackendServer.money(price), "detail_saleable_area", room.get("area").getAsString() + " sq ft",
                "detail_gross_area", "", "detail_discount_price", BackendServer.money(discounted(price, discount)));
        return u;
    }

    /** The room types: their areas, unit counts (the development's units shared out) and prices from the lowest to the highest floor. */
    static JsonObject layoutListing(BackendServer.Req r, JsonObject dev, double discount) {
        JsonArray items = new JsonArray();
        List<JsonObject> rooms = rooms();
        int units = dev.get("units").getAsInt(), sold = dev.get("sold").getAsInt();
        for (int i = 0; i < rooms.size(); i++) {
            JsonObject room = rooms.get(i), x = new JsonObject();
            int total = share(units, i, rooms.size()), soldHere = share(sold, i, rooms.size());
            long lo = discounted(price(dev, room, 1), discount), hi = discounted(price(dev, room, floors()), discount);
            BackendServer.put(x, "roomName", room.get("name").getAsString(), "layoutName", "", "roomTypeCode", room.get("code").getAsString(),
                    "blockId", "", "area", room.get("area").getAsString() + " sq ft", "priceRange", range(lo, hi),
                    "detailRequestCode", dev.get("id").getAsString() + "-" + room.get("code").getAsString(),
                    // the counts as the room type's rows read them; soldRange is the range its sold units went for (its lowest floors)
                    "totalNo", String.valueOf(total), "soldNo", soldHere + " " + BackendServer.tr(r, "sold"), "forSaleNo", (total - soldHere) + " " + BackendServer.tr(r, "for sale"), "pendingNo", "0",
                    "soldRange", soldHere == 0 ? "" : range(lo, discounted(price(dev, room, unitFloor(soldHere - 1, total)), discount)), "statusCode", total > soldHere ? "FOR_SALE" : "SOLD",
                    "statusDesc", BackendServer.tr(r, total > soldHere ? "On sale" : "Sold out"), "isSoldOut", total <= soldHere,
                    "discountRate", discount, "picCount", 0, "lpics_json", "");
            items.add(x);
        }
        JsonObject o = new JsonObject();
        BackendServer.put(o, "newPropId", dev.get("id").getAsString(), "maxItemShown", rooms.size(),
                "detail_header_deal_data_sort_by_roomtype", BackendServer.tr(r, "Room types"), "name", dev.get("name").getAsString());
        o.add("Items", items);
        o.add("blockOptions", new JsonArray());
        o.add("layoutTypeOptions", new JsonArray());
        return o;
    }

    /** The i-th of n room types' share of a development's count: the count shared out evenly, the first ones taking the rest. */
    static int share(int count, int i, int n) {
        return count / n + (i < count % n ? 1 : 0);
    }

    /** The floor of a room type's k-th unit (from 0) of its total: the units spread evenly from the lowest floor to the top. */
    static int unitFloor(int k, int total) {
        return k * floors() / total + 1;
    }

    /**
     * A room type's units: its share of the development's units spread over the floors, the lowest sold first (as many as
     * the room type's share of the development's sold units), each at its floor's price less the discount.
     */
    static JsonObject roomTypeDeals(BackendServer.Req r, JsonObject dev, JsonObject room, double discount) {
        int index = rooms().indexOf(room), n = rooms().size();
        int sold = share(dev.get("sold").getAsInt(), index, n), total = share(dev.get("units").getAsInt(), index, n);
        JsonArray units = new JsonArray();
        for (int k = 0; k < total; k++) {
            int floor = unitFloor(k, total);
            long price = discounted(price(dev, room, floor), discount);
            JsonObject u = new JsonObject();
            BackendServer.put(u, "unit_id", dev.get("id").getAsString() + "-" + room.get("code").getAsString() + "-" + (k + 1),
                    "saleStatus", k < sold ? "3" : "2", "floor", String.valueOf(floor), "saleableArea", room.get("area").getAsString(),
                    "price", BackendServer.money(price), "pricePerFt", "@" + BackendServer.money(price / room.get("area").getAsLong()),
                    "soldPrice", k < sold ? BackendServer.money(price) : "", "soldPricePerFt", "");
            units.add(u);
        }
        long lo = discounted(price(dev, room, 1), discount), hi = discounted(price(dev, room, floors()), discount);
        JsonObject counter = new JsonObject();
        BackendServer.put(counter, "allNotSale", 0, "allSold", sold == total ? 1 : 0, "block", "", "detail_block_word", "",
                "detail_discount_sell_price_range", range(lo, hi), "detail_sell_price_range", range(price(dev, room, 1), price(dev, room, floors())),
                "detail_size_range", room.get("area").getAsString() + " sq ft", "detail_sold_price_range", "", "detail_status_word", "",
                "detail_block_word_2", "", "detail_total_unit_count", total + " " + BackendServer.tr(r, "units"), "discount", discount,
                "discountSellPriceMax", hi, "discountSellPriceMin", lo, "floor", "", "sellPriceMax", price(dev, room, floors()),
                "sellPriceMin", price(dev, room, 1), "sizeMax", room.get("area").getAsString(), "sizeMin", room.get("area").getAsString(),
                "soldPriceMax", "", "soldPriceMin", "", "status_0", 0, "status_1", 0, "status_2", total - sold, "status_3", sold,
                "totalUnitCount", total, "type", room.get("code").getAsString(), "unit", "", "saleStatus", "",
                "status_0_btn_name", "", "status_1_2_btn_name", "", "status_3_btn_name", "");
        JsonObject roomType = new JsonObject(), info = new JsonObject(), unit = new JsonObject(), name = new JsonObject();
        BackendServer.put(roomType, "id", room.get("code").getAsString(), "title", dev.get("name").getAsString() + " " + room.get("name").getAsString(),
                "desc", room.get("area").getAsString() + " sq ft", "newproperty_id", dev.get("id").getAsString());
        roomType.add("CoverPic", BackendServer.pic(r, dev.get("pic").getAsString()));
        roomType.add("SliderPictures", sliderPictures(r, dev));
        BackendServer.put(info, "block", "", "blockAndUnitName", "", "blockName", "",
                "roomtypeID", room.get("code").getAsString(), "unitName", "");
        unit.add("Counter", counter);
        unit.add("roomType", roomType);
        unit.add("unitInfo", info);
        unit.add("Units", units);
        JsonArray unitList = new JsonArray();
        unitList.add(unit);
        name.add("Counter", counter);
        name.add("Units", unitList);
        name.add("_valueIndex", new JsonArray());
        JsonArray names = new JsonArray();
        names.add(name);
        JsonObject type = new JsonObject();
        type.add("Counter", counter);
        BackendServer.put(type, "defaultRoomTypeShow", 1, "showMoreBtn", 0);
        type.add("Names", names);
        JsonArray types = new JsonArray();
        types.add(type);
        JsonObject sort = new JsonObject();
        sort.add("Counter", counter);
        sort.add("RoomTypes", types);
        JsonObject res = new JsonObject();
        res.add("SortByRoomType", sort);
        JsonArray buttons = new JsonArray();
        for (String b : new String[]{"Not launched", "", "On sale", "Sold"}) buttons.add(b.isEmpty() ? "" : BackendServer.tr(r, b));
        res.add("BtnName", buttons);
        BackendServer.put(res, "showRoomTypeMoreBtnRow", 0, "showPaymentSchemeBonusBtn", 1, "detail_discount_word", discountDesc(r, discount));
        return res;
    }
}
