// Part of the backend replacement (stand-in for the product's backend).
// The advertiser's contact and company profiles (property/agent_contact_list): the member's list with its
// limit, one profile to add or edit, and a profile saved after the form's rules; from listing_forms.json's
// contacts and each account's companies.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import static backend.BackendServer.IDS;
import static backend.BackendServer.Req;
import static backend.BackendServer.find;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;
import static backend.BackendServer.tr;

final class ContactProfiles {
    /** phone_id, code, country: the phone codes a profile's numbers may have. */
    private static final String[][] CODES = {{"1", "852", "Hong Kong"}, {"2", "853", "Macau"}, {"3", "86", "China"}};

    private ContactProfiles() {
    }

    /** loadContactList, loadContact (contact_id, mode new_ / edit) and submitContact (form_data) of one list type. */
    static JsonObject handle(Req r, JsonObject u) {
        boolean company = r.p("editListType").equals("companys_list");
        switch (r.p("action")) {
            case "loadContactList":
                return ok(info(r, u, company));
            case "loadContact": {
                JsonObject res = new JsonObject();
                if (r.p("mode").equals("new_")) {
                    if (mine(u, company).size() >= limit(u, company)) return refuse("contact_limit", tr(r, "No more profiles can be added."));
                    res.add("item", item(r, u, company, null));
                } else {
                    JsonObject c = find(mine(u, company), company ? "company_id" : "contact_id", r.p("contact_id"));
                    if (c == null) return refuse("no_contact", tr(r, "There is no such profile."));
                    res.add("item", item(r, u, company, c));
                }
                return ok(res);
            }
            case "submitContact":
                return submit(r, u, company);
            default:
                return refuse("unknown_action", "Unknown contact action: " + r.p("action"));
        }
    }

    /** The member's own profiles of one type (stored objects, not copies). */
    static JsonArray mine(JsonObject u, boolean company) {
        JsonArray out = new JsonArray();
        if (company) {
            JsonObject a = PropertyFormApi.account(u);
            return a.has("companies") ? a.getAsJsonArray("companies") : out;
        }
        synchronized (PropertyFormApi.DATA) {
            for (JsonElement e : PropertyFormApi.DATA.getAsJsonArray("contacts"))
                if (e.getAsJsonObject().get("user_id").getAsString().equals(PropertyFormApi.userId(u))) out.add(e);
        }
        return out;
    }

    /** Three contact profiles a member; company profiles only for an agent's account, two of them. */
    static int limit(JsonObject u, boolean company) {
        return company ? (PropertyFormApi.isAgent(u) ? 2 : 0) : 3;
    }

    static JsonObject info(Req r, JsonObject u, boolean company) {
        JsonObject o = new JsonObject(), notes = new JsonObject();
        JsonArray items = new JsonArray();
        for (JsonElement e : mine(u, company)) items.add(item(r, u, company, e.getAsJsonObject()));
        o.add("items", items);
        o.add("countryCodes", codes());
        int limit = limit(u, company);
        put(o, "isAllowAddNew", items.size() < limit, "is_wechat", !company, "max_pic", 2, "user_max_companycontact_limit", limit,
                "wechat_image_desc_url", "");
        put(notes, "approval_required_notes", tr(r, company ? "A company profile is checked by our staff before it shows on listings."
                        : "A contact profile shows on your listings with its phone numbers."),
                "centaline_reject_msg", "",
                "no_company_exist_notes", tr(r, company ? (limit == 0 ? "Only an agent's account keeps company profiles." : "You have no company profile yet.")
                        : "You have no contact profile yet."));
        o.add("notes", notes);
        return o;
    }

    static JsonArray codes() {
        JsonArray a = new JsonArray();
        for (int i = 0; i < CODES.length; i++) {
            JsonObject c = new JsonObject();
            put(c, "phone_id", CODES[i][0], "phone_code", CODES[i][1], "phone_country", CODES[i][2], "phone_order", String.valueOf(i + 1));
            a.add(c);
        }
        return a;
    }

    static String codeId(String code) {
        for (String[] c : CODES) if (c[1].equals(code)) return c[0];
        return "1";
    }

    static String codeOf(String id) {
        for (String[] c : CODES) if (c[0].equals(id)) return c[1];
        return "";
    }

    static String s(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }

    /** A stored profile (or a blank one) in the form's shape. */
    static JsonObject item(Req r, JsonObject u, boolean company, JsonObject c) {
        JsonObject o = new JsonObject();
        // only an agent's contact needs a licence; a company's is entered while it is new (the form's licence field is editable
        // when the member can select "not an estate agent"), and a company saved as not an agency keeps none
        boolean blank = c == null, noLicence = company ? blank || s(c, "not_hk_agency").equals("1") : !PropertyFormApi.isAgent(u);
        put(o, "contact_id", blank ? "0" : s(c, company ? "company_id" : "contact_id"), "contact_userid", PropertyFormApi.userId(u),
                "contact_name", s(c, company ? "company_name" : "name"), "contact_name_eng", s(c, company ? "company_name_eng" : "name_eng"),
                "contact_sign_chi", s(c, "sign"), "contact_sign_eng", s(c, "sign_eng"),
                "contact_phone_1", s(c, "phone_1"), "contact_phone_1_codeid", codeId(blank ? "852" : s(c, "phone_1_code")),
                "contact_phone_1_whatsapp", blank ? "0" : s(c, "phone_1_whatsapp").isEmpty() ? "0" : s(c, "phone_1_whatsapp"),
                "contact_phone_2", s(c, "phone_2"), "contact_phone_2_codeid", codeId(blank ? "852" : s(c, "phone_2_code")),
                "contact_phone_2_whatsapp", s(c, "phone_2_whatsapp").isEmpty() ? "0" : s(c, "phone_2_whatsapp"),
                "contact_wechatid", s(c, "wechat"), "contact_hide_phone", s(c, "hide_phone").isEmpty() ? "0" : s(c, "hide_phone"),
                "contact_agency_personal_number", s(c, company ? "company_agency_license" : "agency_number"),
                "contact_avatar", "DEFAULT", "contact_avatar_filename", "", "contact_eaa_filename", "", "contact_namecard_filename", "",
                "contact_approvalid", "", "contact_init_approval_status", "", "contact_manid", "", "contact_mode", company ? "company" : "contact",
                "contact_status", "1", "mode", blank ? "new_" : "edit", "is_need_approval", false, "isNeedApprovalLetter", false, "is_wechat", !company,
                "can_skip_eaa_namecard_pic", true, "must_upload_avatar_pic", false, "can_select_not_hk_agency", noLicence,
                "select_not_hk_agency_desc", noLicence ? tr(r, "Not an estate agent (no licence number needed)") : "", "contact_not_hk_agency", noLicence ? "1" : "0", "contact_show_lang_field", "0", "contact_lang_trad_chi", "0", "contact_lang_eng", "0",
                "contact_lang_simp_chi", "0", "big4Agency", "", "big4AgencyRemark", "", "big4ApprovalLetterSamplePath", "", "AvatarRequirement", "",
                "approval_word", blank ? "" : tr(r, "Approved"), "statusDesc", blank ? tr(r, "New profile") : tr(r, "Approved, shown on your listings"),
                "landlord_whatsapp_fraud_reminder", "");
        o.add("countryCodes", codes());
        o.add("avatarPics", new JsonArray());
        o.add("namecardPics", new JsonArray());
        o.add("eaaPics", new JsonArray());
        o.add("avatarPicForm", picForm("contact_avatar", 1));
        o.add("namecardPicForm", picForm("contact_namecard", 2));
        o.add("eaaPicForm", picForm("contact_eaa", 2));
        JsonObject v = new JsonObject();
        v.add("contact_name", rules("minLength", "2", "maxLength", "50"));
        v.add("contact_name_eng", rules("minLength", "2", "maxLength", "50"));
        v.add("contact_agency_personal_number", rules("minLength", "8", "maxLength", "8"));
        v.add("contact_phone_1", rules());
        v.add("contact_phone_2", rules());
        v.add("contact_avatar", rules());
        o.add("validateItems", v);
        return o;
    }

    static JsonObject picForm(String application, int max) {
        JsonObject f = new JsonObject();
        put(f, "btnString", "", "btnStyle", "", "from_mobile_side", "1", "isAcceptPdf", false, "isCoverPicNaming", false, "isEditEnable", true,
                "isQRcode", false, "isShowDesc", false, "jsPostDelFunctionName", "", "jsPostUploadFunctionName", "", "maxPic", max, "minPic", 0,
                "picApplication", application, "picSubApplication", "", "picOutputName", application, "showHtml", "");
        f.add("picCats", new JsonArray());
        f.add("PicFormDeleteItems", new JsonArray());
        f.add("PicFormItems", new JsonArray());
        return f;
    }

    static JsonObject rules(String... kv) {
        JsonObject o = new JsonObject();
        JsonArray a = new JsonArray();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonObject rule = new JsonObject();
            put(rule, "type", kv[i], "value", kv[i + 1], "prompt", "");
            a.add(rule);
        }
        o.addProperty("identifier", "");
        o.add("rules", a);
        return o;
    }

    /** A phone number as its code requires: eight digits in Hong Kong, six to fifteen elsewhere; "" when it is right. */
    static boolean phoneOk(String code, String phone) {
        return code.equals("852") ? phone.matches("\\d{8}") : phone.matches("\\d{6,15}");
    }

    /** submitContact: checks the profile, adds it (mode new_) or changes the member's own, and answers with the list. */
    static JsonObject submit(Req r, JsonObject u, boolean company) {
        String name = r.p("contact_name").trim(), nameEng = r.p("contact_name_eng").trim();
        if (name.isEmpty() && nameEng.isEmpty()) return refuse("contact_name", tr(r, "Please enter the name."));
        String phone = r.p("contact_phone_1").replace(" ", ""), code = codeOf(r.p("contact_phone_1_codeid"));
        if (!company && phone.isEmpty()) return refuse("contact_phone_1", tr(r, "Please enter a phone number."));
        if (!phone.isEmpty() && !phoneOk(code.isEmpty() ? "852" : code, phone)) return refuse("contact_phone_1", tr(r, "The phone number is not valid."));
        String phone2 = r.p("contact_phone_2").replace(" ", ""), code2 = codeOf(r.p("contact_phone_2_codeid"));
        if (!phone2.isEmpty() && !phoneOk(code2.isEmpty() ? "852" : code2, phone2)) return refuse("contact_phone_2", tr(r, "The second phone number is not valid."));
        String licence = r.p("contact_agency_personal_number").trim().toUpperCase(java.util.Locale.ROOT);
        if (company && !r.p("contact_not_hk_agency").equals("1") && !licence.matches("C-\\d{6}")) return refuse("contact_agency_personal_number", tr(r, "A company's licence number is like C-012345."));
        if (!company && PropertyFormApi.isAgent(u) && !licence.matches("[SE]-\\d{6}")) return refuse("contact_agency_personal_number", tr(r, "An agent's licence number is like S-123456."));
        JsonArray list = mine(u, company);
        JsonObject c;
        synchronized (PropertyFormApi.DATA) {
            if (r.p("mode").equals("new_") || r.p("contact_id").equals("0")) {
                if (list.size() >= limit(u, company)) return refuse("contact_limit", tr(r, "No more profiles can be added."));
                c = new JsonObject();
                String id = String.valueOf(IDS.incrementAndGet());
                if (company) {
                    c.addProperty("company_id", id);
                    JsonObject a = PropertyFormApi.account(u);
                    if (!a.has("companies")) a.add("companies", new JsonArray());
                    a.getAsJsonArray("companies").add(c);
                } else {
                    put(c, "contact_id", id, "user_id", PropertyFormApi.userId(u));
                    PropertyFormApi.DATA.getAsJsonArray("contacts").add(c);
                }
            } else {
                c = find(list, company ? "company_id" : "contact_id", r.p("contact_id"));
                if (c == null) return refuse("no_contact", tr(r, "There is no such profile."));
            }
            if (company) put(c, "company_name", name, "company_name_eng", nameEng, "company_agency_license", licence,
                    "not_hk_agency", r.p("contact_not_hk_agency").equals("1") ? "1" : "0");
            else put(c, "name", name, "name_eng", nameEng, "agency_number", licence);
            put(c, "phone_1", phone, "phone_1_code", code.isEmpty() ? "852" : code, "phone_1_whatsapp", r.p("contact_phone_1_whatsapp").equals("1") ? "1" : "0",
                    "phone_2", phone2, "phone_2_code", code2.isEmpty() ? "852" : code2, "phone_2_whatsapp", r.p("contact_phone_2_whatsapp").equals("1") ? "1" : "0",
                    "wechat", r.p("contact_wechatid").trim(), "hide_phone", r.p("contact_hide_phone").equals("1") ? "1" : "0",
                    "sign", r.p("contact_sign_chi").trim(), "sign_eng", r.p("contact_sign_eng").trim());
        }
        String who = name.isEmpty() ? nameEng : name;
        return okMsg(tr(r, company ? "Company profile saved: " : "Contact profile saved: ") + who, info(r, u, company));
    }
}
