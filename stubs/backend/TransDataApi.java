// Stand-in for the backend's transaction data: an estate's (or the whole market's) deal data page, its deals and its chart.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The deals of the estates (estates.json: the latest sales and leases) and their land-registry records (transdata.json,
 * with each estate's ratio of saleable to gross area, its management company and school net). transaction_data/detail/<id>
 * answers an estate's page, transaction_data the whole market's; doaction_detail lists the deals (latest or land registry,
 * by type, newest first, paged), computes the chart of prices and volume by month or year, and the units' deal history.
 * Figures are computed over the sales of the last twelve months up to the newest sale, against the twelve months before.
 */
final class TransDataApi {

    static final JsonArray DATA = BackendServer.load("transdata.json").getAsJsonArray();

    private TransDataApi() {
    }

    /** One deal: a latest sale or lease (kind buy / rent) or a land-registry record (kind its property type). */
    static final class Deal {
        JsonObject estate;
        String id, date, block, floor, unit, kind;
        boolean landreg;
        long area, price;
    }

    static JsonObject route(BackendServer.Req r, String key, String id) {
        switch (key) {
            case "doaction_detail": return action(r);
            case "detail": {
                JsonObject e = BackendServer.find(BackendServer.ESTATES, "id", id);
                return e == null ? BackendServer.fail("404", "No such estate: " + id) : BackendServer.ok(detail(r, e));
            }
            case "": return BackendServer.ok(detail(r, null));
            default: return BackendServer.fail("404", "No such transaction data page: " + r.path);
        }
    }

    static JsonObject action(BackendServer.Req r) {
        switch (r.p("action")) {
            case "get_transaction_data_area": return BackendServer.ok(list(r));
            case "get_price_volume": {
                JsonObject res = new JsonObject();
                res.add("date", chart(r, estates(r.p("area_id")), r.p("chart_type"), r.p("year")));
                return BackendServer.ok(res);
            }
            case "get_transaction_history_by_room": return BackendServer.ok(BackendServer.put(new JsonObject(), "html", history(r, estates(r.p("area_id")))));
            // a tap on an agency's contact: counted
            case "get_agentad_whatsapp": case "get_agentad_phone": case "get_agentad_sms": case "count_agentad_agentpage":
                return BackendServer.ok(BackendServer.put(new JsonObject(), "count", BackendServer.IDS.incrementAndGet()));
            default: return BackendServer.fail("404", "Unknown transaction data action: " + r.p("action"));
        }
    }

    /** The estates of an area: one estate by its id, every estate for none ("0" or empty). */
    static List<JsonObject> estates(String areaId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : BackendServer.ESTATES)
            if (areaId.isEmpty() || areaId.equals("0") || e.getAsJsonObject().get("id").getAsString().equals(areaId)) out.add(e.getAsJsonObject());
        return out;
    }

    static JsonObject data(JsonObject estate) {
        for (JsonElement d : DATA) if (d.getAsJsonObject().get("estate_id").getAsString().equals(estate.get("id").getAsString())) return d.getAsJsonObject();
        return new JsonObject();
    }

    /** The estates' latest deals (landreg false) or land-registry records, newest first. */
    static List<Deal> deals(List<JsonObject> estates, boolean landreg) {
        List<Deal> out = new ArrayList<>();
        for (JsonObject e : estates) {
            JsonArray src = landreg ? (data(e).has("landreg") ? data(e).getAsJsonArray("landreg") : new JsonArray()) : e.getAsJsonArray("transactions");
            for (JsonElement x : src) {
                JsonObject t = x.getAsJsonObject();
                Deal d = new Deal();
                d.estate = e;
                d.landreg = landreg;
                d.id = t.get("id").getAsString();
                d.date = t.get("date").getAsString();
                d.block = t.get("block").getAsString();
                d.floor = t.get("floor").getAsString();
                d.unit = t.get("unit").getAsString();
                d.kind = landreg ? t.get("type").getAsString() : t.get("buyRent").getAsString();
                d.area = t.get("area").getAsLong();
                d.price = t.get("price").getAsLong();
                out.add(d);
            }
        }
        out.sort(Comparator.comparing((Deal d) -> d.date).reversed());
        return out;
    }

    /** The sales of the estates (land-registry records and the latest sales), newest first. */
    static List<Deal> sales(List<JsonObject> estates) {
        List<Deal> out = deals(estates, true);
        for (Deal d : deals(estates, false)) if (d.kind.equals("buy")) out.add(d);
        out.sort(Comparator.comparing((Deal d) -> d.date).reversed());
        return out;
    }

    static long gross(Deal d) {
        double eff = data(d.estate).has("efficiency") ? data(d.estate).get("efficiency").getAsDouble() : 1.0;
        return Math.round(d.area / eff);
    }

    static String money(long v) {
        return String.format(Locale.ROOT, "$%,d", v);
    }

    static String number(double v) {
        return String.format(Locale.ROOT, "%,d", Math.round(v));
    }

    // ---- the deals ----

    static JsonObject list(BackendServer.Req r) {
        boolean landreg = r.p("get_landreg_data").equals("1");
        String type = r.p("type");
        List<JsonObject> rows = new ArrayList<>();
        List<Deal> all = deals(estates(r.p("area_id")), landreg);
        for (Deal d : all) if (type.isEmpty() || d.kind.equals(type)) rows.add(row(r, d, all));
        int size = BackendServer.pageSize(), page = (int) Math.max(1, BackendServer.num(r.p("page"), 1));
        int pages = Math.max(1, (rows.size() + size - 1) / size);
        JsonArray arr = new JsonArray();
        for (JsonObject o : rows.subList(Math.min(rows.size(), (page - 1) * size), Math.min(rows.size(), page * size))) arr.add(o);
        JsonObject area = new JsonObject();
        area.add("data", arr);
        JsonObject res = new JsonObject();
        res.add("area", area);
        res.add("pagination_html", BackendServer.put(new JsonObject(), "next", page < pages ? String.valueOf(page + 1) : "", "count", String.valueOf(rows.size())));
        BackendServer.put(res, "title", BackendServer.tr(r, landreg ? "Land Registry records" : "Latest transactions"),
                "desc", BackendServer.tr(r, landreg ? "Sales registered with the Land Registry" : "Sales and leases reported in the last months"));
        return res;
    }

    /** A deal's row; its gain or loss is against the same unit's deal before it of the same kind. */
    static JsonObject row(BackendServer.Req r, Deal d, List<Deal> all) {
        LocalDate date = LocalDate.parse(d.date);
        long gross = gross(d);
        String unitNo = d.floor + "/F, " + BackendServer.tr(r, "Flat") + " " + d.unit;
        String winloss = "", flag = "0";
        for (Deal p : all) {
            if (p.estate == d.estate && p.block.equals(d.block) && p.floor.equals(d.floor) && p.unit.equals(d.unit) && p.kind.equals(d.kind) && p.date.compareTo(d.date) < 0) {
                double pct = (d.price - p.price) * 100.0 / p.price;
                winloss = String.format(Locale.ROOT, "%+.1f%%", pct);
                flag = pct >= 0 ? "1" : "-1";
                break;
            }
        }
        String contract = d.landreg ? (d.kind.equals("2") ? "Preliminary agreement" : "Land Registry") : d.kind.equals("buy") ? "Sale" : "Lease";
        JsonObject o = new JsonObject();
        String district = d.estate.get("district").getAsString();
        BackendServer.put(o, "id", d.id, "catid", d.estate.get("id").getAsString(), "catname", d.estate.get("name").getAsString(),
                "catfathername", district, "fatherid", district, "rootid", "", "date", d.date, "date_y", String.valueOf(date.getYear()),
                "month", date.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH) + " ", "day", String.valueOf(date.getDayOfMonth()),
                "full_addr", d.block + ", " + unitNo, "unitno", unitNo, "block", d.block, "floor", d.floor,
                "area", gross + " ft²", "arearaw", String.valueOf(gross), "act_area", d.area + " ft²",
                "price", BackendServer.money(d.price), "price_value", String.valueOf(d.price),
                "sq_price", money(d.price / gross), "sq_price_value", String.valueOf(d.price / gross),
                "sq_actprice", money(d.price / d.area), "sq_actprice_value", String.valueOf(d.price / d.area),
                "contract", BackendServer.tr(r, contract), "winloss", winloss, "winloss_flag", flag, "withpre", d.kind.equals("2") ? "1" : "0",
                "holddate", "", "memo", "", "room", "", "state", "", "source", BackendServer.tr(r, d.landreg ? "Land Registry" : "Agency"),
                "url_cat", r.base + "transaction_data/detail/" + d.estate.get("id").getAsString(), "url_father", r.base + "transaction_data",
                "is_lastest_trans", d.landreg ? "0" : "1", "buy_rent", d.landreg ? "buy" : d.kind);
        return o;
    }

    // ---- the figures and the chart ----

    /** The newest sale's date of the estates (or of every estate when they have none). */
    static LocalDate newest(List<JsonObject> estates) {
        List<Deal> s = sales(estates);
        if (s.isEmpty()) s = sales(estates(""));
        return LocalDate.parse(s.get(0).date);
    }

    /** {gross price per ft², saleable price per ft², turnover, deals} of the sales between from (exclusive) and to (inclusive). */
    static double[] sums(List<Deal> sales, LocalDate from, LocalDate to) {
        double grossArea = 0, area = 0, turnover = 0, n = 0;
        for (Deal d : sales) {
            LocalDate date = LocalDate.parse(d.date);
            if (!date.isAfter(from) || date.isAfter(to)) continue;
            grossArea += gross(d);
            area += d.area;
            turnover += d.price;
            n++;
        }
        return n == 0 ? new double[]{0, 0, 0, 0} : new double[]{turnover / grossArea, turnover / area, turnover, n};
    }

    static String pct(double now, double before) {
        return before == 0 ? "NAN" : String.format(Locale.ROOT, "%.1f", (now - before) * 100 / before);
    }

    /** The figures of the last twelve months against the twelve before: prices per ft², turnover and their change. */
    static JsonObject meta(List<JsonObject> estates) {
        List<Deal> s = sales(estates);
        LocalDate to = newest(estates);
        double[] now = sums(s, to.minusYears(1), to), before = sums(s, to.minusYears(2), to.minusYears(1));
        boolean has = now[3] > 0;
        return BackendServer.put(new JsonObject(), "month", to.getYear() + "-" + String.format(Locale.ROOT, "%02d", to.getMonthValue()),
                "month_short", to.getMonth().getDisplayName(TextStyle.SHORT, Locale.ENGLISH),
                "sq_price", has ? String.valueOf(Math.round(now[0])) : "", "pct_sq_price", has ? pct(now[0], before[0]) : "NAN",
                "sq_act_price", has ? number(now[1]) : "", "pct_sq_act_price", has ? pct(now[1], before[1]) : "NAN",
                "turnover", has ? String.format(Locale.ROOT, "%.2fM", now[2] / 1e6) : "", "pct_turnover", has ? pct(now[2], before[2]) : "NAN",
                "turnover_value", String.valueOf(Math.round(now[2])));
    }

    /**
     * The chart: per month of the last year ("1") or per year (the last 5 or 10, or all), the average price per gross
     * ("1") or saleable ("2") ft² or the turnover in millions ("3"), and the number of sales.
     */
    static JsonObject chart(BackendServer.Req r, List<JsonObject> estates, String chartType, String year) {
        List<Deal> s = sales(estates);
        LocalDate to = newest(estates);
        Map<String, LocalDate[]> buckets = new LinkedHashMap<>();
        if (year.equals("1") || year.isEmpty()) {
            for (int i = 11; i >= 0; i--) {
                LocalDate m = to.minusMonths(i).withDayOfMonth(1);
                buckets.put(m.getYear() + "-" + String.format(Locale.ROOT, "%02d", m.getMonthValue()), new LocalDate[]{m.minusDays(1), m.plusMonths(1).minusDays(1)});
            }
        } else {
            int first = year.equals("all") ? LocalDate.parse(s.isEmpty() ? to.toString() : s.get(s.size() - 1).date).getYear() : to.getYear() - Integer.parseInt(year) + 1;
            for (int y = first; y <= to.getYear(); y++) buckets.put(String.valueOf(y), new LocalDate[]{LocalDate.of(y - 1, 12, 31), LocalDate.of(y, 12, 31)});
        }
        JsonArray axis = new JsonArray(), values = new JsonArray(), counts = new JsonArray();
        boolean has = false;
        for (Map.Entry<String, LocalDate[]> b : buckets.entrySet()) {
            double[] v = sums(s, b.getValue()[0], b.getValue()[1]);
            axis.add(b.getKey());
            double shown = chartType.equals("3") ? v[2] / 1e6 : chartType.equals("2") ? v[1] : v[0];
            values.add(v[3] == 0 ? "" : chartType.equals("3") ? String.format(Locale.ROOT, "%.2f", shown) : String.valueOf(Math.round(shown)));
            counts.add(String.valueOf((long) v[3]));
            has |= v[3] > 0;
        }
        String label = chartType.equals("3") ? "Turnover ($M)" : chartType.equals("2") ? "Average price per saleable ft²" : "Average price per gross ft²";
        JsonArray sets = new JsonArray();
        JsonObject line = BackendServer.put(new JsonObject(), "label", BackendServer.tr(r, label));
        line.add("data", values);
        JsonObject bars = BackendServer.put(new JsonObject(), "label", BackendServer.tr(r, "Number of sales"));
        bars.add("data", counts);
        sets.add(line);
        sets.add(bars);
        JsonObject o = new JsonObject();
        o.add("axis_x", axis);
        o.add("datasets", sets);
        BackendServer.put(o, "has_data", has ? 1 : 0, "year", year.isEmpty() ? "1" : year);
        o.add("meta", meta(estates));
        return o;
    }

    /**
     * The estate page's chart (DetailChart): its saleable and gross prices per ft² and its number of sales, per month of the
     * last year or per year of the last 5 or 10 (year), from the chart above; its buttons pick the years.
     */
    static JsonObject detailChart(BackendServer.Req r, JsonObject estate, String year) {
        JsonObject saleable = chart(r, List.of(estate), "2", year), gross = chart(r, List.of(estate), "1", year);
        JsonArray btns = new JsonArray();
        for (String y : new String[]{"1", "5", "10"})
            btns.add(BackendServer.put(new JsonObject(), "name", BackendServer.tr(r, y.equals("1") ? "1 year" : y + " years"), "value", y, "status", "enable"));
        JsonObject buttons = BackendServer.put(new JsonObject(), "defaultSelect", saleable.get("year").getAsString());
        buttons.add("Btns", btns);
        JsonObject o = BackendServer.put(new JsonObject(), "id", estate.get("id").getAsString(), "chart_name", "default_chart",
                "chart_title", estate.get("name").getAsString() + ": " + BackendServer.tr(r, "prices and sales"),
                "hasdata", saleable.get("has_data").getAsInt() == 1, "isRent", false, "isReturn", false);
        o.add("SearchForm", BackendServer.put(new JsonObject(), "cat_id", estate.get("id").getAsString(), "month", 12, "selectBtn", saleable.get("year").getAsString()));
        o.add("ChartButtons", buttons);
        o.add("ChartData_saleable_sqprice", chartData(saleable, 0));
        o.add("ChartData_build_sqprice", chartData(gross, 0));
        o.add("ChartData_volume", chartData(saleable, 1));
        return o;
    }

    /** One series of the chart (0 the prices, 1 the sales) as the estate page's ChartData: its values by month or year. */
    static JsonObject chartData(JsonObject chart, int set) {
        JsonObject series = chart.getAsJsonArray("datasets").get(set).getAsJsonObject();
        JsonArray values = new JsonArray();
        for (int i = 0; i < chart.getAsJsonArray("axis_x").size(); i++)
            values.add(BackendServer.put(new JsonObject(), "title", chart.getAsJsonArray("axis_x").get(i).getAsString(), "value", series.getAsJsonArray("data").get(i).getAsString()));
        JsonObject o = BackendServer.put(new JsonObject(), "title", series.get("label").getAsString(), "y_chart_title", series.get("label").getAsString(),
                "x_chart_title", "", "hasData", chart.get("has_data").getAsInt() == 1);
        o.add("ChartValues", values);
        return o;
    }

    // ---- the page ----

    /** The deal data page of an estate, or of the whole market when estate is null. */
    static JsonObject detail(BackendServer.Req r, JsonObject estate) {
        List<JsonObject> estates = estate == null ? estates("") : List.of(estate);
        String id = estate == null ? "0" : estate.get("id").getAsString();
        String name = estate == null ? BackendServer.tr(r, "All estates") : estate.get("name").getAsString();
        String url = estate == null ? r.base + "transaction_data" : r.base + "transaction_data/detail/" + id;
        JsonObject o = new JsonObject();
        BackendServer.put(o, "cat_name", name, "deal_title_str", name + " " + BackendServer.tr(r, "transactions"),
                "transaction_page_title", BackendServer.tr(r, "Market data"), "title", name, "desc", BackendServer.tr(r, "Deals, prices and volume"),
                "has_lastest_trans", deals(estates, false).isEmpty() ? "0" : "1", "floorplan_html", "");
        JsonObject word = BackendServer.put(new JsonObject(), "google_chart_title", name + ": " + BackendServer.tr(r, "prices and sales"),
                "price_per_sq_gfa_word", BackendServer.tr(r, "Per gross ft²"), "price_per_sq_sfa_word", BackendServer.tr(r, "Per saleable ft²"),
                "turnover_word", BackendServer.tr(r, "Turnover"));
        JsonObject value = BackendServer.put(new JsonObject(), "has_data", 1, "year", "1");
        value.add("axis_x", new JsonArray());
        value.add("datasets", new JsonArray());
        value.add("meta", meta(estates));
        JsonObject trend = new JsonObject();
        trend.add("value", value);
        trend.add("word", word);
        o.add("stat_trend", trend);
        o.add("form_data", BackendServer.put(new JsonObject(), "area", "0", "building_name", estate == null ? "" : name, "cat_id", id,
                "district", estate == null ? "" : estate.get("district").getAsString(), "is_area", estate == null ? "1" : "0",
                "is_building", estate == null ? "0" : "1", "is_district", "0"));
        JsonObject titles = new JsonObject();
        titles.add("landreg", BackendServer.put(new JsonObject(), "title", BackendServer.tr(r, "Land Registry records"),
                "desc", BackendServer.tr(r, "Sales registered with the Land Registry, by type of property.")));
        titles.add("lastest_3_month", BackendServer.put(new JsonObject(), "title", BackendServer.tr(r, "Latest transactions"),
                "desc", BackendServer.tr(r, "Sales and leases reported in the last months.")));
        o.add("lastest_3_month_landreg_title_desc", titles);
        JsonArray navs = new JsonArray();
        navs.add(BackendServer.put(new JsonObject(), "active", estate == null, "key", "transaction_data", "link", r.base + "transaction_data",
                "name", BackendServer.tr(r, "Market data")));
        navs.get(0).getAsJsonObject().add("AppPoiner", BackendServer.nav(r, r.base + "transaction_data"));
        if (estate != null) {
            JsonObject here = BackendServer.put(new JsonObject(), "active", true, "key", "estate", "link", url, "name", name);
            here.add("AppPoiner", BackendServer.nav(r, url));
            navs.add(here);
        }
        o.add("header_navigations", navs);
        o.add("district_ranking", ranking(r, estate));
        o.add("related_news", news(r));
        if (estate != null) {
            JsonObject d = data(estate);
            o.add("estate_info", BackendServer.put(new JsonObject(), "catid", id, "catname", name, "catinfo_start", estate.get("year").getAsString(),
                    "catinfo_totalblock", estate.get("blocks").getAsString(), "catinfo_totalunit", estate.get("units").getAsString(),
                    "estate_developer", estate.get("developer").getAsString(), "estate_mangementcompany", d.has("management") ? d.get("management").getAsString() : "--",
                    "estate_school", d.has("school") ? d.get("school").getAsString() : "--", "grandfather", estate.get("district").getAsString(),
                    "loc", estate.get("address").getAsString()));
            String picUrl = BackendServer.pic(r, estate.get("pic").getAsString()).getAsJsonObject("main").get("url").getAsString();
            o.add("estate_pic", BackendServer.put(new JsonObject(), "catid", id, "catname", name, "photocat", "BUILDING", "piccatsum", "1"));
            JsonObject pics = new JsonObject();
            JsonArray building = new JsonArray();
            building.add(BackendServer.put(new JsonObject(), "url", picUrl, "caption", name));
            pics.add("BUILDING", building);
            pics.add("PRICELIST", new JsonArray());
            pics.add("MP4", new JsonArray());
            o.add("estate_pics", pics);
            JsonElement point = PropertyDetailApi.MEDIA.getAsJsonObject("estate_points").get(id);
            if (point != null)
                o.add("googleMap", BackendServer.put(new JsonObject(), "label", name + ", " + estate.get("district").getAsString(),
                        "latitude", point.getAsJsonArray().get(0).getAsString(), "longitude", point.getAsJsonArray().get(1).getAsString(),
                        "mapHtml", "", "modalMapHtml", "", "staticMapUrl", BackendServer.pic(r, "map" + id + ".png").getAsJsonObject("main").get("url").getAsString()));
            // the estate's own listings, as its estate page counts and links them (car parks apart)
            int buy = EstateSections.listings(estate, "buy").size();
            int rent = EstateSections.listings(estate, "rent").size();
            JsonObject redirect = BackendServer.put(new JsonObject(), "buy_url", EstateSections.unitsLink(r, estate, "buy"),
                    "rent_url", EstateSections.unitsLink(r, estate, "rent"), "word", BackendServer.tr(r, "Listings in the estate"));
            redirect.add("CatBuy", BackendServer.put(new JsonObject(), "text", BackendServer.tr(r, "For sale"), "count", String.valueOf(buy)));
            redirect.add("CatRent", BackendServer.put(new JsonObject(), "text", BackendServer.tr(r, "For rent"), "count", String.valueOf(rent)));
            o.add("property_redirect", redirect);
        }
        return o;
    }

    /** The estates ranked by their sales of the last twelve months, each with its prices per ft² and their change. */
    static JsonObject ranking(BackendServer.Req r, JsonObject estate) {
        LocalDate to = newest(estates(""));
        List<Object[]> ranked = new ArrayList<>();
        for (JsonObject e : estates("")) {
            List<Deal> s = sales(List.of(e));
            ranked.add(new Object[]{e, sums(s, to.minusYears(1), to), sums(s, to.minusYears(2), to.minusYears(1))});
        }
        ranked.sort(Comparator.comparingDouble((Object[] x) -> -((double[]) x[1])[3]));
        JsonArray items = new JsonArray();
        for (Object[] x : ranked) {
            JsonObject e = (JsonObject) x[0];
            double[] now = (double[]) x[1], before = (double[]) x[2];
            items.add(BackendServer.put(new JsonObject(), "id", r.base + "transaction_data/detail/" + e.get("id").getAsString(), "name", e.get("name").getAsString(),
                    "sq_price", now[3] == 0 ? "0" : number(now[0]), "pct_change", now[3] == 0 || before[3] == 0 ? "0" : pct(now[0], before[0]),
                    "act_sq_price", now[3] == 0 ? "0" : number(now[1]), "act_pct_change", now[3] == 0 || before[3] == 0 ? "0" : pct(now[1], before[1])));
        }
        JsonObject o = BackendServer.put(new JsonObject(), "name", BackendServer.tr(r, "Popular estates"),
                "word", BackendServer.tr(r, "Sales of the last twelve months"), "cmp_month", to.getYear() + "-" + String.format(Locale.ROOT, "%02d", to.getMonthValue()));
        o.add("items", items);
        return o;
    }

    /** The newest market news. */
    static JsonArray news(BackendServer.Req r) {
        List<JsonObject> market = BackendServer.sort(BackendServer.filter(BackendServer.NEWS, Map.of("cat", "Market")), "date_desc");
        JsonArray out = new JsonArray();
        for (JsonObject n : market.subList(0, Math.min(3, market.size()))) {
            JsonObject o = BackendServer.put(new JsonObject(), "detail_url", r.base + "news/detail/" + n.get("id").getAsString(),
                    "title", BackendServer.tr(r, n.get("title").getAsString()), "content", n.get("desc").getAsString(), "date", n.get("date").getAsString().substring(0, 10));
            JsonArray photos = new JsonArray();
            photos.add(BackendServer.put(new JsonObject(), "url", BackendServer.pic(r, "news" + n.get("id").getAsString() + ".jpg").getAsJsonObject("main").get("url").getAsString()));
            o.add("photos", photos);
            out.add(o);
        }
        return out;
    }

    /** Every unit's deals (latest and land registry), unit by unit, as a table. */
    static String history(BackendServer.Req r, List<JsonObject> estates) {
        Map<String, List<Deal>> units = new LinkedHashMap<>();
        List<Deal> all = deals(estates, true);
        all.addAll(deals(estates, false));
        all.sort(Comparator.comparing((Deal d) -> d.date).reversed());
        for (Deal d : all) units.computeIfAbsent(d.estate.get("name").getAsString() + ", " + d.block + ", " + d.floor + "/F " + d.unit, k -> new ArrayList<>()).add(d);
        StringBuilder sb = new StringBuilder("<table>");
        units.forEach((unit, deals) -> {
            sb.append("<tr><th colspan=\"3\">").append(unit).append("</th></tr>");
            for (Deal d : deals) sb.append("<tr><td>").append(d.date).append("</td><td>")
                    .append(BackendServer.tr(r, d.landreg ? "Land Registry" : d.kind.equals("buy") ? "Sale" : "Lease")).append("</td><td>")
                    .append(BackendServer.money(d.price)).append("</td></tr>");
        });
        return sb.append("</table>").toString();
    }
}
