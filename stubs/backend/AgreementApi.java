// Part of the backend replacement (stand-in for the product's backend).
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
 * and enquiry_signs.json (the estates the forms look up from estates.json) and what was posted (kept in memory).
 */
final class AgreementApi {
    static final JsonArray AGREEMENTS = load("agreements.json").getAsJsonArray();
    static final JsonArray ENQUIRY_SIGNS = load("enquiry_signs.json").getAsJsonArray();
    /** The listing authorisation form: its fields and choices, and the agencies it may name. */
    static final JsonObject LA_FORM = load("enquiry_sign_form.json").getAsJsonObject();
    /** What each session's signing links opened: "id:ROLE". */
    static final Map<String, Set<String>> PASSES = new ConcurrentHashMap<>();

    private AgreementApi() {
    }

    static JsonObject route(Req r, String key) {
        switch (key) {
            case "mylisting_search": return agreement(r, key);
            case "mylisting_sign_view": return agreementByToken(r);
            case "form_format": return formFormat(r);
            case "enquiry_sign_mylisting_search": return enquirySigns(r);
            case "enquiry_sign_form_format": return enquirySignForm(r, null);
            case "enquiry_sign_token_sign_view": return enquirySignByToken(r);
            case "form_action": return formAction(r);
            case "ocr": return scanCard(r);
            default: return fail("404", "No such service in this replacement: " + r.path);
        }
    }

    /**
     * ocr (action=scan_icard): the ID card's picture posted as Base64 (string_encode), read by Debian's tesseract OCR
     * (English and traditional Chinese). card_result holds the text read and, from its lines, the card's number, English
     * name and Chinese name (of at most six characters), as the agreement form takes them; a picture on which no card
     * number is read is refused, as one tesseract cannot read.
     */
    static JsonObject scanCard(Req r) {
        if (!r.p("action").equals("scan_icard")) return fail("404", "No such OCR action in this replacement: " + r.p("action"));
        String text;
        try {
            java.nio.file.Path picture = java.nio.file.Files.createTempFile("card", ".img");
            try {
                java.nio.file.Files.write(picture, java.util.Base64.getMimeDecoder().decode(r.p("string_encode")));
                Process ocr = new ProcessBuilder("tesseract", picture.toString(), "stdout", "-l", "eng+chi_tra")
                        .redirectError(ProcessBuilder.Redirect.DISCARD).start();
                text = new String(ocr.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
                if (ocr.waitFor() != 0) return fail("500", "The card's picture could not be read.");
            } finally {
                java.nio.file.Files.deleteIfExists(picture);
            }
        } catch (Exception e) {
            return fail("500", "The card's picture could not be read: " + e.getMessage());
        }
        // tesseract sets Chinese characters apart with spaces; a name reads them joined.
        text = text.replaceAll("(?<=\\p{IsHan}) +(?=\\p{IsHan})", "").trim();
        String number = null, english = null, chinese = null;
        for (String line : text.replace(",", "").split("\n")) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[A-Z]{1,2}[0-9]{6}\\([0-9A]\\)").matcher(line.replace(" ", ""));
            if (number == null && m.find()) number = m.group();
            m = java.util.regex.Pattern.compile("[A-Z ]+( [A-Z][a-z.]+)+").matcher(line);
            if (english == null && m.find()) english = m.group().trim();
            m = java.util.regex.Pattern.compile("\\p{IsHan}+").matcher(line);
            if (chinese == null && m.find() && m.group().length() <= 6) chinese = m.group();
        }
        if (number == null) return fail("500", "No ID card number could be read on the picture.");
        return ok(put(new JsonObject(), "card_result", put(new JsonObject(), "text", text, "idcard_number", number, "name_eng", english, "name", chinese)));
    }

    /** Tenancy agreements: mylisting_search lists the member's own (as landlord, tenant or who made it), newest first, or one by agreement_id. */
    static JsonObject agreement(Req r, String key) {
        if (r.s.userId == null) return needLogin(r);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : AGREEMENTS) {
            JsonObject a = e.getAsJsonObject();
            if (viewerRole(r, a) != null && (r.p("agreement_id").isEmpty() || a.get("id").getAsString().equals(r.p("agreement_id")))) mine.add(a);
        }
        mine.sort((a, b) -> b.get("start").getAsString().compareTo(a.get("start").getAsString()));
        JsonObject p = page(r, mine, a -> agreementRow(a, viewerRole(r, a), owner(r, a)));
        return listAnswer(p.getAsJsonArray("Items"), p.getAsJsonObject("ListingPaginator").get("next").getAsString(), mine.size());
    }

    /** The logged-in member's part in an agreement: its party, or OWNER when the member only made it; null when none. */
    static String viewerRole(Req r, JsonObject a) {
        if (r.s.userId == null) return null;
        if (a.get("landlord").getAsString().equals(r.s.userId)) return "LANDLORD";
        if (a.get("tenant").getAsString().equals(r.s.userId)) return "TENANT";
        return owner(r, a) ? "OWNER" : null;
    }

    static boolean owner(Req r, JsonObject a) {
        String by = a.has("owner") ? a.get("owner").getAsString() : a.get("landlord").getAsString();
        return r.s.userId != null && by.equals(r.s.userId);
    }

    /** A signing link of a tenancy agreement: the agreement its token opens, with the signing party (SignPass); no login needed. */
    static JsonObject agreementByToken(Req r) {
        JsonObject a = find(AGREEMENTS, "id", r.p("agreement_id"));
        String role = a == null ? null : roleOfToken(a, r.p("token"));
        if (role == null) return fail("403", "This signing link is not valid.");
        PASSES.computeIfAbsent(r.s.id, k -> ConcurrentHashMap.newKeySet()).add(a.get("id").getAsString() + ":" + role);
        JsonArray rows = new JsonArray();
        rows.add(agreementRow(a, role, false));
        JsonObject o = listAnswer(rows, "", 1);
        JsonObject pass = new JsonObject();
        put(pass, "pass_id", r.p("token"), "pass_date", a.get("start").getAsString(), "pass_status", signed(a, role) ? "SIGNED" : "PENDING",
                "pass_code", r.p("token"), "pass_role", role, "pass_agreement_id", a.get("id").getAsString());
        o.getAsJsonObject("data").add("SignPass", pass);
        return o;
    }

    /** One agreement as the list row's search_render: the address it holds, status and buttons from who signed and the viewer's role. */
    static JsonObject agreementRow(JsonObject a, String role, boolean owner) {
        boolean ls = signed(a, "LANDLORD"), ts = signed(a, "TENANT");
        // The parties by name, and who of them has signed.
        List<String> parts = new ArrayList<>();
        for (String party : new String[]{"LANDLORD", "TENANT"}) {
            List<String> names = new ArrayList<>();
            for (JsonElement c : a.getAsJsonObject("contacts").getAsJsonArray(party)) names.add(c.getAsJsonObject().get("name").getAsString());
            String who = party.toLowerCase() + " " + String.join(", ", names);
            parts.add(signed(a, party) ? who + " signed" : "waiting for " + who);
        }
        String status = String.join("; ", parts);
        status = Character.toUpperCase(status.charAt(0)) + status.substring(1);
        JsonArray terms = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("terms")) {
            JsonObject t = e.getAsJsonObject(), term = new JsonObject();
            boolean sa = !t.get("signedA").getAsString().isEmpty(), sb = !t.get("signedB").getAsString().isEmpty();
            term.add("attachmentForm", new JsonObject());
            JsonArray specific = new JsonArray();
            specific.add(t.get("text").getAsString());
            put(term, "edit_status", owner && !sa && !sb, "showHtml", "<p>" + t.get("text").getAsString() + "</p>",
                    "SignFormAs", new JsonArray(), "SignFormBs", new JsonArray(), "specificTerms", specific,
                    "statusDesc", sa && sb ? "Signed by both parties" : sa ? "Waiting for the tenant's signature" : sb ? "Waiting for the landlord's signature" : "Waiting for both signatures",
                    "term_agreement_id", a.get("id").getAsString(), "term_date", t.get("date").getAsString(), "term_desc_arr", t.get("text").getAsString(),
                    "term_id", t.get("id").getAsString(), "term_signedA", sa ? t.get("signedA").getAsString() : "0", "term_signedB", sb ? t.get("signedB").getAsString() : "0");
            terms.add(term);
        }
        JsonObject f = a.getAsJsonObject("fields");
        String address = f.get("addressEng").getAsString();
        JsonObject sr = new JsonObject();
        put(sr, "contract_id", a.get("id").getAsString(), "contract_type", a.get("type").getAsString(), "contract_address", address,
                "contract_price", money(a.get("rent").getAsLong()) + " (deposit " + money(a.get("deposit").getAsLong()) + ")",
                "contract_start", a.get("start").getAsString(), "contract_end", a.get("end").getAsString(), "contract_status", status,
                "contract_SubTerms", terms, "contract_SubTerms_attach_maxPics", 5, "copy_status", owner, "edit_status", owner && !ls && !ts,
                "landlordSign_status", "LANDLORD".equals(role) && !ls, "tenantSign_status", "TENANT".equals(role) && !ts, "newSubTerm_status", owner && ls && ts,
                "delete_status", owner && !(ls && ts), "show_ar2_download_form_btn", false, "show_next_tenant_rent_form_btn", false,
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
                "contract_address", prop == null ? (a.has("address") ? a.get("address").getAsString() : "") : prop.get("estate").getAsString() + ", " + prop.get("district").getAsString(),
                "contract_price", sale > 0 ? money(sale) : null, "contract_rent", rent > 0 ? money(rent) : null,
                "contract_start", a.get("start").getAsString(), "contract_end", a.get("end").getAsString(), "contract_status", status,
                "copy_status", owner, "edit_status", owner && !ls && !as, "delete_status", owner && !(ls && as),
                "landlordSign_status", role.equals("LANDLORD") && !ls, "agentSign_status", role.equals("AGENT") && !as,
                "isFirstTermTenancyAgreement", false, "isSecondTermTenancyAgreement", false);
        JsonObject row = new JsonObject();
        row.add("search_render", sr);
        return row;
    }

    /** The fields a listing authorisation's form sends and reads back. */
    static final String[] LA_FIELDS = {"priceOption", "enquiryPrice", "enquiryRent", "rentInclude", "addressChi", "enquiryStartDate",
            "enquiryRangeDate", "enquiryEndDate", "contractLang", "exclusiveAgency", "agencyRelationship", "viewPermission", "keyStorage",
            "keyTransfer", "sellerConfirm"};

    /**
     * The listing authorisation form (enquiry_sign_form_format): its fields, the agencies and their agents; with an id
     * (form_format/{id}/edit_enquiry_sign) one of the member's own as the form's values and parties.
     */
    static JsonObject enquirySignForm(Req r, String id) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject o = new JsonObject();
        o.add("formFields", LA_FORM.get("formFields").deepCopy());
        JsonArray companies = new JsonArray(), agents = new JsonArray();
        for (JsonElement e : LA_FORM.getAsJsonArray("agencies")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            agents.add(c.remove("agent"));
            companies.add(c);
        }
        o.add("planCompany_info", companies);
        o.add("planAgent_name_phone", agents);
        o.addProperty("action", id == null ? "new_enquiry_sign" : r.segs.get(3));
        if (id != null) {
            JsonObject a = find(ENQUIRY_SIGNS, "id", id);
            if (a == null || !owner(r, a)) return fail("403", "This listing authorisation is not yours.");
            JsonObject v = new JsonObject();
            if (a.has("fields")) v = a.getAsJsonObject("fields").deepCopy();
            else {
                long sale = a.get("sale_price").getAsLong(), rent = a.get("rent").getAsLong();
                JsonObject prop = find(PROPERTIES, "id", a.get("property_id").getAsString());
                put(v, "priceOption", sale > 0 && rent > 0 ? "both" : sale > 0 ? "sale" : "rent", "enquiryPrice", sale > 0 ? String.valueOf(sale) : "",
                        "enquiryRent", rent > 0 ? String.valueOf(rent) : "", "enquiryStartDate", a.get("start").getAsString(),
                        "enquiryEndDate", a.get("end").getAsString(),
                        "addressChi", prop == null ? "" : prop.get("estate").getAsString() + ", " + prop.get("district").getAsString());
            }
            v.addProperty("agreement_id", a.get("id").getAsString());
            JsonArray landlords = new JsonArray();
            for (JsonElement e : a.getAsJsonObject("contacts").getAsJsonArray("LANDLORD")) {
                JsonObject c = e.getAsJsonObject();
                String hkid = c.has("hkid") ? c.get("hkid").getAsString() : "";
                landlords.add(put(new JsonObject(), "contact_id", c.get("contact_id").getAsString(), "name", c.get("name").getAsString(),
                        "name_eng", c.has("name_eng") ? c.get("name_eng").getAsString() : "", "phone1", c.get("phone").getAsString(),
                        "email", c.has("email") ? c.get("email").getAsString() : "", "hkid", hkid,
                        "passportno", c.has("passportno") ? c.get("passportno").getAsString() : "", "hkid_passportno", hkid.isEmpty() ? "passport" : "hkid",
                        "iscompany", c.has("iscompany") ? c.get("iscompany").getAsString() : "0",
                        "companyno", c.has("companyno") ? c.get("companyno").getAsString() : "", "role", "LANDLORD", "usage", "1"));
            }
            v.add("landlordContacts", landlords);
            JsonArray agency = new JsonArray();
            agency.add(put(new JsonObject(), "property_company_id", a.get("agent").getAsString(), "property_contact_id", a.get("agent").getAsString(),
                    "role", "AGENCY", "usage", "1"));
            v.add("agentContacts", agency);
            o.add("values", v);
        }
        return ok(o);
    }

    /** The agency (and its agent) the form named, or null. */
    static JsonObject agencyOf(String companyId) {
        for (JsonElement e : LA_FORM.getAsJsonArray("agencies"))
            if (e.getAsJsonObject().get("company_id").getAsString().equals(companyId)) return e.getAsJsonObject();
        return null;
    }

    /**
     * new_enquiry_sign / copy_enquiry_sign make a listing authorisation of the member's (the landlord) with the agency
     * the form names; edit_enquiry_sign changes the member's own while nobody has signed it. What is offered, its price,
     * the address, the period, a landlord with a name and a phone and the agency are required.
     */
    static JsonObject submitEnquirySign(Req r, String action) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject a = null;
        if (action.equals("edit")) {
            a = find(ENQUIRY_SIGNS, "id", r.p("property_agreement_id"));
            if (a == null || !owner(r, a)) return fail("403", "This listing authorisation is not yours.");
            if (signed(a, "LANDLORD") || signed(a, "AGENT")) return refuse("agreement_signed", "A signed listing authorisation can't be edited.");
        }
        List<String> missing = new ArrayList<>();
        String offer = r.p("priceOption");
        if (offer.isEmpty()) missing.add("what is offered");
        long price = (long) num(r.p("enquiryPrice").replace(",", ""), 0), rent = (long) num(r.p("enquiryRent").replace(",", ""), 0);
        if (!offer.equals("rent") && price <= 0) missing.add("asking price");
        if (!offer.equals("sale") && rent <= 0) missing.add("asking rent");
        if (r.p("addressChi").isEmpty()) missing.add("address");
        LocalDate start = null, end = null;
        try {
            start = LocalDate.parse(r.p("enquiryStartDate"));
        } catch (RuntimeException e) {
            missing.add("start date");
        }
        try {
            end = LocalDate.parse(r.p("enquiryEndDate"));
            if (start != null && !end.isAfter(start)) missing.add("an end date after the start date");
        } catch (RuntimeException e) {
            missing.add("end date");
        }
        String id = a != null ? a.get("id").getAsString() : String.valueOf(nextEnquirySignId());
        JsonArray landlords = new JsonArray();
        JsonArray posted;
        try {
            posted = com.google.gson.JsonParser.parseString(r.p("landlordContacts").isEmpty() ? "[]" : r.p("landlordContacts")).getAsJsonArray();
        } catch (RuntimeException e) {
            posted = new JsonArray();
        }
        for (JsonElement e : posted) {
            JsonObject c = e.getAsJsonObject();
            String name = text(c, "name").isEmpty() ? text(c, "name_eng") : text(c, "name");
            if (name.isEmpty() || text(c, "phone1").isEmpty()) continue;
            landlords.add(put(new JsonObject(), "contact_id", id + (landlords.size() + 1) + "L", "name", name, "name_eng", text(c, "name_eng"),
                    "phone", text(c, "phone1"), "email", text(c, "email"), "hkid", text(c, "hkid"), "passportno", text(c, "passportno"),
                    "companyno", text(c, "companyno"), "iscompany", text(c, "iscompany").isEmpty() ? "0" : text(c, "iscompany")));
        }
        if (landlords.size() == 0) missing.add("the landlord's name and phone");
        JsonObject agency = agencyOf(r.p("company_id"));
        if (agency == null) missing.add("the agency");
        if (!missing.isEmpty()) return refuse("form_invalid", "Please fill in: " + String.join(", ", missing) + ".");
        JsonObject agent = agency.getAsJsonObject("agent");
        JsonObject rec = a != null ? a : new JsonObject();
        put(rec, "id", id, "property_id", 0, "owner", r.s.userId, "landlord", r.s.userId, "agent", agency.get("company_id").getAsString(),
                "type", "Listing Authorization: " + (offer.equals("sale") ? "Sale" : offer.equals("rent") ? "Lease" : "Sale and lease"),
                "sale_price", offer.equals("rent") ? 0 : price, "rent", offer.equals("sale") ? 0 : rent,
                "start", start.toString(), "end", end.toString(), "address", r.p("addressChi"));
        rec.add("tokens", put(new JsonObject(), "LANDLORD", "la" + id + "landlord", "AGENT", "la" + id + "agent"));
        JsonArray agents = new JsonArray();
        agents.add(put(new JsonObject(), "contact_id", id + "1A", "name", agent.get("contact_name_eng").getAsString(),
                "phone", agent.get("contact_phone_1").getAsString(), "hkid", "", "passportno", "",
                "companyno", agency.get("company_agency_license").getAsString(), "iscompany", "1",
                "companyName", agency.get("company_name_eng").getAsString(), "companyRole", "Agent"));
        JsonObject contacts = new JsonObject();
        contacts.add("LANDLORD", landlords);
        contacts.add("AGENT", agents);
        rec.add("contacts", contacts);
        rec.add("signed", new JsonObject());
        JsonObject fields = new JsonObject();
        for (String k : LA_FIELDS) fields.addProperty(k, r.p(k));
        rec.add("fields", fields);
        if (a == null) synchronized (ENQUIRY_SIGNS) {
            ENQUIRY_SIGNS.add(rec);
        }
        return okMsg(action.equals("edit") ? "Listing authorisation " + id + " saved." : "Listing authorisation " + id + " created.",
                put(new JsonObject(), "agreement_id", id));
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static synchronized long nextEnquirySignId() {
        long max = 6000;
        for (JsonElement e : ENQUIRY_SIGNS) max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
        return max + 1;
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
        if (la && (base.equals("new") || base.equals("edit") || base.equals("copy"))) return submitEnquirySign(r, base);
        switch (base) {
            case "signFormView": return signView(r, la);
            case "landlordSign": return sign(r, la, "LANDLORD");
            case "tenantSign": return sign(r, la, "TENANT");
            case "agentSign": return sign(r, la, "AGENT");
            case "requestWhatsAppSend":
            case "requestEmailSend": return shareLink(r, la);
            case "deleteAgreement": return deleteAgreement(r);
            case "deleteAdditionalTermsView": return deleteTerm(r);
            case "newAddiontionalTermForm":
            case "editAddiontionalTermForm": return saveTerm(r, base.startsWith("new"));
            case "new":
            case "copy":
            case "second_term_tenancy":
            case "edit": return submitAgreement(r, base);
            case "calculateEndDate": return endDate(r);
            case "refresh_init_payment": return initPayment(r);
            case "search_catname": return estates(r.p("search_words").trim().toLowerCase(java.util.Locale.ROOT));
            case "downloadagreement": // its PDF when the session may not read it (pdfLines)
                return r.s.userId == null ? needLogin(r) : fail("404", "No such agreement of yours.");
            case "get_estatenamebycatid": {
                JsonObject e = find(ESTATES, "id", r.p("catid"));
                return e == null ? fail("404", "No such estate.") : ok(estate(e));
            }
            default: return fail("404", "No such agreement action in this replacement: " + action);
        }
    }

    /**
     * A tenancy agreement's or (la) a listing authorisation's PDF as its lines: its kind and number, the property, the
     * rent or price, the period, each party and when it signed, a tenancy's additional terms; for its parties (by login
     * or signing link) and its maker only, null otherwise.
     */
    static List<String> pdfLines(Req r, boolean la) {
        JsonObject a = find(records(la), "id", r.p("agreement_id"));
        String[] roles = la ? new String[]{"LANDLORD", "AGENT"} : new String[]{"LANDLORD", "TENANT"};
        boolean may = a != null && owner(r, a);
        for (String role : roles) may |= mayAct(r, a, role);
        if (!may) return null;
        JsonObject row = (la ? enquirySignRow(a, roles[0], false) : agreementRow(a, roles[0], false)).getAsJsonObject("search_render");
        long sale = la ? a.get("sale_price").getAsLong() : 0, rent = a.get("rent").getAsLong();
        List<String> lines = new ArrayList<>(List.of(a.get("type").getAsString(), (la ? "Listing authorisation no. " : "Agreement no. ") + a.get("id").getAsString(), "",
                "Property: " + text(row, "contract_address")));
        if (sale > 0) lines.add("Price: HK" + money(sale));
        if (rent > 0) lines.add("Rent: HK" + money(rent) + " a month" + (la ? "" : ", deposit HK" + money(a.get("deposit").getAsLong())));
        lines.add("Period: " + a.get("start").getAsString() + " to " + a.get("end").getAsString());
        lines.add("");
        for (String role : roles)
            for (JsonElement e : a.getAsJsonObject("contacts").getAsJsonArray(role)) {
                JsonObject c = e.getAsJsonObject();
                String signedOn = text(a.getAsJsonObject("signed"), c.get("contact_id").getAsString());
                lines.add(role.charAt(0) + role.substring(1).toLowerCase(java.util.Locale.ROOT) + ": " + c.get("name").getAsString()
                        + (text(c, "companyName").isEmpty() ? "" : " (" + text(c, "companyName") + ")") + (signedOn.isEmpty() ? ", not signed yet" : ", signed on " + signedOn));
            }
        if (!la && a.getAsJsonArray("terms").size() > 0) {
            lines.add("");
            lines.add("Additional terms:");
            for (JsonElement e : a.getAsJsonArray("terms"))
                lines.add(e.getAsJsonObject().get("date").getAsString() + ": " + e.getAsJsonObject().get("text").getAsString());
        }
        return lines;
    }

    /** search_catname: the data set's estates whose name holds the typed words, each as the form's estate (blocks as its states). */
    static JsonObject estates(String words) {
        JsonArray out = new JsonArray();
        for (JsonElement e : ESTATES)
            if (!words.isEmpty() && e.getAsJsonObject().get("name").getAsString().toLowerCase(java.util.Locale.ROOT).contains(words)) out.add(estate(e.getAsJsonObject()));
        return ok(out);
    }

    static JsonObject estate(JsonObject e) {
        String id = e.get("id").getAsString(), name = e.get("name").getAsString(), address = e.get("address").getAsString();
        JsonArray at = MapApi.MAP.getAsJsonObject("estates").getAsJsonArray(id), states = new JsonArray();
        for (int b = 1; b <= e.get("blocks").getAsInt(); b++)
            states.add(put(new JsonObject(), "state_catid", id, "state_estateid", id, "state_id", id + "0" + b, "state_no", String.valueOf(b), "name", "Block " + b,
                    "state_name", "Block " + b, "state_name_eng", "Block " + b, "state_geoaddr", address, "state_geoaddr_eng", address, "state_onbuild", "0", "state_type", "BLOCK"));
        JsonObject cat = put(new JsonObject(), "cat_geoaddr", address, "cat_geoaddr_eng", address, "cat_geox", at == null ? "0" : at.get(1).getAsString(),
                "cat_geoy", at == null ? "0" : at.get(0).getAsString(), "cat_entrance_duration_year", e.get("year").getAsString());
        cat.add("states", states);
        JsonObject o = put(new JsonObject(), "value", id, "name", name, "text", name + " (" + e.get("district").getAsString() + ")", "disabled", false, "isNeedGreenWhiteForm", false);
        o.add("cat", cat);
        o.add("auto_select_searchtagIds", new JsonArray());
        return o;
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
        JsonObject term = la ? null : term(r.p("term_id"));
        JsonObject a = term != null ? find(AGREEMENTS, "id", term.get("agreement_id").getAsString()) : find(records(la), "id", r.p("agreement_id"));
        if (!mayAct(r, a, role)) return r.s.userId == null ? needLogin(r) : fail("403", "You can't sign this agreement as this party.");
        JsonArray contacts = new JsonArray();
        for (JsonElement e : a.getAsJsonObject("contacts").getAsJsonArray(role)) {
            JsonObject c = e.getAsJsonObject().deepCopy(), signature = new JsonObject();
            String id = c.get("contact_id").getAsString();
            JsonArray pictures = new JsonArray();
            // A term is signed once per party, by its first contact.
            String done = term != null ? (contacts.size() == 0 ? termSigned(term, role) : "") : a.getAsJsonObject("signed").has(id) ? a.getAsJsonObject("signed").get(id).getAsString() : "";
            if (!done.isEmpty()) pictures.add(put(new JsonObject(), "pic_file_name", done));
            signature.add("pictures", pictures);
            c.add("signature", signature);
            // The contact's document: a passport when only its number is given, else the HKID card (the form's first choice).
            boolean passport = c.has("passportno") && !c.get("passportno").getAsString().isEmpty() && !(c.has("hkid") && !c.get("hkid").getAsString().isEmpty());
            put(c, "needSign", pictures.size() == 0 && (term == null || contacts.size() == 0) ? "1" : "0", "idType", passport ? "passportno" : "hkid");
            if (!c.has("phone")) put(c, "phone", c.has("phone1") ? c.get("phone1").getAsString() : "");
            if (!c.has("companyName")) put(c, "companyName", "", "companyRole", "");
            contacts.add(c);
        }
        JsonObject v = new JsonObject();
        v.add("Contacts", contacts);
        put(v, "action", r.p("action"), "buyLease", a.has("sale_price") && a.get("sale_price").getAsLong() > 0 ? "sale" : "lease", "is_mobile", true,
                "isSignView", true, "isTermSignView", term != null, "isWithAgency", la || a.has("agent"), "sign_term_id", term == null ? "0" : term.get("id").getAsString(),
                "signViewFrom", role, "type", la ? "agreement_la" : "agreement");
        return ok(v);
    }

    /** An additional term by id, with its agreement's id added (agreement_id); null when none. */
    static JsonObject term(String id) {
        if (id.isEmpty() || id.equals("0")) return null;
        for (JsonElement e : AGREEMENTS)
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("terms"))
                if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                    t.getAsJsonObject().addProperty("agreement_id", e.getAsJsonObject().get("id").getAsString());
                    return t.getAsJsonObject();
                }
        return null;
    }

    /** When a party signed a term (the landlord is its party A, the tenant B), "" when not yet. */
    static String termSigned(JsonObject term, String role) {
        return term.get(role.equals("LANDLORD") ? "signedA" : "signedB").getAsString();
    }

    /** A contact of the party signs: the uploaded signature picture is kept, and the party's status follows. */
    static JsonObject sign(Req r, boolean la, String role) {
        JsonObject term = la ? null : term(r.p("term_id"));
        JsonObject a = term != null ? find(AGREEMENTS, "id", term.get("agreement_id").getAsString()) : find(records(la), "id", r.p("agreement_id"));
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
        if (term != null) {
            if (!termSigned(term, role).isEmpty()) return refuse("sign_done", "These terms are signed already.");
            term.addProperty(role.equals("LANDLORD") ? "signedA" : "signedB", LocalDate.now().toString());
            return okMsg("Signed by " + signer.get("name").getAsString() + ".", null);
        }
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

    // ---- tenancy agreement forms: the empty form of a kind, an agreement to edit or copy, the submit ----

    static final String[] KINDS = {"agreementBuyRents", "agreementLeaseType", "isWithAgency"};

    /** form_format: the form of an agreement of a kind (choices, limits, notes), or /{id}/{action} an agreement of the member's as its form's values. */
    static JsonObject formFormat(Req r) {
        if (r.s.userId == null) return needLogin(r);
        if (r.segs.size() > 3 && r.segs.get(3).endsWith("_enquiry_sign")) return enquirySignForm(r, r.segs.get(2));
        JsonObject o = new JsonObject();
        String type = r.p("agreementLeaseType");
        JsonArray months = new JsonArray(), items = new JsonArray(), methods = new JsonArray(), subdivided = new JsonArray();
        for (String m : new String[]{"12", "24", "36"}) months.add(m);
        String[][] furniture = {{"1", "Bed", "Bed"}, {"2", "Air conditioner", "Air conditioner"}, {"3", "Refrigerator", "Refrigerator"}, {"4", "Washing machine", "Washing machine"}};
        for (String[] f : furniture) items.add(put(new JsonObject(), "additional_id", f[0], "additional_name", f[1], "additional_name_eng", f[2]));
        for (String[] m : new String[][]{{"BANK_TRANSFER", "Bank transfer"}, {"CASH", "Cash"}, {"OTHER", "Other"}}) methods.add(put(new JsonObject(), "id", m[0], "name", m[1]));
        for (String[] t : new String[][]{{"ROOM", "Room"}, {"SUITE", "Suite"}}) subdivided.add(put(new JsonObject(), "value", t[0], "name", t[1]));
        o.add("leaseDurationMonthProvided", months);
        o.add("leaseItemsAvailable", items);
        o.add("rentCollect_MethodsAvailable", methods);
        o.add("subdividedTypes", subdivided);
        boolean whole = type.isEmpty() || type.contains("WHOLE_FLAT");
        put(o, "securityBondAmountMonthMax", whole ? "3" : "2", "rentIncreaseCasePeriodicLeaseMaxAmountPerPeriodPercentAllowed", 10,
                "second_term_add_sub_percentage_max", "10", "isFirstTermsTenancy", !whole, "isSecondTermsTenancy", false, "show_assessment_section", false,
                "note_leaseAgreementTerm_PERIODIC_TENANCY", "A periodic tenancy runs from month to month until either party gives notice.",
                "note_leaseAgreementTerm_FIXED_TERM_LEASE", "A fixed term lease ends on its end date.",
                "sampleLeaseNote", "See a sample lease before you start.", "sampleLeaseUrl", "",
                "feeResponsibleGovRateFixed", false, "feeResponsibleManagementFeeFixed", false, "feeIncludeWaterEtcUnity", false);
        if (r.segs.size() > 3) {
            JsonObject a = find(AGREEMENTS, "id", r.segs.get(2));
            if (a == null || !owner(r, a)) return fail("403", "This agreement is not yours.");
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("fields").entrySet()) {
                // Lists were posted as JSON text (the terms, the items provided): they go back as lists.
                String v = e.getValue().getAsString();
                boolean list = e.getKey().equals("specificTerms") || e.getKey().equals("leaseAdditionalLeasedItems");
                JsonElement parsed = null;
                try {
                    if (v.startsWith("[")) parsed = com.google.gson.JsonParser.parseString(v);
                } catch (RuntimeException ignored) {
                    // not a list after all: kept as text
                }
                if (parsed != null) o.add(e.getKey(), parsed);
                else if (list) {
                    JsonArray one = new JsonArray();
                    if (!v.isEmpty()) one.add(v);
                    o.add(e.getKey(), one);
                } else o.add(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, JsonElement> e : a.getAsJsonObject("kind").entrySet()) o.add(e.getKey(), e.getValue());
            JsonObject contacts = a.getAsJsonObject("contacts");
            o.add("landlordContacts", contacts.has("LANDLORD") ? contacts.get("LANDLORD") : new JsonArray());
            o.add("tenantContacts", contacts.has("TENANT") ? contacts.get("TENANT") : new JsonArray());
            o.add("agencyContacts", contacts.has("AGENCY") ? contacts.get("AGENCY") : new JsonArray());
            o.addProperty("agreement_id", r.segs.get(3).equals("edit") ? a.get("id").getAsString() : "0");
        }
        return ok(o);
    }

    /** The parties of a submitted agreement, as its contacts (each gets an id); refused with the missing field's name. */
    static JsonArray parties(Req r, String key, String role, String id, List<String> missing, String what) {
        JsonArray in;
        try {
            in = com.google.gson.JsonParser.parseString(r.p(key).isEmpty() ? "[]" : r.p(key)).getAsJsonArray();
        } catch (RuntimeException e) {
            in = new JsonArray();
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : in) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            String name = c.has("name") && !c.get("name").isJsonNull() ? c.get("name").getAsString() : "";
            String eng = c.has("name_eng") && !c.get("name_eng").isJsonNull() ? c.get("name_eng").getAsString() : "";
            if (name.isEmpty() && eng.isEmpty()) continue;
            if (name.isEmpty()) c.addProperty("name", eng);
            for (String k : new String[]{"hkid", "passportno", "phone1", "email", "companyno", "iscompany"})
                if (!c.has(k) || c.get(k).isJsonNull()) c.addProperty(k, k.equals("iscompany") ? "0" : "");
            put(c, "contact_id", id + (out.size() + 1) + role.charAt(0), "role", role, "usage", "1");
            out.add(c);
        }
        if (out.size() == 0) missing.add(what);
        return out;
    }

    /** The member with this email, or "" when none. */
    static String memberOf(JsonArray contacts, String fallback) {
        for (JsonElement c : contacts) {
            String email = c.getAsJsonObject().get("email").getAsString();
            for (JsonElement m : MEMBERS)
                if (!email.isEmpty() && m.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) return m.getAsJsonObject().get("user_id").getAsString();
        }
        return fallback;
    }

    /** new / copy / second_term_tenancy make an agreement, edit changes the member's own while nobody has signed it; the form's required fields are checked. */
    static JsonObject submitAgreement(Req r, String action) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject a = null;
        if (action.equals("edit")) {
            a = find(AGREEMENTS, "id", r.p("property_agreement_id"));
            if (a == null || !owner(r, a)) return fail("403", "This agreement is not yours.");
            if (signed(a, "LANDLORD") || signed(a, "TENANT")) return refuse("agreement_signed", "A signed agreement can't be edited.");
        }
        String id = a != null ? a.get("id").getAsString() : String.valueOf(nextAgreementId());
        List<String> missing = new ArrayList<>();
        String address = r.p("addressChi").isEmpty() ? r.p("addressEng") : r.p("addressChi");
        if (address.isEmpty() && (r.p("addressCatId").isEmpty() || r.p("addressCatId").equals("0"))) missing.add("address");
        LocalDate start = null;
        try {
            start = LocalDate.parse(r.p("leaseStartDate"));
        } catch (RuntimeException e) {
            missing.add("start date");
        }
        int months = (int) num(r.p("leaseDurationMonths"), 0);
        if (months <= 0 && r.p("leaseEndDate").isEmpty()) missing.add("lease term");
        long rent = (long) num(r.p("rentAmountPerMonth").replace(",", ""), 0);
        if (rent <= 0) missing.add("monthly rent");
        boolean agency = r.p("isWithAgency").equals("on") || r.p("isWithAgency").equals("1");
        JsonArray landlords = parties(r, "landlordContacts", "LANDLORD", id, missing, "landlord");
        JsonArray tenants = parties(r, "tenantContacts", "TENANT", id, missing, "tenant");
        JsonArray agents = agency ? parties(r, "agencyContacts", "AGENCY", id, missing, "agent") : new JsonArray();
        if (!missing.isEmpty()) return refuse("form_invalid", "Please fill in: " + String.join(", ", missing) + ".");
        String end = !r.p("leaseEndDate").isEmpty() ? r.p("leaseEndDate") : start.plusMonths(months).minusDays(1).toString();
        JsonObject fields = new JsonObject();
        Map<String, String> form = new java.util.LinkedHashMap<>();
        parse(r.p("form_data"), form);
        // a typed address comes without an estate (its row hidden): kept as estate "0" ahead of the address, as the shipped
        // agreements keep it, so that it reopens typed
        if (r.p("addressCatId").isEmpty()) fields.addProperty("addressCatId", "0");
        for (Map.Entry<String, String> e : form.entrySet())
            if (!e.getKey().endsWith("Contacts") && !e.getKey().equals("property_agreement_id") && !java.util.Arrays.asList(KINDS).contains(e.getKey()))
                fields.addProperty(e.getKey(), e.getValue());
        fields.addProperty("addressEng", r.p("addressEng").isEmpty() ? address : r.p("addressEng"));
        JsonObject kind = new JsonObject();
        put(kind, "agreementBuyRents", r.p("agreementBuyRents").isEmpty() ? "LEASE" : r.p("agreementBuyRents"),
                "agreementLeaseType", r.p("agreementLeaseType").isEmpty() ? "WHOLE_FLAT" : r.p("agreementLeaseType"), "isWithAgency", agency ? "on" : "off");
        JsonObject contacts = new JsonObject();
        contacts.add("LANDLORD", landlords);
        contacts.add("TENANT", tenants);
        if (agency) contacts.add("AGENCY", agents);
        long deposit = (long) num(r.p("securityBondAmount").replace(",", ""), 0);
        if (a == null) {
            a = new JsonObject();
            JsonObject tokens = new JsonObject();
            put(tokens, "LANDLORD", "ta" + id + "l" + Integer.toHexString(java.util.Objects.hash(id, r.s.id, "L")), "TENANT",
                    "ta" + id + "t" + Integer.toHexString(java.util.Objects.hash(id, r.s.id, "T")));
            put(a, "id", id, "owner", r.s.userId, "type", "Tenancy Agreement: Residential");
            a.add("tokens", tokens);
            a.add("signed", new JsonObject());
            a.add("terms", new JsonArray());
            AGREEMENTS.add(a);
        }
        put(a, "landlord", memberOf(landlords, r.s.userId), "tenant", memberOf(tenants, ""), "start", start.toString(), "end", end, "rent", rent, "deposit", deposit);
        a.add("fields", fields);
        a.add("kind", kind);
        a.add("contacts", contacts);
        return okMsg(action.equals("edit") ? "Agreement " + id + " saved." : "Agreement " + id + " created.", put(new JsonObject(), "agreement_id", id));
    }

    static synchronized long nextAgreementId() {
        long max = 5000;
        for (JsonElement e : AGREEMENTS) max = Math.max(max, Long.parseLong(e.getAsJsonObject().get("id").getAsString()));
        return max + 1;
    }

    /** An agreement (either kind) its maker deletes while not all parties have signed it. */
    static JsonObject deleteAgreement(Req r) {
        if (r.s.userId == null) return needLogin(r);
        for (JsonArray set : new JsonArray[]{AGREEMENTS, ENQUIRY_SIGNS}) {
            JsonObject a = find(set, "id", r.p("agreement_id"));
            if (a == null) continue;
            if (!owner(r, a)) return fail("403", "This agreement is not yours.");
            boolean la = set == ENQUIRY_SIGNS;
            if (signed(a, "LANDLORD") && signed(a, la ? "AGENT" : "TENANT")) return refuse("agreement_signed", "A signed agreement can't be deleted.");
            set.remove(a);
            return okMsg("Deleted.", null);
        }
        return fail("404", "No such agreement.");
    }

    /** Additional terms their agreement's maker deletes while nobody has signed them. */
    static JsonObject deleteTerm(Req r) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject t = term(r.p("term_id"));
        if (t == null) return fail("404", "No such terms.");
        JsonObject a = find(AGREEMENTS, "id", t.get("agreement_id").getAsString());
        if (!owner(r, a)) return fail("403", "This agreement is not yours.");
        if (!t.get("signedA").getAsString().isEmpty() || !t.get("signedB").getAsString().isEmpty()) return refuse("term_signed", "Signed terms can't be deleted.");
        a.getAsJsonArray("terms").remove(t);
        return okMsg("Deleted.", null);
    }

    /** New additional terms of an agreement both parties signed, or changed terms nobody signed yet; the terms' text is required. */
    static JsonObject saveTerm(Req r, boolean isNew) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject a = find(AGREEMENTS, "id", r.p("term_agreement_id"));
        if (a == null || !owner(r, a)) return fail("403", "This agreement is not yours.");
        StringBuilder text = new StringBuilder();
        try {
            for (JsonElement e : com.google.gson.JsonParser.parseString(r.p("specificTerms").isEmpty() ? "[]" : r.p("specificTerms")).getAsJsonArray())
                if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) text.append(text.length() > 0 ? "\n" : "").append(e.getAsString().trim());
        } catch (RuntimeException e) {
            text.append(r.p("specificTerms").trim());
        }
        if (text.length() == 0) return refuse("form_invalid", "Please fill in the terms.");
        JsonObject t;
        if (isNew) {
            if (!(signed(a, "LANDLORD") && signed(a, "TENANT"))) return refuse("agreement_unsigned", "Terms can be added once both parties have signed.");
            long max = 7000;
            for (JsonElement e : AGREEMENTS)
                for (JsonElement x : e.getAsJsonObject().getAsJsonArray("terms")) max = Math.max(max, Long.parseLong(x.getAsJsonObject().get("id").getAsString()));
            t = new JsonObject();
            put(t, "id", String.valueOf(max + 1), "date", LocalDate.now().toString(), "signedA", "", "signedB", "");
            a.getAsJsonArray("terms").add(t);
        } else {
            t = term(r.p("term_id"));
            if (t == null) return fail("404", "No such terms.");
            if (!t.get("signedA").getAsString().isEmpty() || !t.get("signedB").getAsString().isEmpty()) return refuse("term_signed", "Signed terms can't be changed.");
        }
        t.addProperty("text", text.toString());
        return okMsg(isNew ? "Terms added." : "Terms saved.", null);
    }

    /** The lease's last day: its start plus its months (less any rent-free days do not move it), with a note. */
    static JsonObject endDate(Req r) {
        try {
            LocalDate start = LocalDate.parse(r.p("leaseStartDate"));
            int months = (int) num(r.p("leaseDurationMonths"), 0);
            if (months <= 0) return refuse("form_invalid", "Please choose the lease term.");
            LocalDate end = start.plusMonths(months).minusDays(1);
            JsonArray out = new JsonArray();
            out.add(end.toString());
            out.add("The lease ends on " + end + ".");
            return ok(out);
        } catch (RuntimeException e) {
            return refuse("form_invalid", "Please enter the start date.");
        }
    }

    /** What the tenant pays at the start: the first month's rent and the deposit. */
    static JsonObject initPayment(Req r) {
        long rent = (long) num(r.p("rentAmountPerMonth").replace(",", ""), 0), deposit = (long) num(r.p("securityBondAmount").replace(",", ""), 0);
        JsonArray items = new JsonArray();
        items.add(put(new JsonObject(), "label", "First month's rent", "amount", money(rent)));
        items.add(put(new JsonObject(), "label", "Deposit", "amount", money(deposit)));
        items.add(put(new JsonObject(), "label", "Total", "amount", money(rent + deposit)));
        JsonObject o = new JsonObject();
        o.add("items", items);
        return ok(o);
    }
}
