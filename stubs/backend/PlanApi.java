// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.BackendServer.needLogin;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * An agent plan's services (plans.json): the plan's info with its users, the users still to confirm, its contacts'
 * positions and its renewal; adding a user, moving credits or coupons between the plan's users, reordering the
 * contacts, choosing a renewal and signing it (which puts its invoice in the owner's cart, paid only through the
 * cart's store payment, which the billing stand-in never confirms); the credit log; and the plan's statistics (its
 * users' listings counted by period), with the downloads of both.
 */
final class PlanApi {
    static final JsonObject PLANS = BackendServer.load("plans.json").getAsJsonObject();

    private PlanApi() {}

    static boolean serves(String part, String key) {
        return part.equals("property") ? key.startsWith("property_plan_control") : key.startsWith("statistic");
    }

    static JsonObject handle(Req r, String key) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        String uid = u.get("user_id").getAsString();
        Map<String, String> form = r.p;
        BackendServer.parse(r.p("form_data"), form);
        String id = first(form, "plan_id", "pick_plan_id", "planId", "pick_agent_id");
        JsonObject plan = null;
        for (String pid : PLANS.keySet())
            if ((id.isEmpty() || id.equals(pid)) && user(PLANS.getAsJsonObject(pid), uid) != null) { plan = PLANS.getAsJsonObject(pid); id = pid; break; }
        if (plan == null) return refuse("plan_not_found", "You are not a user of this plan.");
        synchronized (PLANS) {
            switch (key) {
                case "property_plan_control": return ok(info(id, uid));
                case "property_plan_control_action": return action(r.p("action"), form, id, plan, uid);
                case "property_plan_control_hsemoneylog_search": // a user who is not the owner sees his own entries
                    return ok(log(r, plan, id, plan.get("owner").getAsString().equals(uid) ? first(form, "garvinex_log_pick_userid") : uid));
                case "statistic":
                case "statistic_doaction": return ok(statistic(uid, id, first(form, "buyRent").isEmpty() ? "BUY" : form.get("buyRent"), first(form, "mode").isEmpty() ? "daily" : form.get("mode")));
                default: return refuse("action_unknown", "This plan service is not served by this replacement.");
            }
        }
    }

    private static String first(Map<String, String> m, String... names) {
        for (String n : names) if (m.get(n) != null && !m.get(n).isEmpty()) return m.get(n);
        return "";
    }

    /** The plan the member [uid] is invited to and has not yet confirmed ("0" when none). */
    static String waitingPlanOf(String uid) {
        synchronized (PLANS) {
            for (String pid : PLANS.keySet())
                for (JsonElement w : PLANS.getAsJsonObject(pid).getAsJsonArray("waiting"))
                    if (w.getAsJsonObject().get("user_id").getAsString().equals(uid)) return pid;
        }
        return "0";
    }

    /** The plans the member [uid] is a user of (its owner included). */
    static List<String> plansOf(String uid) {
        List<String> ids = new ArrayList<>();
        synchronized (PLANS) {
            for (String pid : PLANS.keySet()) if (user(PLANS.getAsJsonObject(pid), uid) != null) ids.add(pid);
        }
        return ids;
    }

    /** member/action link_plan_confirm: the invited member confirms and becomes a user of the plan link_plan_id. */
    static JsonObject linkConfirm(Req r, String uid) {
        synchronized (PLANS) {
            JsonObject plan = PLANS.getAsJsonObject(r.p("link_plan_id"));
            JsonArray waiting = plan == null ? new JsonArray() : plan.getAsJsonArray("waiting");
            for (int i = 0; i < waiting.size(); i++)
                if (waiting.get(i).getAsJsonObject().get("user_id").getAsString().equals(uid)) {
                    JsonObject w = waiting.remove(i).getAsJsonObject();
                    w.remove("waiting");
                    plan.getAsJsonArray("users").add(w);
                    return okMsg("You are now a user of the plan " + plan.get("plan_company_eng").getAsString() + ".", null);
                }
            return refuse("plan_not_found", "You are not invited to this plan.");
        }
    }

    private static JsonObject user(JsonObject plan, String uid) {
        for (JsonElement e : plan.getAsJsonArray("users"))
            if (e.getAsJsonObject().get("user_id").getAsString().equals(uid)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject planUser(String pid, JsonObject plan, JsonObject pu) {
        JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", pu.get("user_id").getAsString());
        JsonArray coupons = new JsonArray();
        for (JsonElement c : pu.getAsJsonArray("coupons"))
            coupons.add(put(new JsonObject(), "coupon_id", c.getAsString(), "coupon_name", plan.getAsJsonObject("coupons").get(c.getAsString()).getAsString()));
        int ads = BackendServer.filter(BackendServer.PROPERTIES, Map.of("user_id", pu.get("user_id").getAsString())).size();
        JsonObject o = put(new JsonObject(), "name", m.get("name").getAsString(), "email", m.get("email").getAsString(),
                "garvinex_amount", pu.get("garvinex").getAsString(), "garvinex_amount_reserved", "0", "garvinex_id", pu.get("user_id").getAsString(),
                "garvinex_plan_id", pid, "garvinex_userid", pu.get("user_id").getAsString(), "match_id", pu.get("user_id").getAsString(),
                "match_plan_id", pid, "match_userid", pu.get("user_id").getAsString(), "match_identity", "", "match_keyplan", "", "match_confirm_code", "",
                "match_primary_user", plan.get("owner").getAsString().equals(pu.get("user_id").getAsString()) ? "1" : "0",
                "match_status", pu.has("waiting") ? "WAIT" : "ACTIVE", "totalAdsCount", ads, "user_contact_limit", "3");
        o.add("coupons", coupons);
        o.add("Contacts", new JsonArray());
        return o;
    }

    private static JsonObject plan(String pid, JsonObject plan) {
        JsonObject p = put(new JsonObject(), "plan_id", pid, "plan_company", plan.get("plan_company").getAsString(),
                "plan_company_eng", plan.get("plan_company_eng").getAsString(), "plan_company_license", plan.get("license").getAsString(),
                "plan_expirydate", plan.get("expiry").getAsString(), "plan_max_users", plan.get("max_users").getAsString(), "plan_mode", "AGENT",
                "plan_status", "ACTIVE", "plan_group_status", "", "plan_total_garvinex", total(plan), "plan_garvinex_tmp_storage", "0",
                "big4Agency", "0", "callingPropose", "", "plan_directedit_company", "0", "plan_directedit_contact", "0");
        JsonArray users = new JsonArray(), waiting = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("users")) users.add(planUser(pid, plan, e.getAsJsonObject()));
        for (JsonElement e : plan.getAsJsonArray("waiting")) waiting.add(planUser(pid, plan, e.getAsJsonObject()));
        p.add("plan_users", users);
        p.add("plan_users_waiting", waiting);
        p.add("PlanConfig", put(new JsonObject(), "config_planid", pid));
        return p;
    }

    private static int total(JsonObject plan) {
        int sum = 0;
        for (JsonElement e : plan.getAsJsonArray("users")) sum += e.getAsJsonObject().get("garvinex").getAsInt();
        return sum;
    }

    /** The plan as its info screen and its sub-screens read it (PlanInfo). */
    static JsonObject info(String pid, String uid) {
        JsonObject plan = PLANS.getAsJsonObject(pid), res = new JsonObject();
        res.add("Plan", plan(pid, plan));
        JsonArray mine = new JsonArray();
        for (String other : PLANS.keySet())
            if (user(PLANS.getAsJsonObject(other), uid) != null) mine.add(plan(other, PLANS.getAsJsonObject(other)));
        res.add("PropertyPlanUsers", mine);
        res.add("PlanUserSelf", planUser(pid, plan, user(plan, uid)));
        JsonArray contacts = new JsonArray();
        int order = 0;
        for (JsonElement e : plan.getAsJsonArray("contacts")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            put(c, "contact_planpage_order", String.valueOf(++order), "contact_phone_2", "", "contact_userid", plan.get("owner").getAsString(), "contact_status", "ACTIVE");
            contacts.add(c);
        }
        res.add("planContracts", contacts);
        put(res, "plan_expiry_date", plan.get("expiry").getAsString(), "userId", uid, "sales_follow", plan.getAsJsonObject("sales_follow").get("name").getAsString());
        // Only the plan's owner renews it: the options, or the one chosen, then signed with its invoice unpaid.
        if (plan.get("owner").getAsString().equals(uid)) {
            JsonObject f = put(new JsonObject(), "earlyBirdBonusMsg", "", "earlyBirdGarvinex", "0", "earlyBirdGarvinexDate", "",
                    "isSigned", plan.has("signed"), "previousContract_endDate", plan.get("expiry").getAsString(),
                    "renewalContractId", plan.has("contract_id") ? plan.get("contract_id").getAsString() : "",
                    "unPaidRenewalInvoice", plan.has("invoice_id"), "unPaidRenewalInvoiceId", plan.has("invoice_id") ? plan.get("invoice_id").getAsString() : "");
            JsonArray options = new JsonArray();
            for (JsonElement e : plan.getAsJsonArray("renewal_options")) options.add(option(e.getAsJsonObject()));
            f.add("renewalOptions_arr", options);
            f.add("renewalSelected", plan.has("selected") ? option(find(plan, plan.get("selected").getAsString())) : null);
            f.add("sales_follow", plan.getAsJsonObject("sales_follow"));
            f.add("email_replace_words", put(new JsonObject(), "contract_end", plan.get("expiry").getAsString(), "contract_bonus_end", "", "free_garvinex", "0"));
            res.add("planContractRenewalForm", f);
        }
        return res;
    }

    private static JsonObject find(JsonObject plan, String optionId) {
        for (JsonElement e : plan.getAsJsonArray("renewal_options"))
            if (e.getAsJsonObject().get("id").getAsString().equals(optionId)) return e.getAsJsonObject();
        return null;
    }

    private static JsonObject option(JsonObject o) {
        String desc = o.get("name").getAsString() + "/ " + o.get("garvinex").getAsString() + " credits/ HK$" + o.get("price").getAsString();
        return put(o.deepCopy(), "whole_desc", desc, "whole_desc_tc_en", desc);
    }

    private static void log(JsonObject plan, String uid, int amount, String action, String remark) {
        plan.getAsJsonArray("log").add(put(new JsonObject(), "date", java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ').substring(0, 16),
                "user_id", uid, "amount", amount, "action", action, "remark", remark, "mode", amount < 0 ? "TRANSFERREDUCE" : "TRANSFERADD"));
    }

    static JsonObject action(String action, Map<String, String> f, String pid, JsonObject plan, String uid) {
        boolean owner = plan.get("owner").getAsString().equals(uid);
        switch (action) {
            case "addPlanSubMember": {
                // The owner invites a member by member ID or email, while the plan has places left; he joins once he confirms.
                if (!owner) return refuse("not_owner", "Only the plan's owner can add users.");
                String who = first(f, "userId"), email = first(f, "email");
                if (who.isEmpty() && email.isEmpty()) return refuse("user_required", "Please enter the member ID or the email of the user.");
                JsonObject m = !who.isEmpty() ? BackendServer.find(BackendServer.MEMBERS, "user_id", who) : BackendServer.find(BackendServer.MEMBERS, "email", email);
                if (m == null || (!who.isEmpty() && !email.isEmpty() && !m.get("email").getAsString().equalsIgnoreCase(email)))
                    return refuse("user_not_found", "No member has this member ID or email.");
                String mid = m.get("user_id").getAsString();
                for (String other : PLANS.keySet()) {
                    JsonObject p = PLANS.getAsJsonObject(other);
                    boolean waits = false;
                    for (JsonElement w : p.getAsJsonArray("waiting")) waits |= w.getAsJsonObject().get("user_id").getAsString().equals(mid);
                    if (user(p, mid) != null || waits) return refuse("user_in_plan", m.get("name").getAsString() + " is already a user of a plan.");
                }
                if (plan.getAsJsonArray("users").size() + plan.getAsJsonArray("waiting").size() >= plan.get("max_users").getAsInt())
                    return refuse("plan_full", "The plan has no places left.");
                JsonObject w = put(new JsonObject(), "user_id", mid, "garvinex", 0, "waiting", true);
                w.add("coupons", new JsonArray());
                plan.getAsJsonArray("waiting").add(w);
                return okMsg(m.get("name").getAsString() + " is invited to the plan and joins once he confirms.", null);
            }
            case "transfer_resource": {
                // The owner moves credits or a coupon between himself and one of the plan's users.
                if (!owner) return refuse("not_owner", "Only the plan's owner can move credits and coupons.");
                JsonObject self = user(plan, uid), other = user(plan, first(f, "pick_user_id"));
                if (other == null || other == self) return refuse("user_not_found", "Please choose another user of the plan.");
                String sel = first(f, "resource_select");
                boolean give = sel.endsWith("_ADD");
                JsonObject from = give ? self : other, to = give ? other : self;
                if (sel.startsWith("GARVINEX")) {
                    int n = (int) BackendServer.num(first(f, give ? "garvinexGiven" : "garvinexTaken"), 0);
                    if (n <= 0 || n > from.get("garvinex").getAsInt()) return refuse("amount_invalid", "You can move between 1 and " + from.get("garvinex").getAsInt() + " credits.");
                    from.addProperty("garvinex", from.get("garvinex").getAsInt() - n);
                    to.addProperty("garvinex", to.get("garvinex").getAsInt() + n);
                    log(plan, from.get("user_id").getAsString(), -n, "Credits moved", "To member " + to.get("user_id").getAsString());
                    log(plan, to.get("user_id").getAsString(), n, "Credits moved", "From member " + from.get("user_id").getAsString());
                    return okMsg(n + " credits were moved.", null);
                }
                if (sel.startsWith("COUPON")) {
                    String coupon = first(f, give ? "couponGiven" : "couponTaken");
                    if (!from.getAsJsonArray("coupons").remove(new com.google.gson.JsonPrimitive(coupon)))
                        return refuse("coupon_invalid", "Please choose a coupon the user holds.");
                    to.getAsJsonArray("coupons").add(coupon);
                    return okMsg("The coupon was moved.", null);
                }
                return refuse("resource_required", "Please choose what to move.");
            }
            case "contactPositionChange": {
                // The new order of the plan's contacts, each shown or hidden: every contact once.
                JsonArray order;
                try { order = JsonParser.parseString(first(f, "agentContact")).getAsJsonArray(); } catch (RuntimeException e) { order = new JsonArray(); }
                JsonArray contacts = plan.getAsJsonArray("contacts"), next = new JsonArray();
                for (JsonElement e : order)
                    for (JsonElement c : contacts)
                        if (c.getAsJsonObject().get("contact_id").getAsString().equals(e.getAsJsonObject().get("agentContactId").getAsString()) && !next.contains(c))
                            next.add(put(c.getAsJsonObject(), "contact_planpage_hidden", e.getAsJsonObject().get("agentContactHidden").getAsString().equals("1") ? "1" : "0"));
                if (!owner || next.size() != contacts.size()) return refuse("contacts_invalid", "Please order every contact of the plan.");
                plan.add("contacts", next);
                return okMsg("The contacts' positions were saved.", null);
            }
            case "selectPlanPack": {
                if (!owner) return refuse("not_owner", "Only the plan's owner can renew it.");
                if (find(plan, first(f, "planSelected")) == null) return refuse("option_required", "Please choose a renewal package.");
                plan.addProperty("selected", f.get("planSelected"));
                plan.addProperty("contract_id", "RC" + pid + "-" + f.get("planSelected"));
                return okMsg("The renewal package was chosen. Please read and agree to the contract.", null);
            }
            case "agreeContractandCreateOrder": {
                // Signing puts the renewal's invoice in the owner's cart; the plan is renewed only once it is paid.
                if (!owner || !plan.has("selected") || !plan.get("contract_id").getAsString().equals(first(f, "contract_id")))
                    return refuse("contract_invalid", "Please choose a renewal package first.");
                if (plan.has("signed")) return refuse("contract_signed", "The contract is signed already; its invoice is in your cart.");
                JsonObject o = option(find(plan, plan.get("selected").getAsString()));
                String invoice = String.valueOf(BackendServer.IDS.incrementAndGet());
                MemberApi.addPlanOrder(BackendServer.find(BackendServer.MEMBERS, "user_id", uid), invoice,
                        plan.get("plan_company_eng").getAsString() + " plan renewal: " + o.get("whole_desc").getAsString().replace("/ ", ", "), o.get("price").getAsInt());
                plan.addProperty("signed", true);
                plan.addProperty("invoice_id", invoice);
                return okMsg("The contract is signed. Its invoice is in your shopping cart.", null);
            }
            case "downloadRenewalContract": // its PDF when the contract is not the member's (contractLines)
                return refuse("contract_invalid", "No such renewal contract of your plan.");
            default:
                return refuse("action_unknown", "This plan action is not served by this replacement.");
        }
    }

    /** The renewal contract [contractId] of a plan the member owns as its PDF's lines: the plan, the package chosen and its period, whether it is signed; null when none. */
    static List<String> contractLines(Req r) {
        JsonObject u = r.user();
        if (u == null) return null;
        String uid = u.get("user_id").getAsString();
        synchronized (PLANS) {
            for (String pid : PLANS.keySet()) {
                JsonObject plan = PLANS.getAsJsonObject(pid);
                if (!plan.get("owner").getAsString().equals(uid) || !plan.has("contract_id") || !plan.get("contract_id").getAsString().equals(r.p("contractId"))) continue;
                JsonObject o = find(plan, plan.get("selected").getAsString());
                java.time.LocalDate end = java.time.LocalDate.parse(plan.get("expiry").getAsString());
                return List.of("Plan renewal contract " + r.p("contractId"), "", "Plan: " + plan.get("plan_company_eng").getAsString() + " (plan " + pid + ")",
                        "Owner: " + u.get("name").getAsString() + " (member ID " + uid + ")", "The plan now ends on " + end + ".", "",
                        "Renewal chosen: " + o.get("name").getAsString() + ", " + o.get("garvinex").getAsString() + " credits, HK$" + String.format("%,d", o.get("price").getAsInt()),
                        "Renewed period: " + end.plusDays(1) + " to " + end.plusDays(o.get("duration_days").getAsInt()), "",
                        plan.has("signed") ? "Signed; its invoice no. " + plan.get("invoice_id").getAsString() + " is in the owner's shopping cart." : "Not signed yet.");
            }
        }
        return null;
    }

    /** The plan's credit log (all its users', or one user's), newest first, with the users to choose from. */
    static JsonObject log(Req r, JsonObject plan, String pid, String pick) {
        JsonObject res = BackendServer.page(r, logEntries(plan, pid, pick), o -> o);
        JsonArray users = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("users")) {
            JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", e.getAsJsonObject().get("user_id").getAsString());
            users.add(put(new JsonObject(), "planId", pid, "data_render", put(new JsonObject(), "user_id", m.get("user_id").getAsString(), "user_name", m.get("name").getAsString(),
                    "user_email", m.get("email").getAsString(), "user_garvinex_plan", e.getAsJsonObject().get("garvinex").getAsString())));
        }
        res.add("userInfo", users);
        return res;
    }

    /** The plan the member [uid] is a user of: [pid], or his first when none is asked; null when he is none's. */
    private static String planOf(String pid, String uid) {
        for (String other : PLANS.keySet())
            if ((pid.isEmpty() || pid.equals(other)) && user(PLANS.getAsJsonObject(other), uid) != null) return other;
        return null;
    }

    /** The credit log's download (garvinex_log_excel): all its entries, newest first; null for a member of no plan. */
    static List<String[]> logRows(Req r, String uid) {
        synchronized (PLANS) {
            String pid = planOf("", uid);
            if (pid == null) return null;
            List<String[]> rows = new ArrayList<>();
            rows.add(new String[]{"Time", "Member ID", "Member", "Entry", "Credits", "Balance", "Remark"});
            for (JsonObject l : logEntries(PLANS.getAsJsonObject(pid), pid, ""))
                rows.add(new String[]{l.get("usage_time").getAsString(), l.get("usage_userid").getAsString(), l.get("user_name").getAsString(), l.get("action").getAsString(),
                        l.get("usage_garvinex").getAsString(), l.get("usage_remain_garvinex").getAsString(), l.get("usage_remark").getAsString()});
            return rows;
        }
    }

    /**
     * The statistics' download (statistic_doaction): download_excel the chart's new and all listings by period,
     * download_property_excel the plan's users' listings of the last 60 days; null for a member of no plan.
     */
    static List<String[]> statisticRows(Req r, String uid) {
        synchronized (PLANS) {
            String pid = planOf(r.p("planId"), uid);
            if (pid == null) return null;
            List<String[]> rows = new ArrayList<>();
            if (r.p("action").equals("download_property_excel")) {
                rows.add(new String[]{"Listing no.", "Title", "Sale or rent", "Member ID", "Date"});
                java.time.LocalDate since = java.time.LocalDate.now().minusDays(60);
                for (JsonElement e : PLANS.getAsJsonObject(pid).getAsJsonArray("users"))
                    for (JsonObject l : BackendServer.filter(BackendServer.PROPERTIES, Map.of("user_id", e.getAsJsonObject().get("user_id").getAsString())))
                        if (!java.time.LocalDate.parse(l.get("date").getAsString()).isBefore(since))
                            rows.add(new String[]{l.get("id").getAsString(), l.get("title").getAsString(), l.get("buyRent").getAsString(), l.get("user_id").getAsString(), l.get("date").getAsString()});
                return rows;
            }
            JsonArray series = statistic(uid, pid, r.p("buyRent").isEmpty() ? "BUY" : r.p("buyRent"), r.p("mode").isEmpty() ? "daily" : r.p("mode"))
                    .getAsJsonArray("Charts").get(0).getAsJsonObject().getAsJsonArray("Datas");
            JsonArray bars = series.get(0).getAsJsonObject().getAsJsonArray("Values"), line = series.get(1).getAsJsonObject().getAsJsonArray("Values");
            rows.add(new String[]{"Date", "New listings", "All listings"});
            for (int i = 0; i < bars.size(); i++)
                rows.add(new String[]{bars.get(i).getAsJsonObject().get("chart_x_axis_value").getAsString(), line.get(i).getAsJsonObject().get("value").getAsString(),
                        bars.get(i).getAsJsonObject().get("value").getAsString()});
            return rows;
        }
    }

    private static List<JsonObject> logEntries(JsonObject plan, String pid, String pick) {
        List<JsonObject> rows = new ArrayList<>();
        // Each row's balance after it: from the user's balance now, back through his newer entries.
        Map<String, Integer> balance = new LinkedHashMap<>();
        for (JsonElement e : plan.getAsJsonArray("users")) balance.put(e.getAsJsonObject().get("user_id").getAsString(), e.getAsJsonObject().get("garvinex").getAsInt());
        JsonArray all = plan.getAsJsonArray("log");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject l = all.get(i).getAsJsonObject();
            String uid = l.get("user_id").getAsString();
            int remain = balance.getOrDefault(uid, 0);
            balance.put(uid, remain - l.get("amount").getAsInt());
            if (!pick.isEmpty() && !pick.equals("0") && !pick.equals(uid)) continue;
            JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", uid);
            rows.add(put(new JsonObject(), "usage_id", String.valueOf(i + 1), "usage_time", l.get("date").getAsString(), "date", l.get("date").getAsString(),
                    "usage_userid", uid, "user_name", m.get("name").getAsString(), "action", l.get("action").getAsString(),
                    "usage_garvinex", l.get("amount").getAsString(), "usage_garvinex_plan", l.get("amount").getAsString(), "usage_remain_garvinex", String.valueOf(remain),
                    "usage_remain_garvinex_plan", String.valueOf(remain), "usage_remark", l.get("remark").getAsString(), "usage_planid", pid, "usage_source", "PLAN",
                    "usage_logMode", l.get("mode").getAsString(), "usage_reference_id", "0"));
        }
        return rows;
    }

    /**
     * The plan's users' listings of one kind by day, week or month: the running total (bars, the app's right axis, whole
     * numbers) and the new ones (line, the left axis).
     */
    static JsonObject statistic(String uid, String pid, String buyRent, String mode) {
        JsonObject plan = PLANS.getAsJsonObject(pid);
        TreeMap<String, Integer> counts = new TreeMap<>();
        for (JsonElement e : plan.getAsJsonArray("users"))
            for (JsonObject l : BackendServer.filter(BackendServer.PROPERTIES, Map.of("user_id", e.getAsJsonObject().get("user_id").getAsString()))) {
                if (!l.get("buyRent").getAsString().equalsIgnoreCase(buyRent)) continue;
                java.time.LocalDate d = java.time.LocalDate.parse(l.get("date").getAsString());
                String key = mode.equals("daily") ? d.toString() : mode.startsWith("weekly") ? d.with(java.time.DayOfWeek.MONDAY).toString() : d.toString().substring(0, 7);
                counts.merge(key, 1, Integer::sum);
            }
        JsonArray bars = new JsonArray(), line = new JsonArray();
        int sum = 0;
        for (Map.Entry<String, Integer> c : counts.entrySet()) {
            sum += c.getValue();
            bars.add(put(new JsonObject(), "chart_x_axis_value", c.getKey(), "value", String.valueOf(sum)));
            line.add(put(new JsonObject(), "chart_x_axis_value", c.getKey(), "value", c.getValue().toString()));
        }
        JsonArray series = new JsonArray(), axes = new JsonArray(), descs = new JsonArray(), charts = new JsonArray(), plans = new JsonArray();
        series.add(put(new JsonObject(), "series_type", "bars", "series_index", "0", "series_title", "All listings", "series_color", "#4976d2", "Values", bars));
        series.add(put(new JsonObject(), "series_type", "line", "series_index", "1", "series_title", "New listings", "series_color", "#e0a020", "Values", line));
        axes.add(put(new JsonObject(), "series", "0", "title", "All", "format", "#"));
        axes.add(put(new JsonObject(), "series", "1", "title", "New", "format", "#"));
        descs.add(put(new JsonObject(), "name", "chart_desc_bottom", "desc", sum + " " + buyRent.toLowerCase() + " listings by the plan's users"));
        charts.add(put(new JsonObject(), "chart_id", "performance", "chart_title", plan.get("plan_company_eng").getAsString() + ": " + (buyRent.equals("RENT") ? "rent" : "sale") + " listings",
                "chart_height", 300, "has_data", sum > 0, "chart_x_axis_title", "", "ChartDescs", descs, "Datas", series, "vAxes", axes));
        for (String other : PLANS.keySet())
            if (user(PLANS.getAsJsonObject(other), uid) != null) plans.add(put(new JsonObject(), "plan_id", other, "plan_company", PLANS.getAsJsonObject(other).get("plan_company_eng").getAsString()));
        return put(new JsonObject(), "planId", pid, "buyRent", buyRent, "mode", mode, "Charts", charts, "Plans", plans,
                "fromDate", counts.isEmpty() ? "" : counts.firstKey(), "endDate", counts.isEmpty() ? "" : counts.lastKey());
    }
}
