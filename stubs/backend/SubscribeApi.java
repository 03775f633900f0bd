// The new-listing alerts' part of the backend replacement: a member's alerts (property_subscribe),
// the blank form, following an estate, deleting (property_subscribe_doaction) and saving
// (property_subscribe_addedit). Alerts are kept in memory per member.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class SubscribeApi {
    /** How many alerts one member may keep. */
    static final int MAX_ALERTS = 20;
    static final List<String> WINDOWS = Arrays.asList("HOLD", "MORNING", "AFTERNOON", "NIGHT", "ANYTIME");
    /** The alert form's criteria keys (MenuInputs). */
    static final List<String> INPUTS = Arrays.asList("buyRent", "mainType", "locations", "price", "price_by_text", "roomRange", "areaRange",
            "areaRange_by_text", "areaOption", "yearRange", "floors", "direction", "landlordAgency", "cat_ids", "search_words",
            "search_words_thing", "search_words_value", "sortBy", "mobilePageChannel", "propertyDoSearchVersion");
    private static final Map<String, List<JsonObject>> ALERTS = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(500);

    private SubscribeApi() {
    }

    /** Forgets every member's alerts (BackendServer.reset). */
    static void reset() {
        ALERTS.clear();
        IDS.set(500);
    }

    static boolean serves(BackendServer.Req r, String key) {
        return key.startsWith("property_subscribe") || (key.equals("action") && r.p("action").equals("getMenuAllCats"));
    }

    static JsonObject handle(BackendServer.Req r, String key) {
        JsonObject u = r.user();
        switch (key) {
            case "action":
                return BackendServer.ok(allCats(r));
            case "property_subscribe":
                return u == null ? BackendServer.needLogin(r) : BackendServer.ok(subscribe(u, null));
            case "property_subscribe_doaction":
                switch (r.p("actions", "action")) {
                    case "loadAddSubscribeForm":
                        return u == null ? BackendServer.needLogin(r) : BackendServer.ok(blank(u));
                    case "loadSubscribeFormByCat":
                        // whether the estate is followed: the member's alert on it, if any
                        return BackendServer.ok(subscribe(u, u == null ? null : following(u, r.p("cat_id"), r.p("buyRent"))));
                    case "deleteSubscribe": {
                        if (u == null) return BackendServer.needLogin(r);
                        List<JsonObject> mine = alerts(u);
                        JsonObject a = byId(mine, r.p("subscribe_id"));
                        if (a == null) return BackendServer.refuse("subscribe_unknown", "This alert does not exist.");
                        mine.remove(a);
                        return BackendServer.okMsg("The alert \"" + a.get("sub_customname").getAsString() + "\" is deleted.", null);
                    }
                    default:
                        return BackendServer.fail("404", "Unknown alert action: " + r.p("actions"));
                }
            case "property_subscribe_addedit":
                return u == null ? BackendServer.needLogin(r) : save(r, u);
            default:
                return BackendServer.fail("404", "property/" + key + " is not served by this replacement");
        }
    }

    /** The alert form's estate choices: the estates with listings for buy/rent, type and districts (or the estates asked for), newest listing first. */
    static JsonObject allCats(BackendServer.Req r) {
        String buyRent = r.p("buyRent"), maintype = MapApi.maintype(r.p("mainType").replace(",", " ").trim().split(" ")[0]);
        List<String> districts = r.p("locations").isEmpty() ? null : Arrays.asList(r.p("locations").split(","));
        List<String> cats = r.p("cat_ids").isEmpty() ? null : Arrays.asList(r.p("cat_ids").split(","));
        Map<String, JsonObject> estates = new LinkedHashMap<>();
        Map<String, Integer> counts = new LinkedHashMap<>();
        List<JsonObject> found = BackendServer.sort(new ArrayList<>(BackendServer.filter(BackendServer.PROPERTIES, new LinkedHashMap<>())), "date_desc");
        for (JsonObject p : found) {
            if (!buyRent.isEmpty() && !buyRent.equals("both") && !p.get("buyRent").getAsString().equals(buyRent)) continue;
            if (!maintype.isEmpty() && !p.get("maintype").getAsString().equals(maintype)) continue;
            if (districts != null && !districts.contains(p.get("district").getAsString())) continue;
            String cat = p.get("estate_id").getAsString();
            if (cats != null && !cats.contains(cat)) continue;
            estates.putIfAbsent(cat, p);
            counts.merge(cat, 1, Integer::sum);
        }
        JsonArray list = new JsonArray();
        estates.forEach((cat, p) -> {
            JsonObject o = new JsonObject();
            BackendServer.put(o, "name", p.get("estate").getAsString(), "text", p.get("estate").getAsString() + " (" + counts.get(cat) + ")", "value", cat);
            list.add(o);
        });
        JsonObject res = new JsonObject();
        res.add("CatsPopulars", list);
        return res;
    }

    static List<JsonObject> alerts(JsonObject u) {
        return ALERTS.computeIfAbsent(u.get("user_id").getAsString(), k -> new ArrayList<>());
    }

    static JsonObject byId(List<JsonObject> alerts, String id) {
        for (JsonObject a : alerts) if (a.get("subscribe_id").getAsString().equals(id)) return a;
        return null;
    }

    /** The member's alerts (or the blank form when there are none) with the limit; form is the alert asked about. */
    static JsonObject subscribe(JsonObject u, JsonObject form) {
        JsonObject s = new JsonObject();
        s.addProperty("maxPropertySubscribeAllow", MAX_ALERTS);
        s.addProperty("message", "You can keep up to " + MAX_ALERTS + " property alerts; delete one to add another.");
        JsonArray forms = new JsonArray();
        if (u != null) {
            List<JsonObject> mine = alerts(u);
            if (mine.isEmpty()) forms.add(blank(u));
            else for (JsonObject a : mine) forms.add(withFireDate(a));
        }
        s.add("Forms", forms);
        s.add("Form", form == null ? JsonNull.INSTANCE : withFireDate(form));
        return s;
    }

    /** A new alert's form: no criteria yet, pushed at any time, email offered to the member's address. */
    static JsonObject blank(JsonObject u) {
        JsonObject f = new JsonObject();
        JsonObject inputs = new JsonObject();
        for (String k : INPUTS) inputs.addProperty(k, "");
        inputs.addProperty("sub_customname", "");
        inputs.addProperty("targetWindow", "ANYTIME");
        BackendServer.put(f, "subscribe_id", "0", "sub_id", "0", "sub_customname", "", "targetWindow", "ANYTIME", "sub_target_window", "ANYTIME",
                "isEmail", false, "allowTodoEmailOption", true, "allowTodoEmailOptionEmail", u.get("email").getAsString(),
                "user_id", u.get("user_id").getAsString(), "sub_userid", u.get("user_id").getAsString(), "device_id", "", "sub_device_id", "",
                "status", "1", "sub_status", "1", "latest_fire_date", "0000-00-00 00:00:00", "sub_last_fire", "0000-00-00 00:00:00",
                "standardMenuMode", false, "sub_code", "", "sub_create", "", "sub_modify", "", "sub_email", u.get("email").getAsString(),
                "sub_search_form", "", "sub_search_form_std", "", "search_form_data", "");
        f.add("MenuInputs", inputs);
        return f;
    }

    /** The member's alert that follows the estate for that buy/rent. */
    static JsonObject following(JsonObject u, String catId, String buyRent) {
        for (JsonObject a : alerts(u)) {
            JsonObject in = a.getAsJsonObject("MenuInputs");
            boolean estate = Arrays.asList(in.get("cat_ids").getAsString().split(",")).contains(catId)
                    || Arrays.asList(in.get("search_words_value").getAsString().split(",")).contains(catId);
            if (estate && (buyRent.isEmpty() || in.get("buyRent").getAsString().equalsIgnoreCase(buyRent))) return a;
        }
        return null;
    }

    /** Saves a new alert (subscribe_id 0) or changes one: a name, a push window and buy or rent are required. */
    static JsonObject save(BackendServer.Req r, JsonObject u) {
        String name = r.p("sub_customname").trim(), window = r.p("targetWindow");
        Map<String, String> criteria = new LinkedHashMap<>();
        String form = r.p.getOrDefault("search_form_data", "");
        for (String kv : form.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) criteria.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
        }
        if (name.isEmpty()) return BackendServer.refuse("sub_customname_missing", "Please name the alert.");
        if (!WINDOWS.contains(window)) return BackendServer.refuse("targetWindow_invalid", "Please choose when to be told.");
        String buyRent = criteria.getOrDefault("buyRent", "");
        if (!Arrays.asList("buy", "rent", "both").contains(buyRent)) return BackendServer.refuse("buyRent_missing", "Please choose buy or rent.");
        List<JsonObject> mine = alerts(u);
        String id = r.p("subscribe_id");
        JsonObject a;
        boolean isNew = id.isEmpty() || id.equals("0");
        if (isNew) {
            if (mine.size() >= MAX_ALERTS) return BackendServer.refuse("subscribe_full", "You already keep " + MAX_ALERTS + " property alerts.");
            a = blank(u);
            id = String.valueOf(IDS.incrementAndGet());
            a.addProperty("subscribe_id", id);
            a.addProperty("sub_id", id);
            a.addProperty("sub_create", now());
        } else {
            a = byId(mine, id);
            if (a == null) return BackendServer.refuse("subscribe_unknown", "This alert does not exist.");
        }
        boolean email = r.p("isEmail").equals("1");
        BackendServer.put(a, "sub_customname", name, "targetWindow", window, "sub_target_window", window, "isEmail", email,
                "device_id", r.p("device_id"), "sub_device_id", r.p("device_id"), "sub_modify", now(),
                "search_form_data", form, "sub_search_form", form);
        JsonObject inputs = a.getAsJsonObject("MenuInputs");
        for (String k : INPUTS) inputs.addProperty(k, criteria.getOrDefault(k, ""));
        inputs.addProperty("sub_customname", name);
        inputs.addProperty("targetWindow", window);
        if (isNew) mine.add(a);
        return BackendServer.okMsg((isNew ? "Saved" : "Changed") + " the alert \"" + name + "\".", null);
    }

    /** The alert with the date of the newest listing it matches posted since the alert was made ("0000-00-00 00:00:00" when none, it was never sent). */
    static JsonObject withFireDate(JsonObject a) {
        JsonObject in = a.getAsJsonObject("MenuInputs");
        String made = a.has("sub_create") ? a.get("sub_create").getAsString() : "", since = made.length() >= 10 ? made.substring(0, 10) : "";
        String buyRent = in.get("buyRent").getAsString(), estates = in.get("cat_ids").getAsString();
        if (estates.isEmpty()) estates = in.get("search_words_value").getAsString();
        String maintype = MapApi.maintype(in.get("mainType").getAsString().replace(",", " ").trim().split(" ")[0]);
        String newest = "";
        if (!buyRent.isEmpty()) {
            for (JsonElement e : BackendServer.PROPERTIES) {
                JsonObject p = e.getAsJsonObject();
                if (!buyRent.equals("both") && !p.get("buyRent").getAsString().equals(buyRent)) continue;
                if (!maintype.isEmpty() && !p.get("maintype").getAsString().equals(maintype)) continue;
                if (!estates.isEmpty() && !Arrays.asList(estates.split(",")).contains(p.get("estate_id").getAsString())) continue;
                if (p.get("date").getAsString().compareTo(since) < 0) continue;
                if (p.get("date").getAsString().compareTo(newest) > 0) newest = p.get("date").getAsString();
            }
        }
        JsonObject out = a.deepCopy();
        String fired = newest.isEmpty() ? "0000-00-00 00:00:00" : newest + " 09:00:00";
        out.addProperty("latest_fire_date", fired);
        out.addProperty("sub_last_fire", fired);
        return out;
    }

    static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    static String dec(String s) {
        try {
            return java.net.URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
