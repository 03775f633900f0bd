package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static backend.BackendServer.*;

/**
 * The tenancy agreements and listing authorisations (enquiry sign) of property_agreement: the
 * member's lists, the signing links, the forms and their actions, computed from agreements.json
 * and enquiry_signs.json and what was posted (kept in memory).
 */
final class AgreementApi {
    static final JsonArray AGREEMENTS = load("agreements.json").getAsJsonArray();
    static final JsonArray ENQUIRY_SIGNS = load("enquiry_signs.json").getAsJsonArray();

    private AgreementApi() {
    }

    static JsonObject route(Req r, String key) {
        switch (key) {
            case "mylisting_search": return agreement(r, key);
            case "enquiry_sign_mylisting_search": return enquirySigns(r);
            case "enquiry_sign_token_sign_view": return enquirySignByToken(r);
            default: return fail("404", "No such service in this replacement: " + r.path);
        }
    }

    /** Tenancy agreements: mylisting_search lists the member's own (as landlord or tenant), newest first, or one by agreement_id. */
    static JsonObject agreement(Req r, String key) {
        if (r.s.userId == null) return needLogin(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : AGREEMENTS) {
            JsonObject a = e.getAsJsonObject();
            boolean party = a.get("landlord").getAsString().equals(r.s.userId) || a.get("tenant").getAsString().equals(r.s.userId);
            if (party && (r.p("agreement_id").isEmpty() || a.get("id").getAsString().equals(r.p("agreement_id")))) mine.add(a);
        }
        mine.sort((a, b) -> b.get("start").getAsString().compareTo(a.get("start").getAsString()));
        JsonObject p = page(r, mine, a -> agreementRow(r, a));
        return listAnswer(p.getAsJsonArray("Items"), p.getAsJsonObject("ListingPaginator").get("next").getAsString(), mine.size());
    }

    /** One agreement as the list row's search_render: address from its listing, status and buttons from who signed and the member's role. */
    static JsonObject agreementRow(Req r, JsonObject a) {
        JsonObject prop = find(PROPERTIES, "id", a.get("property_id").getAsString());
        boolean landlord = a.get("landlord").getAsString().equals(r.s.userId);
        boolean ls = a.get("landlord_signed").getAsBoolean(), ts = a.get("tenant_signed").getAsBoolean();
        String status = ls && ts ? "Signed by both parties" : ls ? "Waiting for the tenant's signature" : ts ? "Waiting for the landlord's signature" : "Draft";
        JsonArray terms = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("terms")) {
            JsonObject t = e.getAsJsonObject(), term = new JsonObject();
            term.add("attachmentForm", new JsonObject());
            JsonArray specific = new JsonArray();
            specific.add(t.get("text").getAsString());
            put(term, "edit_status", !t.get("signedB").getAsString().isEmpty() ? false : landlord, "showHtml", "<p>" + t.get("text").getAsString() + "</p>",
                    "SignFormAs", new JsonArray(), "SignFormBs", new JsonArray(), "specificTerms", specific,
                    "statusDesc", t.get("signedB").getAsString().isEmpty() ? "Waiting for the tenant's signature" : "Signed by both parties",
                    "term_agreement_id", a.get("id").getAsString(), "term_date", t.get("date").getAsString(), "term_desc_arr", t.get("text").getAsString(),
                    "term_id", t.get("id").getAsString(), "term_signedA", t.get("signedA").getAsString(), "term_signedB", t.get("signedB").getAsString());
            terms.add(term);
        }
        JsonObject sr = new JsonObject();
        put(sr, "contract_id", a.get("id").getAsString(), "contract_type", a.get("type").getAsString(),
                "contract_address", prop == null ? "" : prop.get("estate").getAsString() + ", " + prop.get("district").getAsString(),
                "contract_price", money(a.get("rent").getAsLong()) + " (deposit " + money(a.get("deposit").getAsLong()) + ")",
                "contract_start", a.get("start").getAsString(), "contract_end", a.get("end").getAsString(), "contract_status", status,
                "contract_SubTerms", terms, "contract_SubTerms_attach_maxPics", 5, "copy_status", landlord, "edit_status", landlord && !ls && !ts,
                "landlordSign_status", landlord && !ls, "tenantSign_status", !landlord && !ts, "newSubTerm_status", ls && ts,
                "delete_status", landlord && !(ls && ts), "show_ar2_download_form_btn", false, "show_next_tenant_rent_form_btn", false,
                "download_ar2_form_url", "", "next_tenant_rent_form_url", "", "isFirstTermTenancyAgreement", true, "isSecondTermTenancyAgreement", false);
        JsonObject row = new JsonObject();
        row.add("search_render", sr);
        return row;
    }


    // ---- listing authorisations (enquiry sign) ----

    /** The member's own listing authorisations (as landlord or agent), newest first, paged, or one by agreement_id. */
    static JsonObject enquirySigns(Req r) {
        if (r.s.userId == null) return needLogin(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : ENQUIRY_SIGNS) {
            JsonObject a = e.getAsJsonObject();
            boolean party = a.get("landlord").getAsString().equals(r.s.userId) || a.get("agent").getAsString().equals(r.s.userId);
            if (party && (r.p("agreement_id").isEmpty() || a.get("id").getAsString().equals(r.p("agreement_id")))) mine.add(a);
        }
        mine.sort((a, b) -> b.get("start").getAsString().compareTo(a.get("start").getAsString()));
        JsonObject p = page(r, mine, a -> enquirySignRow(a, a.get("landlord").getAsString().equals(r.s.userId) ? "LANDLORD" : "AGENT",
                a.get("owner").getAsString().equals(r.s.userId)));
        return listAnswer(p.getAsJsonArray("Items"), p.getAsJsonObject("ListingPaginator").get("next").getAsString(), mine.size());
    }

    /** A signing link: the one listing authorisation its token opens, with the signing party (SignPass); no login needed. */
    static JsonObject enquirySignByToken(Req r) {
        JsonObject a = find(ENQUIRY_SIGNS, "id", r.p("agreement_id"));
        String role = a == null ? null : roleOfToken(a, r.p("token"));
        if (role == null) return fail("403", "This signing link is not valid.");
        JsonArray rows = new JsonArray();
        rows.add(enquirySignRow(a, role, false));
        JsonObject o = listAnswer(rows, "", 1);
        JsonObject pass = new JsonObject();
        put(pass, "pass_id", r.p("token"), "pass_date", a.get("start").getAsString(), "pass_status", signed(a, role) ? "SIGNED" : "PENDING",
                "pass_code", r.p("token"), "pass_role", role, "pass_agreement_id", a.get("id").getAsString());
        o.getAsJsonObject("data").add("SignPass", pass);
        return o;
    }

    static String roleOfToken(JsonObject a, String token) {
        for (String role : a.getAsJsonObject("tokens").keySet())
            if (!token.isEmpty() && a.getAsJsonObject("tokens").get(role).getAsString().equals(token)) return role;
        return null;
    }

    static boolean signed(JsonObject a, String role) {
        return !a.get(role.equals("LANDLORD") ? "landlord_signed" : "agent_signed").getAsString().isEmpty();
    }

    /** One listing authorisation as its list row: address from its listing, status and buttons from who signed and the viewer's role. */
    static JsonObject enquirySignRow(JsonObject a, String role, boolean owner) {
        JsonObject prop = find(PROPERTIES, "id", a.get("property_id").getAsString());
        boolean ls = signed(a, "LANDLORD"), as = signed(a, "AGENT");
        String status = ls && as ? "Signed by both parties" : ls ? "Waiting for the agent's signature"
                : as ? "Waiting for the landlord's signature" : "Waiting for both signatures";
        long sale = a.get("sale_price").getAsLong(), rent = a.get("rent").getAsLong();
        JsonObject sr = new JsonObject();
        put(sr, "contract_id", a.get("id").getAsString(), "contract_type", a.get("type").getAsString(),
                "contract_address", prop == null ? "" : prop.get("estate").getAsString() + ", " + prop.get("district").getAsString(),
                "contract_price", sale > 0 ? money(sale) : null, "contract_rent", rent > 0 ? money(rent) : null,
                "contract_start", a.get("start").getAsString(), "contract_end", a.get("end").getAsString(), "contract_status", status,
                "copy_status", owner, "edit_status", owner && !ls && !as, "delete_status", owner && !(ls && as),
                "landlordSign_status", role.equals("LANDLORD") && !ls, "agentSign_status", role.equals("AGENT") && !as,
                "isFirstTermTenancyAgreement", false, "isSecondTermTenancyAgreement", false);
        JsonObject row = new JsonObject();
        row.add("search_render", sr);
        return row;
    }

    /** The lists' answer: the rows as results, the paging in data.infos.pagination. */
    static JsonObject listAnswer(JsonArray rows, String next, int count) {
        JsonObject pag = new JsonObject();
        put(pag, "next", next, "count", count, "vip_count", 0);
        JsonObject infos = new JsonObject();
        infos.add("pagination", pag);
        JsonObject o = ok(rows);
        o.getAsJsonObject("data").add("infos", infos);
        return o;
    }
}
