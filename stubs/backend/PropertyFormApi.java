// The listing forms' part of the backend replacement: property/form_new, form_edit, form_renew and
// their steps (type -> main_content -> preview -> finish), form_action (packages, renewal cost,
// estate lookup), computed from the listings, estates and members and from listing_forms.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.ESTATES;
import static backend.BackendServer.IDS;
import static backend.BackendServer.PROPERTIES;
import static backend.BackendServer.Req;
import static backend.BackendServer.find;
import static backend.BackendServer.load;
import static backend.BackendServer.needLogin;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;
import static backend.BackendServer.tr;

public final class PropertyFormApi {
    /** Property types, packages, each member's credit, plans and companies, contact profiles, templates, useful words. */
    static final JsonObject DATA = load("listing_forms.json").getAsJsonObject();
    /** The form each session is filling: mode, listing id, form token and the inputs of the steps so far. */
    private static final Map<String, JsonObject> DRAFTS = new ConcurrentHashMap<>();
    private static final Set<String> KEYS = new LinkedHashSet<>(Arrays.asList("form_action", "form_new", "form_edit", "form_renew",
            "form_new_main_content", "form_edit_main_content", "form_new_preview", "form_edit_preview", "form_new_finish",
            "form_edit_finish", "form_renew_finish", "agent_contact_list"));

    private PropertyFormApi() {
    }

    /** Puts the listings, credits and templates back as the data files have them and forgets the forms being filled: a test's own starting point. */
    public static void reset() {
        synchronized (PROPERTIES) {
            while (PROPERTIES.size() > 0) PROPERTIES.remove(0);
            for (JsonElement e : load("properties.json").getAsJsonArray()) PROPERTIES.add(e);
        }
        synchronized (DATA) {
            JsonObject fresh = load("listing_forms.json").getAsJsonObject();
            for (String k : fresh.keySet()) DATA.add(k, fresh.get(k));
        }
        DRAFTS.clear();
    }

    /** The form's own calls; form_action's btn* actions are the detail page's owner buttons (PropertyDetailApi). */
    static boolean serves(Req r, String key) {
        return KEYS.contains(key) && !(key.equals("form_action") && r.p("action").startsWith("btn"));
    }

    static JsonObject handle(Req r, String key) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        switch (key) {
            case "form_new":
                if (!r.p("copyadid").isEmpty()) return open(r, u, "copy", r.p("copyadid"));
                return open(r, u, "new", null);
            case "form_edit": return open(r, u, "edit", r.p("id"));
            case "form_renew": return open(r, u, "renew", r.p("id"));
            case "form_action": return formAction(r, u);
            case "form_new_main_content":
            case "form_edit_main_content":
                if (r.p("whole_reset").equals("1")) return reset(r, u, key.contains("edit") ? "edit" : "new");
                return typeStep(r, u);
            case "form_new_preview":
            case "form_edit_preview":
                return contentStep(r, u);
            case "form_new_finish":
            case "form_edit_finish":
                return finish(r, u);
            case "form_renew_finish":
                return renew(r, u);
            case "agent_contact_list":
                return ContactProfiles.handle(r, u);
            default:
                return refuse("unknown_step", "Unknown form step");
        }
    }

    // ---- opening a form ----

    /** form_new / form_edit / form_renew: the form's settings and its inputs (blank, from a template, or from the listing). */
    static JsonObject open(Req r, JsonObject u, String mode, String adid) {
        JsonObject listing = null;
        if (adid != null) {
            listing = find(PROPERTIES, "id", adid);
            if (listing == null) return refuse("no_listing", "There is no listing " + adid + ".");
            if (!listing.get("user_id").getAsString().equals(userId(u))) return refuse("not_owner", "Listing " + adid + " is not yours.");
        }
        // A listing shows one of the member's contact profiles: without one the form asks for it first (code 10004).
        if (ContactProfiles.mine(u, false).isEmpty()) return refuse("10004", "Please add a contact profile before posting a listing.");
        JsonObject inputs = listing == null ? blankInputs(u) : inputsOf(r, listing, u);
        // A renewal is no stored form either: it waits for its package.
        if (mode.equals("renew")) inputs.addProperty("formStorageStep", "");
        if (mode.equals("copy")) {
            // A copy is a new listing with the source's content: it has no id and starts on the type step again (no stored
            // step, which the form would go on from by itself before a package is chosen).
            inputs.addProperty("ad_id", 0);
            inputs.addProperty("ad_package", 0);
            inputs.addProperty("formStorageStep", "");
        }
        if (!r.p("templateid").isEmpty()) {
            JsonObject t = find(DATA.getAsJsonArray("templates"), "templateid", r.p("templateid"));
            if (t == null || !t.get("user_id").getAsString().equals(userId(u))) return refuse("no_template", "There is no such template.");
            applyQuery(inputs, t.get("form_data").getAsString());
            // A template's inputs are a stored form: the type step shows them as it shows a listing's.
            inputs.addProperty("formStorageTimeStamp", (int) (System.currentTimeMillis() / 1000));
        }
        JsonObject draft = new JsonObject();
        put(draft, "mode", mode, "adid", listing == null || mode.equals("copy") ? "" : listing.get("id").getAsString(), "token", token());
        draft.add("inputs", inputs);
        DRAFTS.put(r.s.id, draft);
        JsonObject res = new JsonObject();
        res.add("FormInfo", formInfo(r, u, draft));
        res.add("FormInputs", inputs);
        res.add("my_summary", summary(u));
        if (listing != null && !mode.equals("copy")) {
            // form_edit / form_renew: the listing's status (FormStatus), read from the whole result.
            put(res, "editAdId", listing.get("id").getAsString(), "isEditable_type", mode.equals("renew"), "isEditable_main_content", mode.equals("edit"));
            res.add("FormInputsOrg", inputs.deepCopy());
            res.add("PropertyItemStatus", itemStatus(r, listing));
        }
        return ok(res);
    }

    static JsonObject reset(Req r, JsonObject u, String mode) {
        JsonObject old = DRAFTS.get(r.s.id);
        String adid = old == null ? "" : old.get("adid").getAsString();
        return open(r, u, mode, adid.isEmpty() ? null : adid);
    }

    // ---- the steps ----

    /** The type step (step=type): who lists, sale or rent, the property type, plan and package. */
    static JsonObject typeStep(Req r, JsonObject u) {
        JsonObject draft = draft(r);
        if (draft == null) return refuse("form_expired", "This form has expired. Please open it again.");
        JsonObject in = draft.getAsJsonObject("inputs");
        boolean editing = draft.get("mode").getAsString().equals("edit");
        if (!editing) {
            String who = r.p("ad_landlord_agency").toUpperCase(Locale.ROOT), buyRent = r.p("ad_buyrent").toUpperCase(Locale.ROOT);
            if (!who.equals("LANDLORD") && !who.equals("AGENCY")) return refuse("type_who", "Please choose landlord or agency.");
            if (isAgent(u) && who.equals("LANDLORD")) return refuse("type_who", "An agent's listings are posted as agency listings.");
            if (!isAgent(u) && who.equals("AGENCY")) return refuse("type_who", "Only an agent's account can post agency listings.");
            if (!buyRent.equals("BUY") && !buyRent.equals("RENT")) return refuse("type_buyrent", "Please choose sale or rent.");
            if (!r.p("ad_localoversea").isEmpty() && !r.p("ad_localoversea").equalsIgnoreCase("LOCAL"))
                return refuse("type_oversea", "Overseas listings are not accepted.");
            if (type(r.p("ad_maintype")) == null) return refuse("type_maintype", "Please choose the type of property.");
            String plan = r.p("ad_plan").isEmpty() ? "0" : r.p("ad_plan");
            if (!plan.equals("0") && plan(u, plan) == null) return refuse("type_plan", "Plan " + plan + " is not yours.");
            JsonObject pack = pack("packages", r.p("ad_package"));
            if (pack == null || (pack.has("landlord_only") && !who.equals("LANDLORD")))
                return refuse("type_package", "Please choose a package.");
            String home = r.p("ad_homeads_package");
            if (!home.isEmpty() && !home.equals("0") && pack("homeads_packages", home) == null) return refuse("type_package", "No such home page package.");
            put(in, "ad_landlord_agency", who, "ad_buyrent", buyRent, "ad_localoversea", "LOCAL", "ad_maintype", Integer.parseInt(r.p("ad_maintype")),
                    "ad_plan", Integer.parseInt(plan), "ad_package", Integer.parseInt(pack.get("id").getAsString()),
                    "ad_homeads_package", home.isEmpty() ? 0 : Integer.parseInt(home), "ad_type_agree", true,
                    "ad_newlots", r.p("ad_newlots").equals("1"), "formStorageStep", "main_content");
        }
        JsonObject res = new JsonObject();
        put(res, "step", "main_content");
        res.add("FormInfo", formInfo(r, u, draft));
        res.add("FormInputs", in);
        res.add("my_summary", summary(u));
        return ok(res);
    }

    /** The main content (step=main_content): estate, price, areas, texts, photos, contacts; answers with the preview. */
    static JsonObject contentStep(Req r, JsonObject u) {
        JsonObject draft = draft(r);
        if (draft == null) return refuse("form_expired", "This form has expired. Please open it again.");
        JsonObject in = draft.getAsJsonObject("inputs");
        if (in.get("ad_maintype").getAsInt() == 0) return refuse("form_step", "Please fill in the first step of the form first.");
        boolean rent = in.get("ad_buyrent").getAsString().equals("RENT");
        String catId = r.p("ad_cat"), catName = r.p("ad_catname").trim();
        JsonObject estate = catId.isEmpty() ? null : find(ESTATES, "id", catId);
        if (!catId.isEmpty() && estate == null) return refuse("content_estate", "There is no estate " + catId + ".");
        if (estate == null && !catName.isEmpty()) estate = find(ESTATES, "name", catName);
        if (estate == null && catName.isEmpty()) return refuse("content_estate", "Please enter the estate.");
        long price = whole(r.p(rent ? "ad_rentprice" : "ad_price"));
        if (price <= 0) return refuse("content_price", rent ? "Please enter the monthly rent." : "Please enter the price.");
        long area = whole(r.p("ad_salearea")), build = r.p("ad_buildarea").isEmpty() ? 0 : whole(r.p("ad_buildarea"));
        if (area <= 0) return refuse("content_area", "Please enter the saleable area in square feet.");
        if (build < 0 || (build > 0 && build < area)) return refuse("content_area", "The gross area cannot be less than the saleable area.");
        String title = r.p("ad_title").trim();
        if (title.isEmpty()) return refuse("content_title", "Please enter a title.");
        if (title.length() > 80) return refuse("content_title", "The title is longer than 80 characters.");
        JsonArray contacts;
        try {
            contacts = r.p("contacts").isEmpty() ? new JsonArray() : JsonParser.parseString(r.p("contacts")).getAsJsonArray();
        } catch (RuntimeException e) {
            return refuse("content_contact", "The contacts could not be read.");
        }
        if (contacts.size() == 0) return refuse("content_contact", "Please give at least one contact.");
        for (JsonElement c : contacts) {
            JsonObject o = c.getAsJsonObject();
            if (str(o, "ad_contact_name").isBlank()) return refuse("content_contact", "Please enter the contact's name.");
            String phone = str(o, "ad_contact_phone"), code = str(o, "ad_contact_phone_code");
            if (!(code.isEmpty() || code.equals("852") ? phone.matches("\\d{8}") : phone.matches("\\d{6,15}")))
                return refuse("content_contact", "Please enter a valid phone number for " + str(o, "ad_contact_name") + ".");
        }
        JsonArray pics = new JsonArray();
        try {
            if (!r.p("pics").isEmpty()) for (JsonElement p : JsonParser.parseString(r.p("pics")).getAsJsonArray()) pics.add(picItem(r, p.getAsJsonObject()));
        } catch (RuntimeException e) {
            return refuse("content_pics", "The photos could not be read.");
        }
        int maxPic = in.getAsJsonObject("pics").get("maxPic").getAsInt();
        if (pics.size() > maxPic) return refuse("content_pics", "At most " + maxPic + " photos.");
        put(in, "ad_cat", estate == null ? 0 : estate.get("id").getAsInt(), "ad_catname", estate == null ? catName : estate.get("name").getAsString(),
                "ad_catname_eng", estate == null ? catName : estate.get("name").getAsString(), "ad_block_flat_desc", r.p("ad_block_flat_desc").trim(),
                "ad_price", rent ? "" : String.valueOf(price), "ad_rentprice", rent ? String.valueOf(price) : "",
                "ad_salearea", area, "ad_buildarea", build, "ad_noofroom", r.p("ad_noofroom"), "ad_noofbath", r.p("ad_noofbath"),
                "ad_title", title, "ad_desc", r.p("ad_desc").trim(), "formStorageStep", "preview",
                "ad_district", estate == null ? 0 : estate.get("id").getAsInt());
        in.add("contacts", contacts);
        in.getAsJsonObject("pics").add("PicFormItems", pics);
        draft.addProperty("token", token());
        JsonObject listing = listingOf(draft, u, estate);
        JsonObject res = new JsonObject();
        put(res, "step", "preview");
        res.add("propertyDetailPreview", BackendServer.propertyItem(r).apply(listing));
        res.add("FormInputs", in);
        JsonObject info = formInfo(r, u, draft);
        info.add("payInfo", payInfo(u, in, draft.get("mode").getAsString().equals("edit") ? 0 : cost(in)));
        res.add("FormInfo", info);
        return ok(res);
    }

    /** The preview's submit (step=preview): pays from the plan or the member's credit and stores the listing. */
    static JsonObject finish(Req r, JsonObject u) {
        JsonObject draft = draft(r);
        if (draft == null) return refuse("form_expired", "This form has expired. Please open it again.");
        if (!draft.get("token").getAsString().equals(r.p("form_token")))
            return refuse("form_token", "This preview is out of date. Please check the listing again and submit it.");
        JsonObject in = draft.getAsJsonObject("inputs");
        if (!in.get("formStorageStep").getAsString().equals("preview")) return refuse("form_step", "Please fill in the listing first.");
        String mode = draft.get("mode").getAsString();
        JsonObject estate = in.get("ad_cat").getAsInt() > 0 ? find(ESTATES, "id", in.get("ad_cat").getAsString()) : null;
        JsonObject listing;
        String msg;
        if (mode.equals("edit")) {
            listing = find(PROPERTIES, "id", draft.get("adid").getAsString());
            if (listing == null) return refuse("no_listing", "The listing is gone.");
            JsonObject updated = listingOf(draft, u, estate);
            long before = listing.get("price").getAsLong();
            for (Map.Entry<String, JsonElement> e : updated.entrySet())
                if (!e.getKey().equals("id") && !e.getKey().equals("date") && !e.getKey().equals("expire")) listing.add(e.getKey(), e.getValue());
            boolean repriced = before != listing.get("price").getAsLong(), rent = listing.get("buyRent").getAsString().equals("rent");
            PropertyDetailApi.logChange(listing, repriced ? (rent ? "RENTPRICE" : "PRICE") : "EDIT", repriced ? (rent ? "Rent changed" : "Price changed") : "Edited", before);
            msg = "Listing " + listing.get("id").getAsString() + " is updated.";
        } else {
            String shortBy = pay(u, in, cost(in));
            if (shortBy != null) return refuse("credit_short", shortBy);
            listing = listingOf(draft, u, estate);
            listing.addProperty("id", IDS.incrementAndGet());
            listing.addProperty("pushed", System.nanoTime());
            synchronized (PROPERTIES) {
                PROPERTIES.add(listing);
            }
            PropertyDetailApi.logChange(listing, "NEW", "Posted", listing.get("price").getAsLong());
            msg = String.format(DATA.getAsJsonObject("notes").get("finish").getAsString(), listing.get("id").getAsString());
        }
        DRAFTS.remove(r.s.id);
        in.addProperty("ad_id", listing.get("id").getAsInt());
        return finished(r, u, listing, in, msg);
    }

    /** A renewal (form_renew_finish, step=type): a new package period for the member's listing, paid as a new one is. */
    static JsonObject renew(Req r, JsonObject u) {
        JsonObject draft = draft(r);
        if (draft == null || !draft.get("mode").getAsString().equals("renew")) return refuse("form_expired", "This form has expired. Please open it again.");
        JsonObject listing = find(PROPERTIES, "id", draft.get("adid").getAsString());
        if (listing == null) return refuse("no_listing", "The listing is gone.");
        JsonObject in = draft.getAsJsonObject("inputs");
        String plan = r.p("ad_plan").isEmpty() ? "0" : r.p("ad_plan");
        if (!plan.equals("0") && plan(u, plan) == null) return refuse("type_plan", "Plan " + plan + " is not yours.");
        JsonObject pack = pack("packages", r.p("ad_package"));
        if (pack == null || (pack.has("landlord_only") && !in.get("ad_landlord_agency").getAsString().equals("LANDLORD")))
            return refuse("type_package", "Please choose a package.");
        String home = r.p("ad_homeads_package");
        if (!home.isEmpty() && !home.equals("0") && pack("homeads_packages", home) == null) return refuse("type_package", "No such home page package.");
        put(in, "ad_plan", Integer.parseInt(plan), "ad_package", pack.get("id").getAsInt(), "ad_homeads_package", home.isEmpty() ? 0 : Integer.parseInt(home));
        String shortBy = pay(u, in, cost(in));
        if (shortBy != null) return refuse("credit_short", shortBy);
        put(listing, "date", LocalDate.now().toString(), "package", pack.get("id").getAsString(),
                "expire", LocalDate.now().plusDays(pack.get("duration_day").getAsInt()).toString());
        PropertyDetailApi.logChange(listing, "RENEW", "Renewed", listing.get("price").getAsLong());
        DRAFTS.remove(r.s.id);
        return finished(r, u, listing, in, "Listing " + listing.get("id").getAsString() + " is renewed until " + listing.get("expire").getAsString() + ".");
    }

    static JsonObject finished(Req r, JsonObject u, JsonObject listing, JsonObject in, String msg) {
        JsonObject res = new JsonObject(), msgs = new JsonObject();
        put(res, "step", "finish", "finished_newAdid", listing.get("id").getAsString());
        put(msgs, "ad_url", r.base + "property/detail/" + listing.get("id").getAsString(), "finish_msg", msg, "finish_approval_provide_url", ApprovalApi.url(r, listing, in));
        res.add("finishedMsgs", msgs);
        res.add("FormInputs", in);
        JsonObject draft = new JsonObject();
        put(draft, "mode", "done", "adid", listing.get("id").getAsString(), "token", "");
        draft.add("inputs", in);
        res.add("FormInfo", formInfo(r, u, draft));
        return ok(res);
    }

    // ---- form_action ----

    static JsonObject formAction(Req r, JsonObject u) {
        switch (r.p("action")) {
            case "admin_save_template":
            case "admin_delete_template":
                return template(r, u, r.p("action").equals("admin_delete_template"));
            case "get_packages": {
                String who = r.p("ad_landlord_agency").toUpperCase(Locale.ROOT);
                if (type(r.p("ad_maintype")) == null) return refuse("type_maintype", "Please choose the type of property.");
                JsonObject res = new JsonObject();
                JsonArray packs = new JsonArray(), home = new JsonArray();
                for (JsonElement e : DATA.getAsJsonArray("packages"))
                    if (!e.getAsJsonObject().has("landlord_only") || who.equals("LANDLORD")) packs.add(packageOut(r, e.getAsJsonObject()));
                for (JsonElement e : DATA.getAsJsonArray("homeads_packages")) home.add(packageOut(r, e.getAsJsonObject()));
                res.add("packages", packs);
                res.add("packages_homepage", home);
                res.addProperty("isForceAndroidPayment", false);
                return ok(res);
            }
            case "get_renewPaymentInfo": {
                JsonObject draft = draft(r);
                JsonObject in = draft == null ? blankInputs(u) : draft.getAsJsonObject("inputs").deepCopy();
                if (!r.p("ad_package").isEmpty()) in.addProperty("ad_package", (int) whole(r.p("ad_package")));
                if (!r.p("ad_plan").isEmpty()) in.addProperty("ad_plan", (int) whole(r.p("ad_plan")));
                int cost = cost(in), balance = balance(u, in);
                JsonObject res = new JsonObject(), pay = new JsonObject();
                put(pay, "message", "Renewing costs " + cost + " credits; the account has " + balance + ".", "payment_method", "hsemoney");
                res.add("payInfo", pay);
                return ok(res);
            }
            case "search_catname": {
                JsonArray res = new JsonArray();
                String kw = r.p("search_words", "catname", "keyword", "q").toLowerCase(Locale.ROOT);
                if (kw.isEmpty()) return ok(res);
                for (JsonElement e : ESTATES) {
                    JsonObject est = e.getAsJsonObject();
                    if (!est.get("name").getAsString().toLowerCase(Locale.ROOT).contains(kw)) continue;
                    JsonObject o = new JsonObject();
                    put(o, "value", est.get("id").getAsString(), "name", est.get("name").getAsString(),
                            "text", est.get("name").getAsString() + " (" + est.get("district").getAsString() + ")",
                            "cat_id", est.get("id").getAsString(), "catname", est.get("name").getAsString(), "catname_eng", est.get("name").getAsString(),
                            "district", est.get("district").getAsString(), "address", est.get("address").getAsString(),
                            "year", est.get("year").getAsString());
                    res.add(o);
                }
                return ok(res);
            }
            default:
                return refuse("unknown_action", "Unknown form action: " + r.p("action"));
        }
    }

    /** The member's own form templates, as the type step lists them. */
    static JsonArray templates(JsonObject u) {
        JsonArray templates = new JsonArray();
        synchronized (DATA) {
            for (JsonElement e : DATA.getAsJsonArray("templates")) {
                JsonObject t = e.getAsJsonObject();
                if (!t.get("user_id").getAsString().equals(userId(u))) continue;
                JsonObject out = new JsonObject();
                put(out, "templateid", t.get("templateid").getAsString(), "name", t.get("name").getAsString(), "form_data", t.get("form_data").getAsString(),
                        "landlordagent", t.get("landlordagent").getAsString(), "template_adid", "");
                templates.add(out);
            }
        }
        return templates;
    }

    /**
     * admin_save_template (template_choose "new" or a template's id, template_name, form_data: the type step's
     * inputs) and admin_delete_template (template_choose): an admin's templates; answers with the list left.
     */
    static JsonObject template(Req r, JsonObject u, boolean delete) {
        if (!(u.has("is_admin") && u.get("is_admin").getAsBoolean())) return refuse("not_admin", "Only an administrator can keep form templates.");
        String id = r.p("template_choose").trim();
        synchronized (DATA) {
            JsonArray all = DATA.getAsJsonArray("templates");
            JsonObject t = id.isEmpty() || id.equals("new") ? null : find(all, "templateid", id);
            if (t != null && !t.get("user_id").getAsString().equals(userId(u))) t = null;
            if (delete) {
                if (t == null) return refuse("no_template", "There is no such template.");
                all.remove(t);
                return BackendServer.okMsg("Template \"" + t.get("name").getAsString() + "\" is deleted.", templates(u));
            }
            String name = r.p("template_name").trim();
            if (name.isEmpty()) return refuse("template_name", "Please enter the template's name.");
            if (t == null && !id.isEmpty() && !id.equals("new")) return refuse("no_template", "There is no such template.");
            String data = r.p("form_data");
            String who = data.contains("ad_landlord_agency=AGENCY") ? "AGENCY" : "LANDLORD";
            if (t == null) {
                int next = 801;
                for (JsonElement e : all) next = Math.max(next, Integer.parseInt(e.getAsJsonObject().get("templateid").getAsString()) + 1);
                t = new JsonObject();
                t.addProperty("templateid", String.valueOf(next));
                t.addProperty("user_id", userId(u));
                all.add(t);
            }
            put(t, "name", name, "landlordagent", who, "form_data", data);
            return BackendServer.okMsg("Template \"" + name + "\" is saved.", templates(u));
        }
    }

    // ---- pieces ----

    static JsonObject draft(Req r) {
        return DRAFTS.get(r.s.id);
    }

    static String token() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16);
    }

    static String userId(JsonObject u) {
        return u.get("user_id").getAsString();
    }

    static boolean isAgent(JsonObject u) {
        return u.get("is_agent").getAsBoolean();
    }

    static JsonObject account(JsonObject u) {
        JsonObject accounts = DATA.getAsJsonObject("accounts");
        synchronized (accounts) {
            if (!accounts.has(userId(u))) {
                JsonObject a = new JsonObject();
                a.addProperty("credit", 0);
                a.add("plans", new JsonArray());
                accounts.add(userId(u), a);
            }
            return accounts.getAsJsonObject(userId(u));
        }
    }

    static JsonObject plan(JsonObject u, String planId) {
        return find(account(u).getAsJsonArray("plans"), "plan_id", planId);
    }

    static JsonObject type(String id) {
        return id.isEmpty() ? null : find(DATA.getAsJsonArray("types"), "id", id);
    }

    static JsonObject pack(String list, String id) {
        return id.isEmpty() ? null : find(DATA.getAsJsonArray(list), "id", id);
    }

    static JsonObject packageOut(Req r, JsonObject p) {
        JsonObject o = new JsonObject();
        put(o, "id", p.get("id").getAsString(), "name", tr(r, p.get("name").getAsString()), "hkd", p.get("garvinex").getAsString(),
                "garvinex", p.get("garvinex").getAsString(), "duration_day", p.get("duration_day").getAsString(),
                "rerank_count_allowed", p.get("rerank_count_allowed").getAsString(), "description", tr(r, p.get("description").getAsString()),
                "remark", "", "isAndroidAble", true);
        return o;
    }

    /** What the listing's packages cost in credits. */
    static int cost(JsonObject in) {
        JsonObject p = pack("packages", in.get("ad_package").getAsString()), h = pack("homeads_packages", in.get("ad_homeads_package").getAsString());
        return (p == null ? 0 : p.get("garvinex").getAsInt()) + (h == null ? 0 : h.get("garvinex").getAsInt());
    }

    /** The credit the listing is paid from: the chosen plan's, or the member's own. */
    static int balance(JsonObject u, JsonObject in) {
        JsonObject plan = in.get("ad_plan").getAsInt() == 0 ? null : plan(u, in.get("ad_plan").getAsString());
        return (plan == null ? account(u) : plan).get("credit").getAsInt();
    }

    /** Takes the cost from the plan or the member's credit; a message when it is short (nothing is bought here). */
    static String pay(JsonObject u, JsonObject in, int cost) {
        JsonObject plan = in.get("ad_plan").getAsInt() == 0 ? null : plan(u, in.get("ad_plan").getAsString());
        JsonObject from = plan == null ? account(u) : plan;
        synchronized (from) {
            int have = from.get("credit").getAsInt();
            if (have < cost) return "Not enough credit: this listing costs " + cost + " credits and " + (plan == null ? "your account" : "the plan") + " has " + have + ".";
            from.addProperty("credit", have - cost);
        }
        return null;
    }

    static JsonObject payInfo(JsonObject u, JsonObject in, int cost) {
        JsonObject o = new JsonObject();
        put(o, "hkd_needed", cost, "garvinex_needed", cost, "fixed_payment_method_cartOrhsemoney", "hsemoney",
                "cost_str", cost == 0 ? "Free" : cost + " credits (you have " + balance(u, in) + ")", "need_remind_agency", "0", "remind_agency_notes", "");
        return o;
    }

    static JsonObject formInfo(Req r, JsonObject u, JsonObject draft) {
        JsonObject o = new JsonObject(), a = account(u);
        boolean agent = isAgent(u);
        put(o, "is_admin", u.has("is_admin") && u.get("is_admin").getAsBoolean(), "is_agency", agent, "is_advance", false, "must_agency", agent, "landlord_accept", !agent,
                "landlord_doc_required", "0", "is_oversea", false, "oversea_accept", false, "is_ad_package_required", true,
                "isForceAndroidPayment", false, "homeads_package_note", "", "form_token", draft.get("token").getAsString(),
                "preliminary_alert_msg", "", "show_phone_reminder", "", "prn_desc", "", "approval_remind_str", "", "fraud_pic_path", "");
        JsonObject tree = new JsonObject();
        JsonArray types = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("types")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            t.addProperty("name", tr(r, t.get("name").getAsString()));
            types.add(t);
        }
        tree.add("local_buys", types);
        tree.add("local_rents", types.deepCopy());
        tree.add("oversea_buys", new JsonArray());
        tree.add("oversea_rents", new JsonArray());
        o.add("types_tree", tree);
        JsonArray plans = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject(), out = new JsonObject(), sel = new JsonObject();
            put(out, "plan_id", p.get("plan_id").getAsString(), "plan_company", p.get("plan_company").getAsString(),
                    "plan_company_eng", p.get("plan_company_eng").getAsString());
            sel.addProperty("garvinex_amount", p.get("credit").getAsString());
            out.add("plan_user_selected", sel);
            plans.add(out);
        }
        o.add("plans", plans);
        o.add("form_templates", templates(u));
        o.add("companies", a.has("companies") ? a.getAsJsonArray("companies") : new JsonArray());
        JsonObject notes = new JsonObject(), type = new JsonObject(), main = new JsonObject();
        type.addProperty("note", tr(r, DATA.getAsJsonObject("notes").get("type").getAsString()));
        main.addProperty("note", tr(r, DATA.getAsJsonObject("notes").get("main_content").getAsString()));
        notes.add("type", type);
        notes.add("main_content", main);
        o.add("notes", notes);
        return o;
    }

    static JsonObject summary(JsonObject u) {
        JsonObject s = new JsonObject(), d = new JsonObject();
        put(d, "user_id", userId(u), "user_name", u.get("name").getAsString(), "user_email", u.get("email").getAsString(),
                "user_garvinex", account(u).get("credit").getAsString());
        s.add("user_data", d);
        return s;
    }

    static JsonObject itemStatus(Req r, JsonObject listing) {
        JsonObject o = new JsonObject();
        put(o, "isAdminHold", "0", "isShow", "1", "isWaitingApproval", 0, "isWaitingApprovalDebut", 0, "isWaitingPayment", 0,
                "isWaitingPaymentDebut", 0, "ownerNonPaymentHtml", "", "ownerStatusHtml", "");
        o.add("nonShowReasons", new JsonArray());
        o.add("ownerNonPaymentPairs", new JsonArray());
        String expire = listing.has("expire") ? listing.get("expire").getAsString() : LocalDate.parse(listing.get("date").getAsString()).plusDays(30).toString();
        o.add("ownerStatusPairs", BackendServer.pairs(tr(r, "Listing"), listing.get("id").getAsString(), tr(r, "Posted"), listing.get("date").getAsString(),
                tr(r, "Shown until"), expire));
        return o;
    }

    /** Every FormInputs field, empty; a new form starts from these with the member's own contact. */
    static JsonObject blankInputs(JsonObject u) {
        JsonObject o = new JsonObject();
        for (String k : new String[]{"ad_block_flat_desc", "ad_buyrent", "ad_cat_state", "ad_catname", "ad_catname_eng", "ad_desc", "ad_desc_eng",
                "ad_estate_age", "ad_geox", "ad_geoy", "ad_greenwhitefree", "ad_height", "ad_internal_remark", "ad_landlord_agency", "ad_managementfee",
                "ad_noofbath", "ad_noofroom", "ad_price", "ad_price_28hse_valuation", "ad_show_28hse_valuation", "ad_show_hangseng_valuation",
                "ad_agreement_additional_garvinex_checkbox", "ad_price_estimated", "ad_cat_block", "ad_cat_floor", "ad_cat_unit", "ad_price_local_currency",
                "ad_rentprice", "ad_rentprice_local_currency", "ad_rentstartdate", "ad_self_property_no", "ad_self_property_no2", "ad_streetname",
                "ad_streetname_eng", "ad_title", "ad_title_eng", "formStorageStep", "form_token", "ad_mustselectblockfloorunit", "ad_youtube_link",
                "ad_vr_link", "ad_unit_direction", "ad_disable_floorplan_show", "ad_negotiation", "ad_include_powder_room", "ad_kitchen_type",
                "ad_kitchen_cooking_mode", "ad_rentprice_range_low", "ad_rentprice_range_high", "ad_rentprice_range_person", "ad_is_rentprice_range",
                "ad_auction_id", "ad_is_auction", "ad_auction_datetime", "ad_prn"})
            o.addProperty(k, "");
        for (String k : new String[]{"ad_buildarea", "ad_cat", "ad_contact_companyid", "ad_district", "ad_homeads_package", "ad_user_coupon_id", "ad_id",
                "ad_location", "ad_maintype", "ad_package", "ad_package_ios", "ad_plan", "ad_price_estimated_bank", "ad_salearea", "formStorageTimeStamp",
                "ad_rental_prepayment_year_discount"})
            o.addProperty(k, 0);
        for (String k : new String[]{"ad_area_not_verified", "ad_estate_brandnew", "ad_govtax", "ad_newlots", "ad_price_plus", "ad_type_agree",
                "ad_waterelec", "ad_include_govtax_only", "ad_include_management_fee_only", "ad_include_towngas_only", "ad_cat_unit_show"})
            o.addProperty(k, false);
        for (String k : new String[]{"ad_contact_agencyids", "ad_maintype_tags", "ad_searchtags", "ad_sub_searchtags", "subprices"}) o.add(k, new JsonArray());
        put(o, "ad_localoversea", "LOCAL", "ad_landlord_agency", isAgent(u) ? "AGENCY" : "LANDLORD", "ad_mustselectblockfloorunit", "0");
        JsonObject pics = new JsonObject();
        put(pics, "btnHtml", "", "btnString", "", "btnStyle", "", "from_mobile_side", "1", "isAcceptPdf", false, "isCoverPicNaming", false,
                "isEditEnable", true, "isQRcode", false, "isShowDesc", true, "jsPostDelFunctionName", "", "jsPostUploadFunctionName", "",
                "maxPic", 10, "minPic", 0, "picApplication", "property", "picOutputName", "pics", "showHtml", "");
        pics.add("picCats", new JsonArray());
        pics.add("PicFormDeleteItems", new JsonArray());
        pics.add("PicFormItems", new JsonArray());
        o.add("pics", pics);
        JsonObject landlord = new JsonObject();
        put(landlord, "columnCount", 3, "singleChoice", false, "allowAdd", true);
        landlord.add("pics", new JsonArray());
        o.add("pics_landlord_addr", landlord);
        JsonArray contacts = new JsonArray();
        for (JsonElement e : DATA.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("user_id").getAsString().equals(userId(u))) {
                contacts.add(listingContact(c));
                break;
            }
        }
        o.add("contacts", contacts);
        return o;
    }

    /** A contact profile as the listing form's contact fields. */
    static JsonObject listingContact(JsonObject c) {
        JsonObject o = new JsonObject();
        put(o, "ad_contact_avatar", "", "ad_contact_name", c.get("name").getAsString(), "ad_contact_name_eng", c.get("name_eng").getAsString(),
                "ad_contact_phone", c.get("phone_1").getAsString(), "ad_contact_phone_code", c.get("phone_1_code").getAsString(),
                "ad_contact_phone2", c.get("phone_2").getAsString(), "ad_contact_phone_code2", c.get("phone_2_code").getAsString(),
                "ad_contact_phone_hidden", c.get("hide_phone").getAsString(), "ad_contact_usage", "", "ad_contact_wechatID", c.get("wechat").getAsString(),
                "ad_contact_whatsapp", c.get("phone_1_whatsapp").getAsString(), "ad_contact_whatsapp2", c.get("phone_2_whatsapp").getAsString());
        return o;
    }

    /** A stored listing as the form's inputs (edit, copy, renew). */
    static JsonObject inputsOf(Req r, JsonObject p, JsonObject u) {
        JsonObject o = blankInputs(u);
        boolean rent = p.get("buyRent").getAsString().equals("rent");
        String typeId = "0";
        for (JsonElement e : DATA.getAsJsonArray("types"))
            if (e.getAsJsonObject().get("maintype").getAsString().equals(p.get("maintype").getAsString())) typeId = e.getAsJsonObject().get("id").getAsString();
        // Only an agent's account holds agency listings (as the type step checks); a member's own are the landlord's.
        put(o, "ad_id", p.get("id").getAsInt(), "ad_landlord_agency", p.get("landlord").getAsBoolean() || !isAgent(u) ? "LANDLORD" : "AGENCY",
                "ad_buyrent", rent ? "RENT" : "BUY", "ad_maintype", Integer.parseInt(typeId), "ad_cat", p.get("estate_id").getAsInt(),
                "ad_catname", p.get("estate").getAsString(), "ad_catname_eng", p.get("estate").getAsString(),
                "ad_price", rent ? "" : p.get("price").getAsString(), "ad_rentprice", rent ? p.get("price").getAsString() : "",
                "ad_salearea", p.get("area").getAsInt(), "ad_buildarea", p.get("build_area").getAsInt(),
                "ad_noofroom", p.get("bed").getAsString(), "ad_noofbath", p.get("wc").getAsString(), "ad_title", p.get("title").getAsString(),
                "ad_desc", p.get("desc").getAsString(), "ad_block_flat_desc", p.has("block_desc") ? p.get("block_desc").getAsString() : p.get("floor").getAsString() + " floor",
                "ad_type_agree", true, "formStorageStep", "type",
                "formStorageTimeStamp", (int) (LocalDate.parse(p.get("date").getAsString()).toEpochDay() * 86400),
                "ad_package", p.has("package") ? Integer.parseInt(p.get("package").getAsString()) : 0,
                "ad_plan", p.has("plan") ? Integer.parseInt(p.get("plan").getAsString()) : 0);
        if (p.has("contacts")) o.add("contacts", p.getAsJsonArray("contacts").deepCopy());
        // A listing of the data set (no photos saved by a form) has its page's pictures as the form's photos.
        JsonArray pics = p.has("pic_items") ? p.getAsJsonArray("pic_items").deepCopy() : new JsonArray();
        for (int i = 1; !p.has("pic_items") && i <= p.get("pics").getAsInt(); i++)
            pics.add(picItem(r, put(new JsonObject(), "pic_file_name", "property" + p.get("id").getAsString() + "-" + i + ".jpg")));
        o.getAsJsonObject("pics").add("PicFormItems", pics);
        return o;
    }

    /** The listing a form's inputs make, in the data set's shape (properties.json). */
    static JsonObject listingOf(JsonObject draft, JsonObject u, JsonObject estate) {
        JsonObject in = draft.getAsJsonObject("inputs"), o = new JsonObject();
        boolean rent = in.get("ad_buyrent").getAsString().equals("RENT");
        JsonObject type = type(in.get("ad_maintype").getAsString());
        String adid = draft.get("adid").getAsString();
        int pics = in.getAsJsonObject("pics").getAsJsonArray("PicFormItems").size();
        JsonObject pack = pack("packages", in.get("ad_package").getAsString());
        put(o, "id", adid.isEmpty() ? 0 : Integer.parseInt(adid), "buyRent", rent ? "rent" : "buy", "maintype", type == null ? "residential" : type.get("maintype").getAsString(),
                "estate_id", estate == null ? 0 : estate.get("id").getAsInt(), "estate", in.get("ad_catname").getAsString(),
                "district", estate == null ? "" : estate.get("district").getAsString(), "title", in.get("ad_title").getAsString(),
                "price", whole(in.get(rent ? "ad_rentprice" : "ad_price").getAsString()), "area", in.get("ad_salearea").getAsInt(),
                "build_area", in.get("ad_buildarea").getAsInt() > 0 ? in.get("ad_buildarea").getAsInt() : in.get("ad_salearea").getAsInt(),
                "bed", (int) Math.max(0, whole(in.get("ad_noofroom").getAsString())), "wc", (int) Math.max(0, whole(in.get("ad_noofbath").getAsString())),
                "floor", floorOf(in.get("ad_block_flat_desc").getAsString()), "landlord", in.get("ad_landlord_agency").getAsString().equals("LANDLORD"),
                "user_id", userId(u), "date", LocalDate.now().toString(), "pics", pics, "desc", in.get("ad_desc").getAsString(),
                "block_desc", in.get("ad_block_flat_desc").getAsString(), "package", in.get("ad_package").getAsString(), "plan", in.get("ad_plan").getAsString(),
                "expire", LocalDate.now().plusDays(pack == null ? 30 : pack.get("duration_day").getAsInt()).toString());
        o.add("contacts", in.getAsJsonArray("contacts").deepCopy());
        o.add("pic_items", in.getAsJsonObject("pics").getAsJsonArray("PicFormItems").deepCopy());
        return o;
    }

    /** The data set's floor words from what the member wrote ("High floor", "Flat B, 23/F" ...). */
    static String floorOf(String desc) {
        String d = desc.toLowerCase(Locale.ROOT);
        if (d.contains("high")) return "High";
        if (d.contains("low")) return "Low";
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\s*/?\\s*f").matcher(d);
        if (m.find()) {
            int f = Integer.parseInt(m.group(1));
            return f >= 20 ? "High" : f >= 8 ? "Middle" : "Low";
        }
        return "Middle";
    }

    /** An uploaded photo named by the form as a picture item with its temporary URL. */
    static JsonObject picItem(Req r, JsonObject p) {
        String name = str(p, "pic_file_name");
        if (name.isEmpty() || !name.matches("[\\w.-]+")) throw new IllegalArgumentException("bad picture name");
        JsonObject o = new JsonObject();
        put(o, "action", "", "local_file_path", "", "pic_desc", str(p, "pic_desc"), "pic_file_extension", str(p, "pic_file_extension"),
                "pic_file_name", name, "pic_file_name_dbstore", name, "pic_id", str(p, "pic_id"), "pic_loc_id", str(p, "pic_loc_id"),
                "pic_is_pdf", "1".equals(str(p, "pic_is_pdf")), "pic_url_filename", name, "preview_base64", "",
                "upload_temp_url", r.base.substring(0, r.base.length() - r.lang.length() - 1) + "img/" + URLEncoder.encode(name, StandardCharsets.UTF_8));
        o.add("completed_form_files_path", new JsonArray());
        return o;
    }

    /** Fills inputs from a template's saved form (a query string); numbers stay numbers. */
    static void applyQuery(JsonObject inputs, String query) {
        Map<String, String> q = new java.util.LinkedHashMap<>();
        for (String kv : query.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) q.put(java.net.URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), java.net.URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        q.forEach((k, v) -> {
            if (!inputs.has(k)) return;
            JsonElement old = inputs.get(k);
            if (old.isJsonPrimitive() && old.getAsJsonPrimitive().isNumber()) inputs.addProperty(k, (int) whole(v));
            else if (old.isJsonPrimitive() && old.getAsJsonPrimitive().isBoolean()) inputs.addProperty(k, v.equals("1") || v.equalsIgnoreCase("true"));
            else if (old.isJsonPrimitive()) inputs.addProperty(k, v);
        });
    }

    static String str(JsonObject o, String k) {
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** A whole number the member typed ("4,180,000"); -1 when it is not one. */
    static long whole(String s) {
        String t = s == null ? "" : s.replace(",", "").trim();
        return t.matches("\\d{1,12}") ? Long.parseLong(t) : -1;
    }
}
