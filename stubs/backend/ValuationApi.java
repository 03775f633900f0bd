// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.ESTATES;
import static backend.BackendServer.fail;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;
import static backend.BackendServer.tr;

/**
 * The valuation service (`valuation/form_format`, `valuation/form_action`) and the stand-in for the
 * Cloudflare Turnstile check it asks for (`app/base_action?action=refreshCaptchaT`).
 * <p>
 * Turnstile stand-in: no Cloudflare service is reached. The widget page is `turnstile.html` (beside
 * the data set): it hands the app a token through the app's WebView bridge (`androids.jsAndroid`)
 * as the real widget's script does. Each token is issued to one session and is what `valuation`
 * accepts from that session; a missing or foreign token is refused.
 * <p>
 * An estate's units are laid out as the transaction records' lookup has them (blocks 1 to its block
 * count, floors of eight flats A to H). The estimate is computed from the estate's deals: its sales
 * (estates.json's and the land-registry records of transdata.json), newest five, give the price per
 * square foot (their lowest and highest give the range); the flat's area is that of the newest deal
 * of the same flat letter (else the deals' average); the leases give the rent.
 */
final class ValuationApi {
    private static final int FLATS_PER_FLOOR = 8;
    /** The Turnstile stand-in's tokens by session id. */
    private static final Map<String, Set<String>> TOKENS = new ConcurrentHashMap<>();

    private static final String WIDGET;

    static {
        try (java.io.InputStream in = ValuationApi.class.getResourceAsStream("/backend/turnstile.html")) {
            WIDGET = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IllegalStateException("backend data /backend/turnstile.html unreadable", e);
        }
    }

    private ValuationApi() {}

    /** The widget page with a new token for this session. */
    static JsonObject turnstile(Req r) {
        String token = "ts-" + UUID.randomUUID().toString().substring(0, 12);
        TOKENS.computeIfAbsent(r.s.id, k -> ConcurrentHashMap.newKeySet()).add(token);
        String page = WIDGET.replace("{{token}}", token).replace("{{mode}}", r.p("mode"));
        return ok(new com.google.gson.JsonPrimitive(page));
    }

    /** Whether the request carries a token this session got from the stand-in. */
    static boolean human(Req r) {
        return !r.p("token").isEmpty() && TOKENS.getOrDefault(r.s.id, Set.of()).contains(r.p("token"));
    }

    static JsonObject route(Req r, String key) {
        if (key.equals("form_format")) return ok(formFormat(r));
        if (!key.equals("form_action")) return fail("404", "valuation/" + key + " is not served by this replacement");
        switch (r.p("action")) {
            case "estate_search": return ok(estateSearch(r));
            case "search_buildingdata": return buildingData(r);
            case "valuation": return valuation(r);
            default: return fail("404", "Unknown valuation action: " + r.p("action"));
        }
    }

    private static JsonObject formFormat(Req r) {
        int sales = 0;
        for (JsonElement e : ESTATES) sales += sales(e.getAsJsonObject()).size();
        JsonObject o = new JsonObject();
        put(o, "title_desc", tr(r, "Property valuation"),
                "valuation_explain", String.format(Locale.ROOT, tr(r, "Estimates from %d sales in %d estates: the price per square foot of an estate's five newest sales times the flat's area."), sales, ESTATES.size()),
                "valuation_professional", tr(r, "For reference only; a bank's valuation may differ."),
                "terms", "", "cat_id", "", "block_no", "", "floor", "", "unit", "");
        o.add("bankReferenceLinks", new JsonArray());
        return o;
    }

    private static JsonObject estateSearch(Req r) {
        String k = r.p("keyword").trim().toLowerCase(Locale.ROOT);
        JsonArray cats = new JsonArray();
        for (JsonElement e : ESTATES) {
            JsonObject est = e.getAsJsonObject();
            String name = est.get("name").getAsString();
            if (!k.isEmpty() && !name.toLowerCase(Locale.ROOT).contains(k)) continue;
            JsonObject cat = put(new JsonObject(), "cat_geoaddr", est.get("address").getAsString(), "cat_geoaddr_eng", est.get("address").getAsString());
            JsonObject c = put(new JsonObject(), "value", est.get("id").getAsString(), "name", name, "eng_name", name, "chi_name", name,
                    "text", name + " (" + est.get("district").getAsString() + ")", "disabled", false, "isNeedGreenWhiteForm", false,
                    "isWithPriceValuation", !sales(est).isEmpty());
            c.add("cat", cat);
            cats.add(c);
        }
        return put(new JsonObject(), "cats", cats);
    }

    private static JsonObject estate(String id) {
        return BackendServer.find(ESTATES, "id", id);
    }

    private static int floors(JsonObject est) {
        int blocks = Math.max(1, est.get("blocks").getAsInt());
        return Math.max(1, est.get("units").getAsInt() / blocks / FLATS_PER_FLOOR);
    }

    /** The phases (one: the estate), then the blocks, floors of a block or flats of a floor. */
    private static JsonObject buildingData(Req r) {
        JsonObject est = estate(r.p("cat_id"));
        if (est == null) return refuse("no_estate", tr(r, "No such estate"));
        boolean valued = !sales(est).isEmpty();
        String id = est.get("id").getAsString(), state = r.p("state_no"), block = r.p("block_no"), floor = r.p("floor");
        JsonObject res = new JsonObject();
        JsonArray list = new JsonArray();
        if (state.isEmpty()) {
            list.add(put(new JsonObject(), "id", "1", "name", est.get("name").getAsString()));
            res.add("state", list);
        } else if (block.isEmpty()) {
            for (int b = 1; b <= est.get("blocks").getAsInt(); b++)
                list.add(put(new JsonObject(), "block_id", id + "-" + b, "block_no", String.valueOf(b), "name", tr(r, "Block") + " " + b,
                        "is_house", "0", "can_do_valuation", "0"));
            res.add("block", put(new JsonObject(), "Blocks", list, "cat_id", id));
        } else if (floor.isEmpty()) {
            for (int f = 1; f <= floors(est); f++)
                list.add(put(new JsonObject(), "cat_id", id, "floor", String.valueOf(f), "state_no", state, "is_house", "0", "can_do_valuation", "0",
                        "floorLevel", put(new JsonObject(), "dropdown_str", tr(r, "Floor") + " " + f)));
            res.add("floor", put(new JsonObject(), "Floors", list));
        } else {
            for (int i = 0; i < FLATS_PER_FLOOR; i++) {
                String flat = String.valueOf((char) ('A' + i));
                list.add(put(new JsonObject(), "unit_id", String.join("-", id, block, floor, flat), "unit_name", tr(r, "Flat") + " " + flat,
                        "can_do_valuation", valued ? "1" : "0", "unit_area", "", "unit_act_area", ""));
            }
            res.add("unit", put(new JsonObject(), "units", list));
        }
        return ok(res);
    }

    /** The estimate of one flat (unit id estate-block-floor-flat), for a session holding a stand-in token. */
    private static JsonObject valuation(Req r) {
        if (r.p("token").isEmpty() || !TOKENS.getOrDefault(r.s.id, Set.of()).contains(r.p("token")))
            return refuse("turnstile", tr(r, "Please verify that you are human first."));
        String[] unit = r.p("unit").split("-");
        JsonObject est = unit.length == 4 ? estate(unit[0]) : null;
        if (est == null || !unit[0].equals(r.p("cat_id")) || num(unit[1]) < 1 || num(unit[1]) > est.get("blocks").getAsInt()
                || num(unit[2]) < 1 || num(unit[2]) > floors(est) || unit[3].length() != 1 || unit[3].charAt(0) < 'A' || unit[3].charAt(0) >= 'A' + FLATS_PER_FLOOR)
            return refuse("unit", tr(r, "Please choose a flat of the estate."));
        List<JsonObject> sales = sales(est);
        if (sales.isEmpty()) return refuse("no_deals", tr(r, "This estate has no sales to value from."));
        List<JsonObject> newest = sales.subList(0, Math.min(5, sales.size()));
        double psf = 0, low = Double.MAX_VALUE, high = 0, areaSum = 0;
        for (JsonObject d : newest) {
            double p = d.get("price").getAsDouble() / d.get("area").getAsDouble();
            psf += p / newest.size();
            low = Math.min(low, p);
            high = Math.max(high, p);
        }
        double area = 0;
        for (JsonObject d : sales) {
            areaSum += d.get("area").getAsDouble();
            if (area == 0 && d.get("unit").getAsString().equals(unit[3])) area = d.get("area").getAsDouble();
        }
        if (area == 0) area = Math.round(areaSum / sales.size());
        long price = Math.round(psf * area / 1000) * 1000;
        double rentPsf = 0;
        int leases = 0;
        for (JsonElement e : est.getAsJsonArray("transactions")) {
            JsonObject d = e.getAsJsonObject();
            if (d.get("buyRent").getAsString().equals("rent")) {
                rentPsf += d.get("price").getAsDouble() / d.get("area").getAsDouble();
                leases++;
            }
        }
        long rent = leases == 0 ? 0 : Math.round(rentPsf / leases * area / 100) * 100;
        JsonObject td = BackendServer.find(TransDataApi.DATA, "estate_id", est.get("id").getAsString());
        double efficiency = td == null ? 1 : td.get("efficiency").getAsDouble();
        String address = String.format(Locale.ROOT, "%s, %s %s, %s %s, %s %s", est.get("name").getAsString(), tr(r, "Block"), unit[1],
                tr(r, "Floor"), unit[2], tr(r, "Flat"), unit[3]);
        JsonObject o = put(new JsonObject(), "detail_address", address,
                "detail_price", "HKD " + String.format(Locale.ROOT, "$%,d", price),
                "detail_price_low", String.valueOf(Math.round(low * area)), "detail_price_high", String.valueOf(Math.round(high * area)),
                "detail_price_range", String.format(Locale.ROOT, "$%,d - $%,d", Math.round(low * area / 1000) * 1000, Math.round(high * area / 1000) * 1000),
                "detail_rent_price", rent == 0 ? "0" : String.format(Locale.ROOT, "$%,d", rent),
                "detail_rent_yield", price == 0 || rent == 0 ? "0" : String.format(Locale.ROOT, "%.1f%%", rent * 12 * 100.0 / price),
                "detail_area_build", String.format(Locale.ROOT, "%d ft²", Math.round(area)),
                "detail_area_act", String.format(Locale.ROOT, "%d ft²", Math.round(area * efficiency)),
                "detail_age", String.valueOf(LocalDate.now().getYear() - est.get("year").getAsInt()),
                "detail_date", LocalDate.now().toString(),
                "detail_valuation_code", "V" + String.join("", unit) + "-" + newest.get(0).get("date").getAsString().replace("-", ""),
                "detail_catname", String.format(Locale.ROOT, tr(r, "%d sales at %s"), sales.size(), est.get("name").getAsString()),
                "detail_estate_url", r.base + "estate_page/detail/" + est.get("id").getAsString(),
                "detail_sold_price", String.format(Locale.ROOT, "$%,d", newest.get(0).get("price").getAsLong()), "detail_sold_price_diff_per", "");
        return ok(o);
    }

    /** The estate's sales (its own deals and its land-registry records), newest first. */
    static List<JsonObject> sales(JsonObject est) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : est.getAsJsonArray("transactions"))
            if (e.getAsJsonObject().get("buyRent").getAsString().equals("buy")) out.add(e.getAsJsonObject());
        JsonObject td = BackendServer.find(TransDataApi.DATA, "estate_id", est.get("id").getAsString());
        if (td != null) for (JsonElement e : td.getAsJsonArray("landreg")) out.add(e.getAsJsonObject());
        out.sort(Comparator.comparing((JsonObject d) -> d.get("date").getAsString()).reversed());
        return out;
    }

    private static double num(String s) {
        return BackendServer.num(s, -1);
    }
}
