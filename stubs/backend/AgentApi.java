// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.MEMBERS;
import static backend.BackendServer.find;
import static backend.BackendServer.ok;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;
import static backend.BackendServer.tr;

/**
 * An agency company's page (agent/<id>; the id an agency search row carries: a plan of plans.json, or the member who
 * owns one): the plan's company, its owner's phone, the contacts the plan shows on its page, and the crumbs back to the
 * agency search. Its listings are the plan users' ones (the listing search's planId, see {@link #users}).
 */
final class AgentApi {
    private AgentApi() {}

    /** The plan of id (the plan itself, or the one its member owns), or null. */
    static JsonObject plan(String id) {
        for (String pid : PlanApi.PLANS.keySet()) {
            JsonObject p = PlanApi.PLANS.getAsJsonObject(pid);
            if (pid.equals(id) || p.get("owner").getAsString().equals(id)) return p;
        }
        return null;
    }

    /** The plan's users, comma separated (a listing search's user_id), or id itself when it names no plan. */
    static String users(String id) {
        JsonObject plan = plan(id);
        if (plan == null) return id;
        List<String> ids = new ArrayList<>();
        for (JsonElement u : plan.getAsJsonArray("users")) ids.add(u.getAsJsonObject().get("user_id").getAsString());
        return String.join(",", ids);
    }

    static JsonObject company(Req r, String id) {
        JsonObject plan = plan(id);
        if (plan == null) return refuse("no_company", tr(r, "No such agency company") + ": " + id);
        String root = r.base.substring(0, r.base.length() - r.lang.length() - 1), url = r.base + "agent/" + id;
        String name = plan.get(r.lang.equals("en") ? "plan_company_eng" : "plan_company").getAsString();
        JsonObject owner = find(MEMBERS, "user_id", plan.get("owner").getAsString());
        JsonObject c = put(new JsonObject(), "displayName", name, "displayName_eng", plan.get("plan_company_eng").getAsString(),
                "displayTitle", name, "displayAddress", "", "displayCompanyLicense", plan.get("license").getAsString(),
                "displayCompanyLogoUrl", "", "QrCode", root + "img/qr_agent" + id + ".png");
        c.add("displayPhones", phones(owner.get("phone").getAsString()));
        c.add("shareMsgs", put(new JsonObject(), "qrcode_url", root + "img/qr_agent" + id + ".png", "facebook", url,
                "whatsapp", name + " " + url, "share_msg_title_raw", name, "share_msg_desc_raw", name + " " + url));
        JsonArray agents = new JsonArray();
        for (JsonElement e : plan.getAsJsonArray("contacts")) {
            JsonObject k = e.getAsJsonObject();
            if (k.get("contact_planpage_hidden").getAsString().equals("1")) continue;
            String avatar = root + "img/avatar_" + k.get("contact_avatar").getAsString().toLowerCase() + ".jpg";
            JsonObject a = put(new JsonObject(), "displayName", k.get(r.lang.equals("en") ? "contact_name_eng" : "contact_name").getAsString(),
                    "displayAvatarUrl", avatar, "displayLargeAvatarUrl", avatar, "showLargeAvatarPopUp", false,
                    "displayEAAPersonalLicence", k.get("contact_agency_personal_number").getAsString(), "displayIsAgency", true,
                    "displayIsPhoneHidden", false, "displayPhoneHiddenMessage", "", "displayDefaultMessage", "",
                    "displayNameCardUrl", "", "displayPersonalProfileDesc", "", "displayWeChatId", "");
            a.add("displayPhones", phones(k.get("contact_phone_1").getAsString()));
            agents.add(a);
        }
        JsonArray crumbs = new JsonArray();
        crumbs.add(put(new JsonObject(), "name", tr(r, "Agency companies"), "active", false, "key", "agentcompany_search",
                "link", r.base + "agentcompany_search"));
        crumbs.add(put(new JsonObject(), "name", name, "active", true, "key", "agent", "link", url));
        for (JsonElement e : crumbs) e.getAsJsonObject().add("AppPoiner", BackendServer.nav(r, e.getAsJsonObject().get("link").getAsString()));
        JsonObject res = put(new JsonObject(), "companyDetailCount", 0, "CompanyDetailSubsHtml", "", "isBigLandLord", false, "hide_all_property", false);
        res.add("PropertyCompanyDetail", c);
        res.add("AgentDetailPageAgentList", put(new JsonObject(), "totalCount", agents.size()));
        res.getAsJsonObject("AgentDetailPageAgentList").add("Items", agents);
        res.add("header_navigations", crumbs);
        return ok(res);
    }

    static JsonArray phones(String phone) {
        JsonArray arr = new JsonArray();
        arr.add(put(new JsonObject(), "call", phone, "show", phone.substring(0, 4) + " " + phone.substring(4), "showShort", phone,
                "hasSMS", true, "haswhatsapp", true, "callWhatsapp", "https://wa.me/852" + phone,
                "default_message_web_sms", "", "default_message_web_whatsapp", "https://wa.me/852" + phone));
        return arr;
    }
}
