// The map search's part of the backend replacement: the property map's estates (property_map), an
// estate's listings for the map's list sheet, the estate page's map point and nearby places.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapApi {
    /** The districts' and estates' map points and the nearby places (map.json). */
    static final JsonObject MAP = BackendServer.load("map.json").getAsJsonObject();
    /** Nearby lists reach this far (metres). */
    private static final double NEARBY_METRES = 2000;

    private MapApi() {
    }

    /** property_map, or a property search narrowed to one estate (the map's list sheet). */
    static boolean handles(BackendServer.Req r, String key) {
        // A crossover search (load_source) is the other platform's: the listing search answers it.
        return key.equals("property_map") || (key.equals("search") && isEstateSearch(r) && r.p("load_source").isEmpty());
    }

    static JsonObject property(BackendServer.Req r, String key) {
        return key.equals("property_map") ? propertyMap(r) : estateListings(r);
    }

    /** A search whose words are one estate picked by its id (search_words_thing=cat_ids). */
    static boolean isEstateSearch(BackendServer.Req r) {
        return r.p("search_words_thing").equals("cat_ids") && r.p("search_words_value").matches("\\d+");
    }

    /**
     * The listings of the buy/rent and main type asked for, as the map's tree: each district with its
     * listing count and centre, its estates (the markers) with theirs.
     */
    static JsonObject propertyMap(BackendServer.Req r) {
        String buyRent = r.p("buyRent").isEmpty() ? "buy" : r.p("buyRent").toLowerCase(Locale.ROOT);
        String maintype = maintype(r.p("mainTypeId", "mainType", "mainTypes"));
        Map<String, Map<String, List<JsonObject>>> byDistrict = new LinkedHashMap<>();
        for (JsonElement e : BackendServer.PROPERTIES) {
            JsonObject p = e.getAsJsonObject();
            if (!p.get("buyRent").getAsString().equals(buyRent)) continue;
            if (!maintype.isEmpty() && !p.get("maintype").getAsString().equals(maintype)) continue;
            byDistrict.computeIfAbsent(p.get("district").getAsString(), d -> new LinkedHashMap<>())
                    .computeIfAbsent(p.get("estate_id").getAsString(), id -> new ArrayList<>()).add(p);
        }
        JsonArray districts = new JsonArray();
        byDistrict.forEach((district, estates) -> {
            JsonArray children = new JsonArray();
            int total = 0;
            for (Map.Entry<String, List<JsonObject>> est : estates.entrySet()) {
                JsonObject first = est.getValue().get(0);
                JsonArray at = MAP.getAsJsonObject("estates").getAsJsonArray(est.getKey());
                JsonObject o = new JsonObject();
                BackendServer.put(o, "id", est.getKey(), "name", first.get("estate").getAsString(), "count", String.valueOf(est.getValue().size()),
                        "latitude", at.get(0).getAsString(), "longitude", at.get(1).getAsString(), "isDistrct", false, "zoomLevel", 16);
                children.add(o);
                total += est.getValue().size();
            }
            JsonArray at = MAP.getAsJsonObject("districts").getAsJsonArray(district);
            JsonObject d = new JsonObject();
            BackendServer.put(d, "id", district, "name", district, "count", String.valueOf(total),
                    "latitude", at.get(0).getAsString(), "longitude", at.get(1).getAsString(), "isDistrct", true, "zoomLevel", 14);
            d.add("children", children);
            districts.add(d);
        });
        JsonObject res = new JsonObject();
        res.add("ResultCat", districts);
        return BackendServer.ok(res);
    }

    /** The app's main type codes and page channels (5, apartment, ...) to the data set's maintype; "" for all. */
    static String maintype(String code) {
        String c = code.split(",")[0].trim();
        if (c.isEmpty() || c.equalsIgnoreCase("all")) return "";
        return BackendServer.MAINTYPES.getOrDefault(c, c);
    }

    /** One estate's listings for buy or rent, newest first and paged; their rows offer to follow the estate. */
    static JsonObject estateListings(BackendServer.Req r) {
        Map<String, String> criteria = new LinkedHashMap<>();
        criteria.put("estate_id", r.p("search_words_value"));
        criteria.put("buyRent", r.p("buyRent"));
        List<JsonObject> found = BackendServer.sort(BackendServer.filter(PropertyDetailApi.view(r, "search"), criteria), "date_desc");
        JsonObject res = BackendServer.page(r, found, p -> {
            // (the search's own rows, with their contacts and pictures)
            JsonObject row = PropertyDetailApi.item(r, p);
            row.getAsJsonObject("Detail").addProperty("detail_show_estate_subscribe_btn", true);
            return row;
        });
        // The property lists' paginators list their page numbers.
        JsonObject pag = res.getAsJsonObject("ListingPaginator");
        JsonArray pages = new JsonArray();
        for (int i = 1; i <= pag.get("total_page").getAsInt(); i++) pages.add(String.valueOf(i));
        pag.add("pages", pages);
        BackendServer.put(res, "params_show", BackendServer.paramsShow(r), "params_search_str", "", "total_count_str", String.valueOf(found.size()),
                "buyRent", r.p("buyRent").isEmpty() ? "buy" : r.p("buyRent"));
        return BackendServer.ok(res);
    }

    /** The estate page: its map point and nearby menu on the detail, the nearby places by type (action). */
    static JsonObject estatePage(BackendServer.Req r, String key, String id) {
        if ((key.equals("action") || key.equals("action_office")) && r.p("action").equals("MapMenu")) return nearbyMenu(r.p("cat_id"));
        if ((key.equals("action") || key.equals("action_office")) && r.p("action").equals("findNearBy")) return nearby(r.p("cat_id"));
        JsonObject answer = BackendServer.estate(r, key, id);
        if (key.equals("detail") && answer.getAsJsonObject("data").has("results")) {
            JsonObject d = answer.getAsJsonObject("data").getAsJsonObject("results");
            JsonArray at = MAP.getAsJsonObject("estates").getAsJsonArray(d.get("cat_id").getAsString());
            if (at != null) {
                JsonObject map = new JsonObject();
                BackendServer.put(map, "label", d.get("detail_address").getAsString(), "latitude", at.get(0).getAsString(),
                        "longitude", at.get(1).getAsString(), "mapHtml", "", "modalMapHtml", "", "staticMapUrl", "", "staticMapUrlLocal", "");
                d.add("detail_map", map);
                d.add("detail_nearby_map_menu", nearbyGroups(d.get("cat_id").getAsString()));
            }
        }
        return answer;
    }

    /**
     * The estate's nearby places by type within reach, each with its distance, nearest first; a place
     * that has no map point yet but names the estate comes last, without a distance.
     */
    static Map<String, List<JsonObject>> places(String estateId) {
        Map<String, List<JsonObject>> byType = unsortedPlaces(estateId);
        byType.values().forEach(l -> l.sort((a, b) -> Double.compare(metresOf(a), metresOf(b))));
        byType.values().forEach(l -> l.forEach(o -> o.remove("metres")));
        return byType;
    }

    private static double metresOf(JsonObject o) {
        return o.has("metres") ? o.get("metres").getAsDouble() : Double.POSITIVE_INFINITY;
    }

    /** The estate's nearby places by type in the data set's order (the map's findNearBy; the app orders them). */
    static Map<String, List<JsonObject>> unsortedPlaces(String estateId) {
        Map<String, List<JsonObject>> byType = new LinkedHashMap<>();
        JsonArray at = MAP.getAsJsonObject("estates").getAsJsonArray(estateId);
        if (at == null) return byType;
        for (String type : MAP.getAsJsonObject("placeTypes").keySet()) byType.put(type, new ArrayList<>());
        for (JsonElement e : MAP.getAsJsonArray("places")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            BackendServer.put(o, "id", p.get("id").getAsString(), "name", p.get("name").getAsString(), "address", p.get("address").getAsString());
            if (!p.has("lat")) {
                // No map point: listed for the estates it names, its distance unknown.
                if (p.has("estates") && p.getAsJsonArray("estates").contains(new com.google.gson.JsonPrimitive(estateId)))
                    byType.get(p.get("type").getAsString()).add(o);
                continue;
            }
            double metres = metres(at.get(0).getAsDouble(), at.get(1).getAsDouble(), p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
            if (metres > NEARBY_METRES) continue;
            BackendServer.put(o, "distance", metres < 1000 ? Math.round(metres) + "m" : String.format(Locale.ROOT, "%.1fkm", metres / 1000),
                    "lat", p.get("lat").getAsString(), "lng", p.get("lng").getAsString(), "metres", metres);
            byType.get(p.get("type").getAsString()).add(o);
        }
        return byType;
    }

    static JsonObject nearbyMenu(String estateId) {
        JsonArray fields = new JsonArray();
        places(estateId).forEach((type, list) -> {
            JsonObject f = new JsonObject();
            BackendServer.put(f, "field", type, "fieldName", MAP.getAsJsonObject("placeTypes").get(type).getAsString());
            fields.add(f);
        });
        JsonObject res = new JsonObject();
        res.add("menuFields", fields);
        return BackendServer.ok(res);
    }

    static JsonObject nearby(String estateId) {
        JsonObject res = new JsonObject();
        unsortedPlaces(estateId).forEach((type, list) -> {
            JsonArray arr = new JsonArray();
            list.forEach(o -> o.remove("metres"));
            list.forEach(arr::add);
            res.add(type, arr);
        });
        return BackendServer.ok(res);
    }

    /** The detail page's nearby menu: one group per place type with the places in reach. */
    static JsonObject nearbyGroups(String estateId) {
        JsonArray groups = new JsonArray();
        places(estateId).forEach((type, list) -> {
            if (list.isEmpty()) return;
            JsonObject g = new JsonObject();
            BackendServer.put(g, "name", MAP.getAsJsonObject("placeTypes").get(type).getAsString(), "icon", type);
            JsonArray entries = new JsonArray();
            // The detail page's map menu shows places on the map: those with a point.
            list.stream().filter(o -> o.has("lat")).forEach(entries::add);
            g.add("entries", entries);
            groups.add(g);
        });
        JsonObject menu = new JsonObject();
        menu.add("groups", groups);
        return menu;
    }

    /** Great-circle distance in metres. */
    static double metres(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
