package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.*;

/**
 * The tenancy agreements and listing authorisations (enquiry sign) of property_agreement: the
 * member's lists, the signing links, the forms and their actions, computed from agreements.json
 * and enquiry_signs.json and what was posted (kept in memory).
 */
final class AgreementApi {
    static final JsonArray AGREEMENTS = load("agreements.json").getAsJsonArray();
    static final JsonArray ENQUIRY_SIGNS = load("enquiry_signs.json").getAsJsonArray();
    /** What each session's signing links opened: "id:ROLE". */
    static final Map<String, Set<String>> PASSES = new ConcurrentHashMap<>();

    private AgreementApi() {
    }

    static JsonObject route(Req r, String key) {
        switch (key) {
            case "mylisting_search": return agreement(r, key);
            case "enquiry_sign_mylisting_search": return enquirySigns(r);
            case "enquiry_sign_token_sign_view": return enquirySignByToken(r);
            case "form_action": return formAction(r);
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
        if (r.s.userId == null) {
            // A party who opened a signing link may read that one authorisation again.
            JsonObject a = find(ENQUIRY_SIGNS, "id", r.p("agreement_id"));
            for (String role : new String[]{"LANDLORD", "AGENT"})
                if (a != null && mayAct(r, a, role)) {
                    JsonArray rows = new JsonArray();
                    rows.add(enquirySignRow(a, role, false));
                    return listAnswer(rows, "", 1);
                }
            return needLogin(r);
        }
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
        PASSES.computeIfAbsent(r.s.id, k -> ConcurrentHashMap.newKeySet()).add(a.get("id").getAsString() + ":" + role);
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

    /** A party has signed when every one of its contacts has. */
    static boolean signed(JsonObject a, String role) {
        JsonArray contacts = a.getAsJsonObject("contacts").getAsJsonArray(role);
        for (JsonElement c : contacts)
            if (!a.getAsJsonObject("signed").has(c.getAsJsonObject().get("contact_id").getAsString())) return false;
        return contacts.size() > 0;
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

    // ---- signing (both kinds): the sign form's contacts, the signature, the link sent to a party ----

    static JsonObject formAction(Req r) {
        String action = r.p("action");
        boolean la = action.endsWith("_enquiry_sign");
        String base = la ? action.substring(0, action.length() - "_enquiry_sign".length()) : action;
        switch (base) {
            case "signFormView": return signView(r, la);
            case "landlordSign": return sign(r, la, "LANDLORD");
            case "tenantSign": return sign(r, la, "TENANT");
            case "agentSign": return sign(r, la, "AGENT");
            case "requestWhatsAppSend":
            case "requestEmailSend": return shareLink(r, la);
            default: return fail("404", "No such agreement action in this replacement: " + action);
        }
    }

    static JsonArray records(boolean la) {
        return la ? ENQUIRY_SIGNS : AGREEMENTS;
    }

    static String memberField(String role) {
        return role.equals("LANDLORD") ? "landlord" : role.equals("TENANT") ? "tenant" : "agent";
    }

    /** The logged-in member is the party, or this session opened the party's signing link. */
    static boolean mayAct(Req r, JsonObject a, String role) {
        if (a == null || !a.has(memberField(role))) return false;
        if (r.s.userId != null && a.get(memberField(role)).getAsString().equals(r.s.userId)) return true;
        Set<String> passes = PASSES.get(r.s.id);
        return passes != null && passes.contains(a.get("id").getAsString() + ":" + role);
    }

    /** The sign form of a party: its contacts, each with whether it still has to sign. */
    static JsonObject signView(Req r, boolean la) {
        String role = r.p("from");
        JsonObject a = find(records(la), "id", r.p("agreement_id"));
        if (!mayAct(r, a, role)) return r.s.userId == null ? needLogin(r) : fail("403", "You can't sign this agreement as this party.");
        JsonArray contacts = new JsonArray();
        for (JsonElement e : a.getAsJsonObject("contacts").getAsJsonArray(role)) {
            JsonObject c = e.getAsJsonObject().deepCopy(), signature = new JsonObject();
            String id = c.get("contact_id").getAsString();
            JsonArray pictures = new JsonArray();
            if (a.getAsJsonObject("signed").has(id)) pictures.add(put(new JsonObject(), "pic_file_name", a.getAsJsonObject("signed").get(id).getAsString()));
            signature.add("pictures", pictures);
            c.add("signature", signature);
            put(c, "needSign", pictures.size() == 0 ? "1" : "0", "idType", c.get("hkid").getAsString().isEmpty() ? "passportno" : "hkid");
            if (!c.has("companyName")) put(c, "companyName", "", "companyRole", "");
            contacts.add(c);
        }
        JsonObject v = new JsonObject();
        v.add("Contacts", contacts);
        put(v, "action", r.p("action"), "buyLease", a.has("sale_price") && a.get("sale_price").getAsLong() > 0 ? "sale" : "lease", "is_mobile", true,
                "isSignView", true, "isTermSignView", false, "isWithAgency", la || a.has("agent"), "sign_term_id", 0,
                "signViewFrom", role, "type", la ? "agreement_la" : "agreement");
        return ok(v);
    }

    /** A contact of the party signs: the uploaded signature picture is kept, and the party's status follows. */
    static JsonObject sign(Req r, boolean la, String role) {
        JsonObject a = find(records(la), "id", r.p("agreement_id"));
        if (!role.equals(r.p("signViewFrom"))) return refuse("sign_party", "This signature is for another party.");
        if (!mayAct(r, a, role)) return r.s.userId == null ? needLogin(r) : fail("403", "You can't sign this agreement as this party.");
        JsonArray pics = com.google.gson.JsonParser.parseString(r.p("signedPic").isEmpty() ? "[]" : r.p("signedPic")).getAsJsonArray();
        JsonArray contacts = a.getAsJsonObject("contacts").getAsJsonArray(role);
        JsonObject signer = null;
        String file = "";
        for (int i = 0; i < pics.size() && i < contacts.size(); i++) {
            String name = pics.get(i).getAsJsonObject().get("pic_file_name").getAsString();
            if (!name.isEmpty()) {
                signer = contacts.get(i).getAsJsonObject();
                file = name;
            }
        }
        if (signer == null || !PictureApi.STORED.containsKey(file)) return refuse("sign_picture", "Please draw or upload your signature.");
        String id = signer.get("contact_id").getAsString();
        if (a.getAsJsonObject("signed").has(id)) return refuse("sign_done", signer.get("name").getAsString() + " has signed already.");
        if (!r.p("id_value").isEmpty() && r.p("contact_id").equals(id) && signer.has(r.p("id_type"))) signer.addProperty(r.p("id_type"), r.p("id_value"));
        a.getAsJsonObject("signed").addProperty(id, LocalDate.now().toString());
        if (!a.has("signatures")) a.add("signatures", new JsonObject());
        a.getAsJsonObject("signatures").addProperty(id, file);
        return okMsg("Signed by " + signer.get("name").getAsString() + ".", null);
    }

    /** The signing link of a party, as a WhatsApp message and an email. */
    static JsonObject shareLink(Req r, boolean la) {
        String role = r.p("from");
        JsonObject a = find(records(la), "id", r.p("agreement_id"));
        if (a == null || r.s.userId == null || !(a.get(memberField("LANDLORD")).getAsString().equals(r.s.userId)
                || a.has("tenant") && a.get("tenant").getAsString().equals(r.s.userId) || a.has("agent") && a.get("agent").getAsString().equals(r.s.userId)))
            return r.s.userId == null ? needLogin(r) : fail("403", "This agreement is not yours.");
        if (!a.getAsJsonObject("tokens").has(role)) return refuse("share_party", "No such party: " + role);
        String link = r.base + "property_agreement/" + (la ? "enquiry_sign_token_sign_view" : "property_agreement_token_sign_view")
                + "?agreement_id=" + a.get("id").getAsString() + "&token=" + a.getAsJsonObject("tokens").get(role).getAsString();
        String text = "Please sign " + (la ? "listing authorisation " : "tenancy agreement ") + a.get("id").getAsString() + ": " + link;
        String enc = URLEncoder.encode(text, StandardCharsets.UTF_8);
        JsonObject o = new JsonObject();
        put(o, "whatsAppMsg", "https://wa.me/?text=" + enc, "emailMsg", "mailto:?subject=" + URLEncoder.encode("Agreement " + a.get("id").getAsString() + " to sign", StandardCharsets.UTF_8)
                + "&amp;body=" + enc, "rawMsg", enc, "from", role);
        return ok(o);
    }
}
