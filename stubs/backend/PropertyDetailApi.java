// Stand-in for the product's backend (part of stubs/backend): a listing's detail page and its owner's actions.
package backend;

import static backend.BackendServer.*;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The property listings as one session sees them, and what the detail page shows and does:
 * <ul>
 * <li>every property request (search, menus, the member's own list, a listing's detail) reads the listings with this session's
 * owner actions applied: a deleted listing is gone, a hidden one leaves the public search, a sold / rented / held one says so,
 * a pushed one is dated today and heads that day's listings, a transferred one belongs to its new member;</li>
 * <li>a listing's render carries the detail page's parts: its pictures and videos (SliderPictures, from properties.json's photo
 * count and property_media.json's videos, floor plans and VR tours), its advertiser's contacts (members.json; WeChat ids from
 * property_media.json), the monthly repayment of a sale at 70% over 25 years at the cheapest purchase plan's rate
 * (mortgage_plans.json), its estate's listings for sale and rent and its map point, header links, share texts and, for its
 * owner, the owner's controls;</li>
 * <li>{@code detail_action} statistic_inc counts a contact tap (per listing and kind) and answers the listing's contacts;</li>
 * <li>{@code form_action} btn* are the owner's actions (logged in, own listing only);</li>
 * <li>member/{@code property_changelog_search}: the change log of the member's listings, each owner action (here and the listing
 * forms' post, edit and renewal) with its time.</li>
 * </ul>
 */
final class PropertyDetailApi {
    private PropertyDetailApi() {
    }

    static final JsonObject MEDIA = load("property_media.json").getAsJsonObject();
    /** Per session, per listing: the fields its owner actions changed (hidden, sold, leased, hold, date, user_id, deleted). */
    static final Map<String, Map<String, JsonObject>> CHANGES = new ConcurrentHashMap<>();
    /** The enquiries sent on listings (newmessage), newest last; their advertisers read them back with msg_search. */
    static final List<JsonObject> MESSAGES = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Per listing and contact kind ("1001/whatsapp"): how many contact taps were counted. */
    static final Map<String, Integer> CONTACT_COUNTS = new ConcurrentHashMap<>();
    /** The owners' actions on their listings, oldest first: what property_changelog_search lists (until reset). */
    static final List<JsonObject> CHANGE_LOG = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** The owner actions the change log records: their change_mode and what the log says of them. */
    private static final Map<String, String[]> LOGGED = Map.ofEntries(
            Map.entry("btnHidden_set", new String[]{"HIDE", "Hidden"}), Map.entry("btnHidden_unset", new String[]{"SHOW", "Shown"}),
            Map.entry("btnSold_set", new String[]{"SOLD", "Sold"}), Map.entry("btnSold_unset", new String[]{"UNSOLD", "For sale again"}),
            Map.entry("btnRent_set", new String[]{"RENTED", "Rented"}), Map.entry("btnRent_unset", new String[]{"UNRENTED", "For rent again"}),
            Map.entry("btnHold_set", new String[]{"HOLD", "On hold"}), Map.entry("btnHold_unset", new String[]{"UNHOLD", "No longer on hold"}),
            Map.entry("btnPush", new String[]{"PUSH", "Bumped to the top"}), Map.entry("btnDelete", new String[]{"DELETE", "Deleted"}),
            Map.entry("btnTransferAds", new String[]{"TRANSFER", "Transferred"}));

    /** Forgets the owners' logged changes: a test's own starting point. */
    static void reset() {
        CHANGE_LOG.clear();
    }

    static JsonObject route(Req r, String key, String id) {
        if (key.equals("detail_action")) return detailAction(r);
        if (key.equals("form_action") && r.p("action").startsWith("btn")) return ownerAction(r);
        if (key.equals("msg")) return message(r);
        if (key.equals("msg_search")) return messages(r);
        // The search bar's keyword comes as search_words_value; the listings' text is searched with it.
        if (r.p("search_words").isEmpty() && !r.p("search_words_value").isEmpty()) r.p.put("search_words", r.p("search_words_value"));
        // An agency company's listings tab (its page's planId): its plan users' listings.
        if (!r.p("planId").isEmpty()) r.p.put("user_id", AgentApi.users(r.p("planId")));
        JsonObject res = listing(r, "property", key, id, view(r, key), q -> p -> item(q, p));
        JsonElement results = res.getAsJsonObject("data").get("results");
        if ((key.equals("search") || key.equals("search_office")) && results != null && results.isJsonObject())
            results.getAsJsonObject().addProperty("params_search_str", searchText(r));
        return res;
    }

    /** What the search looks for, as the list's title shows it: its keyword, district and estate (empty for a plain search). */
    static String searchText(Req r) {
        List<String> parts = new ArrayList<>();
        JsonObject estate = r.p("estate_id").isEmpty() ? null : find(ESTATES, "id", r.p("estate_id"));
        if (estate != null) parts.add(estate.get("name").getAsString());
        if (!r.p("district").isEmpty()) parts.add(r.p("district"));
        if (!r.p("search_words_value", "search_words").isEmpty()) parts.add(r.p("search_words_value", "search_words"));
        return String.join(", ", parts);
    }

    /** The listings with this session's changes; the public search and menus leave out hidden ones. */
    static JsonArray view(Req r, String key) {
        boolean publicList = !key.startsWith("mylisting") && !key.equals("detail");
        Map<String, JsonObject> changes = CHANGES.getOrDefault(r.s.id, Map.of());
        JsonArray out = new JsonArray();
        for (JsonElement e : PROPERTIES) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            JsonObject c = changes.get(p.get("id").getAsString());
            if (c != null) c.entrySet().forEach(kv -> p.add(kv.getKey(), kv.getValue()));
            if (flag(p, "deleted") || (publicList && flag(p, "hidden"))) continue;
            out.add(p);
        }
        return out;
    }

    static boolean flag(JsonObject p, String f) {
        return p.has(f) && p.get(f).getAsBoolean();
    }

    // ---- a listing's render ----

    static JsonObject item(Req r, JsonObject p) {
        JsonObject o = propertyItem(r).apply(p);
        String id = p.get("id").getAsString(), estateId = p.get("estate_id").getAsString();
        String title = p.get("title").getAsString(), url = o.get("search_url").getAsString();
        boolean buy = p.get("buyRent").getAsString().equals("buy");
        put(o, "search_isSold", flag(p, "sold"), "search_isLeased", flag(p, "leased"), "search_isHoldbyUser", flag(p, "hold"));
        JsonObject d = o.getAsJsonObject("Detail");
        put(d, "detail_isSold", flag(p, "sold"), "detail_isLeased", flag(p, "leased"), "detail_isHoldbyUser", flag(p, "hold"),
                "detail_isLandlord", p.get("landlord").getAsBoolean(), "detail_isStatisticCount", true,
                "detail_enquiryFormDefaultMsg", "I am interested in \"" + title + "\" (ID " + id + "). Please contact me.",
                "detail_leaveMessageStatus", "open", "detail_leaveMessagePromptErrorMsg", "",
                "detail_remindNotesHtml", "<p>" + tr(r, "Never pay a deposit before you have seen the property and its owner's papers.") + "</p>");
        d.add("detail_notes", put(new JsonObject(), "remind_notes_title", tr(r, "Before you contact"),
                "complaint_form_title", tr(r, "Report this listing"), "comment_form_title", tr(r, "Enquiry") + ": " + title, "remind_price_plus", ""));
        d.getAsJsonObject("detail_notes").add("remind_notes", new JsonArray());
        d.add("detail_contacts", contacts(r, p));
        // The list row's enquiry writes to the listing's first contact with the detail page's form title and message.
        if (d.getAsJsonArray("detail_contacts").size() > 0) {
            JsonObject contact = d.getAsJsonArray("detail_contacts").get(0).getAsJsonObject();
            o.add("search_contact", contact);
            o.add("search_company", put(new JsonObject(), "displayName", tr(r, contact.get("displayIsAgency").getAsBoolean() ? "Agent" : "Owner")));
        }
        o.add("search_enquiryFormDefaultMsg", d.get("detail_enquiryFormDefaultMsg"));
        o.add("search_notes", d.get("detail_notes"));
        d.add("detail_shareMessage", share(p, o, url));
        d.add("SliderPictures", pictures(r, p, title));
        mortgage(r, p, d, buy);
        estate(r, p, d, estateId);
        JsonObject user = r.user();
        boolean mine = user != null && user.get("user_id").getAsString().equals(p.get("user_id").getAsString());
        d.addProperty("detail_isOwner", mine);
        if (mine) d.add("PropertyItemOwnerControl", owner(r, p, buy));
        return o;
    }

    static JsonArray contacts(Req r, JsonObject p) {
        JsonArray arr = new JsonArray();
        JsonObject m = find(MEMBERS, "user_id", p.get("user_id").getAsString());
        if (m == null) return arr;
        String phone = m.get("phone").getAsString(), userId = m.get("user_id").getAsString();
        boolean agent = m.get("is_agent").getAsBoolean();
        String msg = "Hello, I saw your listing \"" + p.get("title").getAsString() + "\" (ID " + p.get("id").getAsString() + ").";
        String enc = URLEncoder.encode(msg, StandardCharsets.UTF_8).replace("+", "%20");
        JsonObject ph = put(new JsonObject(), "call", phone, "show", phone.substring(0, 4) + " " + phone.substring(4), "showShort", phone,
                "hasSMS", true, "haswhatsapp", true, "callWhatsapp", "https://wa.me/852" + phone + "?text=" + enc,
                "default_message_web_sms", enc, "default_message_web_whatsapp", "https://wa.me/852" + phone + "?text=" + enc);
        JsonArray phones = new JsonArray();
        phones.add(ph);
        JsonObject c = put(new JsonObject(), "displayName", m.get("name").getAsString(),
                "displayAvatarUrl", r.base.substring(0, r.base.length() - r.lang.length() - 1) + "img/avatar" + userId + ".jpg",
                "displayLargeAvatarUrl", r.base.substring(0, r.base.length() - r.lang.length() - 1) + "img/avatar" + userId + "_large.jpg",
                "displayEAAPersonalLicence", agent ? "S-" + userId + "00" : "", "displayIsAgency", agent, "displayIsPhoneHidden", false,
                "displayPhoneHiddenMessage", "", "displayDefaultMessage", msg, "displayNameCardUrl", "", "displayPersonalProfileDesc", "",
                "displayWeChatId", MEDIA.getAsJsonObject("wechat").has(userId) ? MEDIA.getAsJsonObject("wechat").get(userId).getAsString() : "");
        c.add("displayPhones", phones);
        arr.add(c);
        return arr;
    }

    static JsonObject share(JsonObject p, JsonObject o, String url) {
        String title = p.get("title").getAsString(), desc = o.get("search_priceDesc").getAsString() + ", " + o.get("search_address").getAsString();
        JsonObject msgs = put(new JsonObject(), "email", title + "\n" + desc + "\n" + url, "facebook", url, "whatsapp", title + " " + desc + " " + url);
        JsonObject s = put(new JsonObject(), "share_msg_title_raw", title, "share_msg_desc_raw", desc + " " + url);
        s.add("share_msgs", msgs);
        return s;
    }

    /** The photos (the count in properties.json), then the listing's video, floor plans and VR tour, each a carousel item. */
    static JsonObject pictures(Req r, JsonObject p, String title) {
        String id = p.get("id").getAsString(), root = r.base.substring(0, r.base.length() - r.lang.length() - 1);
        JsonObject media = MEDIA.getAsJsonObject("media").has(id) ? MEDIA.getAsJsonObject("media").getAsJsonObject(id) : new JsonObject();
        List<JsonObject> photos = new ArrayList<>(), videos = new ArrayList<>(), plans = new ArrayList<>();
        int pos = 0;
        for (int i = 1; i <= p.get("pics").getAsInt(); i++) photos.add(picture(r, "property" + id + "-" + i + ".jpg", title + " (" + i + ")", pos++));
        if (media.has("youtube")) {
            JsonObject v = picture(r, "property" + id + "-video.jpg", title, pos++);
            v.add("YoutubeVideo", put(new JsonObject(), "video_id", media.get("youtube").getAsString(), "youtube_id", media.get("youtube").getAsString(),
                    "video_platform", "youtube", "is_youtube_short", 0, "short_flag", 0));
            videos.add(v);
        }
        if (media.has("mp4")) {
            JsonObject v = picture(r, "property" + id + "-video.jpg", title, pos++);
            put(v, "isMP4", true, "mp4LinkUrl", root + media.get("mp4").getAsString());
            videos.add(v);
        }
        if (media.has("vr")) {
            JsonObject v = picture(r, "property" + id + "-vr.jpg", title, pos++);
            put(v, "isVr", true, "vrLinkUrl", root + media.get("vr").getAsString());
            videos.add(v);
        }
        for (int i = 1; media.has("floorplans") && i <= media.get("floorplans").getAsInt(); i++) {
            JsonObject f = picture(r, "property" + id + "-plan" + i + ".jpg", tr(r, "Floor plan") + " " + i, pos++);
            f.addProperty("isFloorPlan", true);
            plans.add(f);
        }
        JsonArray groups = new JsonArray();
        group(groups, tr(r, "Photos"), photos);
        group(groups, tr(r, "Videos"), videos);
        group(groups, tr(r, "Floor plans"), plans);
        JsonObject s = put(new JsonObject(), "name", title, "isCatSelectionBtn", groups.size() > 1, "mobileHeight", 220);
        s.add("SliderPictureCatGroups", groups);
        // the gallery's "ask now" link under its last picture (its word; the listing's link ends the message it sends)
        String url = r.base + "property/detail/" + id;
        s.add("allSection_standardLink", put(new JsonObject(), "show_word", tr(r, "Ask now"), "url", url,
                "attr_fields", put(new JsonObject(), "add_word", url)));
        return s;
    }

    static JsonObject picture(Req r, String name, String desc, int position) {
        JsonObject pic = pic(r, name);
        pic.getAsJsonObject("main").addProperty("desc", desc);
        put(pic, "position", position, "isFloorPlan", false, "isMP4", false, "isVr", false, "isSpecialFloorPlanFirst", false);
        return pic;
    }

    static void group(JsonArray groups, String title, List<JsonObject> pics) {
        if (pics.isEmpty()) return;
        JsonArray arr = new JsonArray();
        pics.forEach(arr::add);
        JsonObject cat = put(new JsonObject(), "indexId", groups.size(), "title", title, "isShowShortCutBtn", true);
        cat.add("PicDetails", arr);
        JsonArray cats = new JsonArray();
        cats.add(cat);
        JsonObject g = put(new JsonObject(), "indexId", groups.size(), "title", title);
        g.add("SliderPictureCats", cats);
        groups.add(g);
    }

    /** A sale's monthly repayment: 70% of the price over 25 years at the cheapest purchase plan's rate. */
    static void mortgage(Req r, JsonObject p, JsonObject d, boolean buy) {
        if (!buy) return;
        double rate = purchaseRate();
        long price = p.get("price").getAsLong();
        double loan = price * 0.7;
        long monthly = monthlyRepayment(loan, rate, 25);
        String rateStr = String.format(Locale.ROOT, "%.2f", rate);
        JsonObject sq = put(new JsonObject(), "result_loanAmount", String.format(Locale.ROOT, "%,d", Math.round(loan)),
                "result_Repayment", String.format(Locale.ROOT, "%,d", monthly), "result_initAmount", String.format(Locale.ROOT, "%,d", price - Math.round(loan)));
        JsonObject cal = put(new JsonObject(), "price_10k", String.format(Locale.ROOT, "%.1f", price / 10_000.0), "borrowRatio", 0.7, "year", "25",
                "interestRate", rateStr, "buildingType", p.get("maintype").getAsString().equals("residential") ? "residential" : "commercial",
                "result_loanAmount", Math.round(loan), "result_Repayment", monthly, "result_initAmount", price - Math.round(loan));
        cal.add("CalResult_Sqfoot", sq);
        d.add("MortgageCal", cal);
        put(d, "detail_mortage_monthly_rate", money(monthly),
                "detail_mortage_desc1", tr(r, "Monthly repayment") + " " + money(monthly),
                "detail_mortage_desc2", "(70%, 25 " + tr(r, "years") + ", " + rateStr + "%)");
    }

    /** The cheapest purchase plan's rate in percent (mortgage_plans.json): a HIBOR plan's capped rate or a prime plan's. */
    static double purchaseRate() {
        double hibor = MORTGAGE_PLANS.get("hibor").getAsDouble(), prime = MORTGAGE_PLANS.get("prime").getAsDouble(), rate = Double.MAX_VALUE;
        for (JsonElement e : MORTGAGE_PLANS.getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            if (!plan.get("cat").getAsString().equals("purchase")) continue;
            rate = Math.min(rate, plan.get("mode").getAsString().equals("H")
                    ? Math.min(hibor + plan.get("spread").getAsDouble(), prime - plan.get("cap_off").getAsDouble()) : prime - plan.get("off").getAsDouble());
        }
        return rate;
    }

    /** The estate's listings for sale and for rent (this session's view), its deals, its map point and the header links. */
    static void estate(Req r, JsonObject p, JsonObject d, String estateId) {
        JsonArray all = view(r, "search");
        // the estate's own listings, car parks apart, linked as its estate page links them
        JsonObject e = find(ESTATES, "id", estateId);
        String buyUrl = EstateSections.unitsLink(r, e, "buy"), rentUrl = EstateSections.unitsLink(r, e, "rent");
        String estateUrl = r.base + "estate_page/detail/" + estateId, units = maintypes(EstateSections.UNITS);
        put(d, "cat_total_buy", String.valueOf(filter(all, Map.of("estate_id", estateId, "buyRent", "buy", "maintype", units)).size()), "cat_total_buy_url", buyUrl,
                "cat_total_rent", String.valueOf(filter(all, Map.of("estate_id", estateId, "buyRent", "rent", "maintype", units)).size()), "cat_total_rent_url", rentUrl,
                "detail_estate_url", estateUrl);
        d.add("cat_transaction_data_AppPointer", nav(r, estateUrl));
        JsonElement point = MEDIA.getAsJsonObject("estate_points").get(estateId);
        if (point != null) {
            String label = p.get("estate").getAsString() + ", " + p.get("district").getAsString();
            d.add("GoogleMap", put(new JsonObject(), "label", label, "latitude", point.getAsJsonArray().get(0).getAsString(),
                    "longitude", point.getAsJsonArray().get(1).getAsString(), "mapHtml", "", "modalMapHtml", "", "staticMapUrl", "", "staticMapUrlLocal", ""));
            d.add("detail_nearby_map_menu", MapApi.nearbyGroups(estateId));
        }
        JsonArray heads = new JsonArray();
        heads.add(header(r, "estate", p.get("estate").getAsString(), estateUrl));
        String area = r.base + "property/" + p.get("buyRent").getAsString() + "?district=" + URLEncoder.encode(p.get("district").getAsString(), StandardCharsets.UTF_8);
        heads.add(header(r, "district", tr(r, "More in") + " " + p.get("district").getAsString(), area));
        d.add("header_navigations", heads);
    }

    static JsonObject header(Req r, String key, String name, String url) {
        JsonObject h = put(new JsonObject(), "key", key, "name", name, "link", url, "active", false);
        h.add("AppPoiner", nav(r, url));
        return h;
    }

    /** The owner's controls: every action is open to the owner; the statuses come from this session's actions. */
    static JsonObject owner(Req r, JsonObject p, boolean buy) {
        String date = p.get("date").getAsString();
        boolean hidden = flag(p, "hidden"), sold = flag(p, "sold"), leased = flag(p, "leased"), hold = flag(p, "hold");
        String status = hidden ? "Hidden" : sold ? "Sold" : leased ? "Rented" : hold ? "On hold" : "Active";
        JsonObject o = put(new JsonObject(), "adId", p.get("id").getAsString(), "agentAdNo", "", "ownerName", r.user().get("name").getAsString(),
                "buyRent", p.get("buyRent").getAsString(), "fromSearchPage", false, "internalRemarkDesc", "", "isAdminOnhold", false,
                "isPremiumHomeAds", false, "isExpired", false, "postDate", date, "expiryDate", LocalDate.parse(date).plusDays(90).toString(),
                "modifiedDate", date, "premiumHomeAdsPostDate", "", "premiumHomeAdsExpiryDate", "", "statusPremiumHomeAds", "", "showHtml", "",
                "statusDesc", tr(r, status), "statusDistrictRanking", "", "statusGrade", "", "statusHidden", hidden, "statusHoldbyUser", hold,
                "statusPushStr", tr(r, "push this listing to the top"), "statusRent", leased, "statusSold", sold, "statusViewCount", "0",
                "statusApprovalAlert", false, "approvalMessage", "", "isNormal", "1", "contactRankDesc", "", "propertyAdditionInfoDesc", "");
        for (String f : new String[]{"isCopyAble", "isCheckRankAble", "isDeleteAble", "isTransferAble", "isEditable", "isHiddenAble", "isHoldAble",
                "isPushAble", "isRenewAble"}) o.addProperty(f, true);
        put(o, "isSoldAble", buy, "isRentedAble", !buy);
        return o;
    }

    // ---- actions ----

    /** statistic_inc: one more contact tap of its kind (user_action) on the listing (ad_id); answers the listing's contacts. */
    static JsonObject detailAction(Req r) {
        if (!r.p("action").equals("statistic_inc")) return fail("404", "Unknown detail action: " + r.p("action"));
        JsonObject p = find(view(r, "detail"), "id", r.p("ad_id"));
        if (p == null) return fail("404", "No such item: " + r.p("ad_id"));
        String kind = r.p("user_action");
        if (!List.of("phone", "whatsapp", "sms", "wechat").contains(kind)) return refuse("bad_action", "Unknown contact kind: " + kind);
        int n = CONTACT_COUNTS.merge(r.p("ad_id") + "/" + kind, 1, Integer::sum);
        JsonObject res = put(new JsonObject(), "count", n);
        res.add("contacts", contacts(r, p));
        return ok(res);
    }

    /**
     * newmessage / commentcomplaint: an enquiry on a listing (adid) as the form sends it (phone, email, wechat and whatsapp, "0"
     * when not given; message). It needs the message and a phone or a valid email, and is kept for the listing's advertiser.
     */
    static JsonObject message(Req r) {
        if (!r.p("action").equals("newmessage") && !r.p("action").equals("commentcomplaint")) return fail("404", "Unknown message action: " + r.p("action"));
        JsonObject p = find(view(r, "detail"), "id", r.p("adid"));
        if (p == null) return refuse("no_item", "No such listing: " + r.p("adid"));
        String phone = given(r.p("phone")), email = given(r.p("email")), text = r.p("message", "content").trim();
        if (text.isEmpty()) return refuse("no_message", "Please write your message.");
        if (phone.isEmpty() && email.isEmpty()) return refuse("no_contact", "Please give a phone number or an email address.");
        if (!email.isEmpty() && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("bad_email", "Please give a valid email address.");
        JsonObject user = r.user(), m = new JsonObject();
        String name = user != null ? user.get("name").getAsString() : given(r.p("name")).equals("user") || given(r.p("name")).isEmpty() ? "Visitor" : r.p("name");
        put(m, "id", String.valueOf(MESSAGES.size() + 1), "comment_id", String.valueOf(MESSAGES.size() + 1), "comment_adid", p.get("id").getAsString(),
                "name", name, "comment_name", name, "content", text, "comment_content", text, "date", LocalDate.now().toString(),
                "comment_date", LocalDate.now().toString(), "phone", phone, "comment_phone", phone, "comment_email", email,
                "wechat_id", given(r.p("wechat")), "comment_wechat", given(r.p("wechat")), "whatsapp", given(r.p("whatsapp")).equals("1") ? "1" : "0",
                "comment_whatsapp", given(r.p("whatsapp")).equals("1") ? "1" : "0", "comment_owner", p.get("user_id").getAsString(),
                "comment_receiver", p.get("user_id").getAsString(), "userid", user != null ? user.get("user_id").getAsString() : "",
                "comment_type", r.p("action"));
        MESSAGES.add(m);
        JsonObject owner = find(MEMBERS, "user_id", p.get("user_id").getAsString());
        return okMsg("Your message has been sent" + (owner == null ? "." : " to " + owner.get("name").getAsString() + "."), new JsonObject());
    }

    /** A form field the form sends as "0" when it was left empty. */
    static String given(String v) {
        return v == null || v.equals("0") ? "" : v.trim();
    }

    /** The logged-in member's messages: received on their listings (get_comment_owner) or sent by them (get_comment_by_others), newest first. */
    static JsonObject messages(Req r) {
        if (r.s.userId == null) return needLogin(r);
        boolean sent = r.p("action").equals("get_comment_by_others");
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject m : MESSAGES) if ((sent ? m.get("userid") : m.get("comment_owner")).getAsString().equals(r.s.userId)) mine.add(0, m);
        JsonArray arr = new JsonArray();
        mine.forEach(arr::add);
        JsonObject d = data(arr), pagination = put(new JsonObject(), "next", "", "count", mine.size());
        d.add("infos", new JsonObject());
        d.getAsJsonObject("infos").add("pagination", pagination);
        return envelope("1", "1", d);
    }

    /** btn*: the owner's actions on their own listing (adId); the answer's results.msg says what changed. */
    static JsonObject ownerAction(Req r) {
        if (r.s.userId == null) return needLogin(r);
        JsonObject p = find(view(r, "mylisting_search"), "id", r.p("adId"));
        if (p == null) return refuse("no_item", "No such listing: " + r.p("adId"));
        if (!p.get("user_id").getAsString().equals(r.s.userId)) return refuse("not_owner", "This listing is not yours.");
        String action = r.p("action"), title = p.get("title").getAsString();
        boolean buy = p.get("buyRent").getAsString().equals("buy");
        JsonObject c = CHANGES.computeIfAbsent(r.s.id, k -> new ConcurrentHashMap<>()).computeIfAbsent(p.get("id").getAsString(), k -> new JsonObject());
        String msg;
        switch (action) {
            case "btnHidden_set":
            case "btnHidden_unset":
                c.addProperty("hidden", action.endsWith("_set"));
                msg = action.endsWith("_set") ? "\"" + title + "\" is hidden from the search." : "\"" + title + "\" shows in the search again.";
                break;
            case "btnSold_set":
            case "btnSold_unset":
                if (!buy) return refuse("not_for_sale", "A listing for rent cannot be sold.");
                c.addProperty("sold", action.endsWith("_set"));
                msg = action.endsWith("_set") ? "\"" + title + "\" is marked sold." : "\"" + title + "\" is for sale again.";
                break;
            case "btnRent_set":
            case "btnRent_unset":
                if (buy) return refuse("not_for_rent", "A listing for sale cannot be rented.");
                c.addProperty("leased", action.endsWith("_set"));
                msg = action.endsWith("_set") ? "\"" + title + "\" is marked rented." : "\"" + title + "\" is for rent again.";
                break;
            case "btnHold_set":
            case "btnHold_unset":
                c.addProperty("hold", action.endsWith("_set"));
                msg = action.endsWith("_set") ? "\"" + title + "\" is on hold." : "\"" + title + "\" is no longer on hold.";
                break;
            case "btnPush":
                c.addProperty("date", LocalDate.now().toString());
                c.addProperty("pushed", System.nanoTime());
                msg = "\"" + title + "\" is now at the top of the newest listings.";
                break;
            case "btnDelete":
                c.addProperty("deleted", true);
                msg = "\"" + title + "\" is deleted.";
                break;
            case "btnCheckRank": {
                List<JsonObject> same = sort(filter(view(r, "search"), Map.of("district", p.get("district").getAsString(),
                        "buyRent", p.get("buyRent").getAsString())), "date_desc");
                int rank = 1;
                while (rank <= same.size() && !same.get(rank - 1).get("id").equals(p.get("id"))) rank++;
                msg = rank > same.size() ? "\"" + title + "\" is hidden, so it has no rank in the search."
                        : "\"" + title + "\" is number " + rank + " of " + same.size() + " in " + p.get("district").getAsString() + ".";
                break;
            }
            case "btnTransferAdsView": {
                JsonArray users = new JsonArray();
                for (JsonElement e : MEMBERS) {
                    JsonObject m = e.getAsJsonObject();
                    if (!m.get("user_id").getAsString().equals(r.s.userId))
                        users.add(put(new JsonObject(), "user_id", m.get("user_id").getAsString(), "name", m.get("name").getAsString()));
                }
                return ok(users);
            }
            case "btnTransferAds": {
                JsonObject to = find(MEMBERS, "user_id", r.p("newOwnerId"));
                if (to == null || r.p("newOwnerId").equals(r.s.userId)) return refuse("bad_member", "Choose another member to receive the listing.");
                c.addProperty("user_id", r.p("newOwnerId"));
                msg = "\"" + title + "\" now belongs to " + to.get("name").getAsString() + ".";
                break;
            }
            default:
                return fail("404", "Unknown owner action: " + action);
        }
        if (LOGGED.containsKey(action)) logChange(p, LOGGED.get(action)[0], LOGGED.get(action)[1], p.get("price").getAsLong());
        return ok(put(new JsonObject(), "msg", msg));
    }

    // ---- the change log ----

    /** Records a change ([mode], [modeStr]) of listing [p] (as it is now, in its owner's name) now; [from] is the price it had before. */
    static void logChange(JsonObject p, String mode, String modeStr, long from) {
        long to = p.get("price").getAsLong();
        String month = p.get("buyRent").getAsString().equals("rent") ? " / month" : "", id = p.get("id").getAsString();
        JsonObject c = put(new JsonObject(), "id", String.valueOf(CHANGE_LOG.size() + 1), "ad_id", id, "ad_owner", p.get("user_id").getAsString(),
                "big4_agent", "0", "change_mode", mode, "fromprice", String.valueOf(from), "toprice", String.valueOf(to), "title", p.get("title").getAsString(),
                "updated_time", java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        c.add("ChangeLogItemDetail", put(new JsonObject(), "ad_id", id, "mode_str", modeStr, "price_from_str", money(from) + month,
                "price_to_str", money(to) + month, "show_str", flag(p, "hidden") ? "Hidden" : "Shown"));
        CHANGE_LOG.add(c);
    }

    /**
     * property_changelog_search: the logged-in member's listings' changes, newest first, a page at a time; ad_id (the search box)
     * keeps those of a listing by its number or a word of its title.
     */
    static JsonObject changeLog(Req r) {
        if (r.s.userId == null) return needLogin(r);
        String q = r.p("ad_id").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject c : CHANGE_LOG)
            if (c.get("ad_owner").getAsString().equals(r.s.userId) && (q.isEmpty() || c.get("ad_id").getAsString().equals(q)
                    || c.get("title").getAsString().toLowerCase(Locale.ROOT).contains(q))) mine.add(0, c);
        JsonObject res = page(r, mine, c -> {
            JsonObject o = c.deepCopy(), d = o.getAsJsonObject("ChangeLogItemDetail");
            put(d, "ad_id_detail_url", r.base + "property/detail/" + c.get("ad_id").getAsString(), "mode_str", tr(r, d.get("mode_str").getAsString()),
                    "show_str", tr(r, d.get("show_str").getAsString()));
            return o;
        });
        JsonObject pag = res.getAsJsonObject("ListingPaginator");
        // The change log reads the paginator's pages as a list and its next / prev as numbers (0: none).
        JsonArray pages = new JsonArray();
        for (int i = 1; i <= pag.get("pages").getAsInt(); i++) pages.add(i);
        put(pag, "pages", pages, "next", pag.get("page_next").getAsInt(), "prev", pag.get("page_prev").getAsInt());
        JsonObject log = put(new JsonObject(), "count", String.valueOf(mine.size()), "page", pag.get("page").getAsString(),
                "page_limit", pageSize(), "page_show", pageSize());
        log.add("ChangeLogItems", res.get("Items"));
        log.add("ListingPaginator", pag);
        JsonObject out = put(new JsonObject(), "desc", tr(r, "Changes made to your listings"));
        out.add("change_log", log);
        return ok(out);
    }
}
