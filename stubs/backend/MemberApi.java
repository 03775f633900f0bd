// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static backend.BackendServer.needLogin;
import static backend.BackendServer.ok;
import static backend.BackendServer.num;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.page;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * The member centre's own services: the scam phone list, and the shopping cart (each member's unpaid
 * orders from shopping_carts.json, kept in memory: an order can be removed, part of the total paid with
 * the member's cash coupons, or all of it, which pays the orders; a store payment is taken only with a purchase the store reported), and
 * the real-name registration (the names and the proofs of identity and address, kept per member and
 * waiting for review once sent); the profile (the member's record and settings) and its edit form.
 */
final class MemberApi {
    static final JsonArray SCAM_PHONES = BackendServer.load("scam_phones.json").getAsJsonArray();
    private static final JsonObject CARTS = BackendServer.load("shopping_carts.json").getAsJsonObject();
    /** The cash coupon amount each member has put against the cart's total (until paid or cancelled). */
    private static final Map<String, Integer> COUPON_USED = new ConcurrentHashMap<>();
    /** Each member's real-name registration as sent (names, proofs, status WAIT until reviewed). */
    private static final Map<String, JsonObject> REAL_NAMES = new ConcurrentHashMap<>();
    /** The forgotten-password codes emailed, by member ID (the emailed link carries both). */
    private static final Map<String, String> RESET_CODES = new ConcurrentHashMap<>();
    /** The account deletion codes emailed, by member ID. */
    private static final Map<String, String> DELETION_CODES = new ConcurrentHashMap<>();

    private MemberApi() {}

    /** Forgets the cash coupons put against carts and the real-name registrations sent (the data files hold neither). */
    static void reset() {
        COUPON_USED.clear();
        REAL_NAMES.clear();
        RESET_CODES.clear();
        DELETION_CODES.clear();
    }

    static boolean serves(String key) {
        return key.equals("scam_phonelist_dosearch") || key.equals("shopping_cart") || key.equals("shopping_cart_action")
                || key.equals("real_name_authn") || key.equals("real_name_authn_action")
                || key.equals("profile") || key.equals("profile_action") || key.equals("forgetpassword_with_code")
                || key.equals("request_deletion_token") || key.equals("android_deletion_action") || key.equals("apple_deletion_action");
    }

    static JsonObject handle(Req r, String key) {
        if (key.equals("forgetpassword_with_code")) return passwordLink(r);
        if (r.user() == null) return needLogin(r);
        switch (key) {
            case "scam_phonelist_dosearch": {
                // The reported numbers whose digits contain the typed ones, newest first, a page at a time.
                String digits = r.p("phone").replaceAll("\\D", "");
                List<JsonObject> hits = new ArrayList<>();
                for (JsonElement e : SCAM_PHONES) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.get("detail_phone").getAsString().contains(digits)) hits.add(o);
                }
                hits.sort((a, b) -> b.get("created_datetime").getAsString().compareTo(a.get("created_datetime").getAsString()));
                JsonObject res = page(r, hits, o -> o);
                // The list reads prev as a number (0 on the first page).
                JsonObject pag = res.getAsJsonObject("ListingPaginator");
                pag.addProperty("prev", Math.max(0, pag.get("current").getAsInt() - 1));
                return ok(res);
            }
            case "shopping_cart":
                return ok(order(r.user()));
            case "shopping_cart_action":
                return cartAction(r, r.user());
            case "profile":
                return ok(profile(r.user()));
            case "profile_action":
                return profileAction(r, r.user());
            case "real_name_authn":
                return ok(realNameList(r.user()));
            case "real_name_authn_action":
                return realNameAction(r, r.user());
            case "request_deletion_token": {
                // A 10-digit code is emailed to the member; the deletion form sends it back as its token.
                JsonObject u = r.user();
                String code = String.valueOf(1_000_000_000L + java.util.concurrent.ThreadLocalRandom.current().nextLong(9_000_000_000L));
                DELETION_CODES.put(u.get("user_id").getAsString(), code);
                System.getProperties().put("backend.deletionCode." + u.get("email").getAsString(), code); // what reaches the mailbox
                return ok(put(new JsonObject(), "msg", "A verification code was sent to " + u.get("email").getAsString() + "."));
            }
            case "android_deletion_action":
            case "apple_deletion_action": {
                // The emailed code deletes the account: it no longer logs in (the app logs the session out itself).
                JsonObject u = r.user();
                String id = u.get("user_id").getAsString();
                if (r.p("token").isEmpty() || !r.p("token").trim().equals(DELETION_CODES.get(id)))
                    return refuse("token_wrong", "The verification code is wrong.");
                DELETION_CODES.remove(id);
                u.addProperty("deleted", true);
                return ok(put(new JsonObject(), "success", 1, "msg", "Your account was deleted."));
            }
            default:
                return BackendServer.fail("404", "member/" + key + " is not served by this replacement");
        }
    }

    static JsonObject cart(JsonObject u) {
        String id = u.get("user_id").getAsString();
        synchronized (CARTS) {
            if (!CARTS.has(id)) CARTS.add(id, put(new JsonObject(), "cash_coupon_balance", 0, "orders", new JsonArray()));
            return CARTS.getAsJsonObject(id);
        }
    }

    private static int sum(JsonArray orders) {
        int total = 0;
        for (JsonElement e : orders) total += e.getAsJsonObject().get("amountHKD").getAsInt();
        return total;
    }

    private static String hkd(int amount) {
        return "HK$" + String.format("%,d", amount);
    }

    /** The cart as the app's Order: its orders, the total after the cash coupons put against it, the member's coupons. */
    static JsonObject order(JsonObject u) {
        JsonObject cart = cart(u);
        JsonArray orders = cart.getAsJsonArray("orders"), details = new JsonArray();
        for (JsonElement e : orders) {
            JsonObject o = e.getAsJsonObject(), d = new JsonObject();
            int amount = o.get("amountHKD").getAsInt();
            put(d, "orderId", o.get("orderId").getAsString(), "o_id", o.get("orderId").getAsString(), "desc", o.get("desc").getAsString(),
                    "descHtml", o.get("desc").getAsString(), "desc_url", "", "amountHKD", amount, "amountDesc", hkd(amount),
                    "isforAndroidPayment", true, "AndroidpaymentPackageName", o.get("AndroidpaymentPackageName").getAsString(),
                    "isforiOSPayment", false, "debug", false, "invoiceid", "", "payDate", "", "propertyAdId", 0);
            d.add("OrderItems", new JsonArray());
            d.add("OrderAttachments", new JsonArray());
            details.add(d);
        }
        String id = u.get("user_id").getAsString();
        int total = sum(orders), used = Math.min(COUPON_USED.getOrDefault(id, 0), total), balance = cart.get("cash_coupon_balance").getAsInt();
        JsonObject res = new JsonObject();
        res.add("OrderDetails", details);
        put(res, "userId", id, "totalAmountHKD", total - used,
                "totalAmountDesc", used > 0 ? hkd(total - used) + " (" + hkd(used) + " paid by cash coupons)" : hkd(total),
                "partial_payment", used > 0, "partial_payment_amount", used, "userCashCouponAmount", balance - used,
                "userCanUseMaxCashCouponAmount", Math.min(balance - used, total - used), "userMaxCashCouponRatio", "0",
                "userMaxCashCouponError_str", "", "userMaxCashCouponErrorWithReset_str", "", "show_ResetCouponBtn", used > 0,
                "can_use_cashcoupon_before_submit_str", "", "isOversea", 0, "newInvoiceId", "", "note_creditcard_payment", "",
                "onlinepaymentVendor", "", "DEBUG_PAYMENT", 0);
        res.add("otherOnlinePaymentVendors", new JsonArray());
        return res;
    }

    static JsonObject cartAction(Req r, JsonObject u) {
        JsonObject cart = cart(u);
        JsonArray orders = cart.getAsJsonArray("orders");
        String id = u.get("user_id").getAsString();
        switch (r.p("action")) {
            case "deleteItem":
                for (int i = 0; i < orders.size(); i++)
                    if (orders.get(i).getAsJsonObject().get("orderId").getAsString().equals(r.p("orderId"))) {
                        orders.remove(i);
                        if (orders.size() == 0) COUPON_USED.remove(id);
                        return okMsg("The order was removed.", null);
                    }
                return refuse("order_not_found", "This order is not in your cart.");
            case "cancel_all_coupon_used":
                COUPON_USED.remove(id);
                return okMsg("The cash coupons are no longer used.", null);
            case "make_payment":
                if (r.p("payment_source").equals("CASHCOUPON") && r.p("partial_payment_amount").isEmpty()) {
                    // The whole total paid with the cash coupons put against it: the orders are paid (an invoice, a coupon log entry).
                    int used = COUPON_USED.getOrDefault(id, 0);
                    if (orders.size() == 0 || used < sum(orders)) return refuse("payment_not_verified", "The cash coupons do not cover the total.");
                    MemberMoneyApi.paidWithCoupons(u, orders, sum(orders));
                    while (orders.size() > 0) orders.remove(0);
                    COUPON_USED.remove(id);
                    return okMsg("Your orders are paid with cash coupons.", null);
                }
                if (r.p("payment_source").equals("CASHCOUPON")) {
                    // Part of the total paid with cash coupons: at most what the member holds and what is still due.
                    int amount = (int) num(r.p("partial_payment_amount"), 0), used = COUPON_USED.getOrDefault(id, 0);
                    int balance = cart.get("cash_coupon_balance").getAsInt() - used, due = sum(orders) - used;
                    if (amount <= 0 || amount > balance || amount > due)
                        return refuse("coupon_invalid", "You can use between $1 and $" + Math.min(balance, due) + " of cash coupons.");
                    COUPON_USED.merge(id, amount, Integer::sum);
                    return okMsg(hkd(amount) + " of cash coupons is put against your cart.", null);
                }
                // A store or card payment needs the purchase the store reported; none is made here, so nothing is paid.
                return refuse("payment_not_verified", "The payment could not be verified. Nothing was charged.");
            default:
                return refuse("action_unknown", "This cart action is not served by this replacement.");
        }
    }

    /** The registration on file (contacts: none or the one sent) with the notes the form shows. */
    static JsonObject realNameList(JsonObject u) {
        JsonObject reg = REAL_NAMES.get(u.get("user_id").getAsString()), res = new JsonObject();
        JsonArray contacts = new JsonArray();
        if (reg != null) contacts.add(put(new JsonObject(), "contact_id", reg.get("contact_id").getAsString(),
                "contact_name", reg.get("contact_name").getAsString(), "contact_name_eng", reg.get("contact_name_eng").getAsString(),
                "contact_status", reg.get("status").getAsString()));
        res.add("contacts", contacts);
        res.add("items", contacts.deepCopy());
        res.add("notes", put(new JsonObject(), "newRemind", "Please note: the details you send are checked by our staff and must be true.",
                "editRemind", "Please note: changed details are checked by our staff again.",
                "remark", "Upload one picture or PDF of your identity card and one of a proof of address."));
        res.addProperty("max_pic", 1);
        return res;
    }

    private static JsonObject picForm(JsonArray items) {
        JsonObject f = put(new JsonObject(), "isAcceptPdf", true, "maxPic", 1, "minPic", 1, "isEditEnable", true);
        JsonArray out = new JsonArray();
        if (items != null) for (JsonElement e : items) {
            JsonObject i = e.getAsJsonObject();
            out.add(put(new JsonObject(), "pic_id", i.has("pic_id") && !i.get("pic_id").getAsString().isEmpty() ? i.get("pic_id").getAsString() : "0",
                    "pic_file_name", i.get("pic_file_name").getAsString(), "upload_temp_url", i.get("pic_file_name").getAsString()));
        }
        f.add("PicFormItems", out);
        return f;
    }

    private static JsonArray proofs(String json) {
        try {
            JsonElement e = JsonParser.parseString(json);
            JsonArray sent = new JsonArray(); // only files the picture service stored
            if (e.isJsonArray()) for (JsonElement i : e.getAsJsonArray())
                if (PictureApi.STORED.containsKey(i.getAsJsonObject().get("pic_file_name").getAsString())) sent.add(i);
            return sent;
        } catch (RuntimeException ex) {
            return new JsonArray();
        }
    }

    static JsonObject realNameAction(Req r, JsonObject u) {
        String id = u.get("user_id").getAsString();
        JsonObject reg = REAL_NAMES.get(id);
        switch (r.p("action")) {
            case "loadForm": {
                JsonObject form = put(new JsonObject(), "contact_id", reg == null ? 0 : reg.get("contact_id").getAsInt(),
                        "contact_name", reg == null ? "" : reg.get("contact_name").getAsString(),
                        "contact_name_eng", reg == null ? "" : reg.get("contact_name_eng").getAsString(),
                        "mode", r.p("mode"), "approvalStatus", reg == null ? "" : reg.get("status").getAsString(),
                        "statusDesc", reg == null ? "" : "Waiting for review (sent " + reg.get("sent").getAsString() + ")");
                form.add("identityPicForm", picForm(reg == null ? null : reg.getAsJsonArray("identity")));
                form.add("addressPicForm", picForm(reg == null ? null : reg.getAsJsonArray("address")));
                return ok(form);
            }
            case "submitForm": {
                // The form's rules: a Chinese name of at most 6 characters or an English one of 3 to 50, and one proof of each kind.
                String chi = r.p("contact_name").trim(), eng = r.p("contact_name_eng").trim();
                if (chi.isEmpty() && eng.isEmpty()) return refuse("name_required", "Please enter your name.");
                if (chi.length() > 6) return refuse("name_invalid", "The Chinese name can have at most 6 characters.");
                if (!eng.isEmpty() && (eng.length() < 3 || eng.length() > 50)) return refuse("name_invalid", "The English name must have 3 to 50 characters.");
                JsonArray identity = proofs(r.p("identityPicForm")), address = proofs(r.p("addressPicForm"));
                if (identity.size() == 0) return refuse("proof_required", "Please upload a proof of identity.");
                if (address.size() == 0) return refuse("proof_required", "Please upload a proof of address.");
                JsonObject next = put(new JsonObject(), "contact_id", reg == null ? String.valueOf(BackendServer.IDS.incrementAndGet()) : reg.get("contact_id").getAsString(),
                        "contact_name", chi, "contact_name_eng", eng, "status", "WAIT", "sent", java.time.LocalDate.now().toString());
                next.add("identity", identity);
                next.add("address", address);
                REAL_NAMES.put(id, next);
                return okMsg("Your real-name registration was sent. We will review it soon.", realNameList(u));
            }
            default:
                return refuse("action_unknown", "This action is not served by this replacement.");
        }
    }

    /** The member's profile as the profile screen reads it, from the member's record. */
    static JsonObject profile(JsonObject u) {
        JsonObject reg = REAL_NAMES.get(u.get("user_id").getAsString());
        JsonObject p = put(new JsonObject(), "userId", u.get("user_id").getAsString(), "name", u.get("name").getAsString(),
                "email", u.get("email").getAsString(), "email_verify", u.has("email_verified") && u.get("email_verified").getAsBoolean(),
                "mobile", u.get("phone").getAsString(), "mobile_verify", !u.has("phone_verified") || u.get("phone_verified").getAsBoolean(), "isPasswordEditable", true, "isPasswordSet", true,
                "userLang", u.has("lang") ? u.get("lang").getAsString() : "en",
                "isReceiveMembershipNewsLetter", u.has("newsletter") && u.get("newsletter").getAsBoolean(),
                "isSendNearExpiredAdEmail", u.has("send_expire_ad_email") && u.get("send_expire_ad_email").getAsBoolean(),
                "isShowNearExpiredAdEmail", u.get("is_agent").getAsBoolean(), "isPlanUser", false, "status_desc", "",
                "verify_code", "", "isSavingCreditCardtoPaypal", false,
                "real_name_verify", false, "real_name_verify_name", reg == null ? "" : reg.get("contact_name_eng").getAsString(),
                "real_name_status_desc", reg == null ? "Not registered" : "Waiting for review", "show_real_name_authn", true);
        p.add("showHtml", com.google.gson.JsonNull.INSTANCE);
        return p;
    }

    /** profile_edit: the name (1 to 50 characters; the form leaves a cleared name out), the password (6 to 20 with a letter and a digit) and the settings. */
    static JsonObject profileAction(Req r, JsonObject u) {
        BackendServer.parse(r.p("form_data"), r.p); // the edit form posts its fields packed in form_data
        switch (r.p("action")) {
            case "profile_edit": {
                String name = r.p("name").trim(), password = r.p("password");
                if (name.isEmpty() || name.length() > 50) return refuse("name_invalid", "Please enter a name of 1 to 50 characters.");
                if (!password.isEmpty() && !password.matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}$"))
                    return refuse("password_invalid", "The password needs 6 to 20 characters with letters and digits.");
                if (!name.isEmpty()) u.addProperty("name", name);
                if (!password.isEmpty()) u.addProperty("password_sha256", BackendServer.sha256(password));
                if (!r.p("userLang").isEmpty()) u.addProperty("lang", r.p("userLang"));
                if (!r.p("newsletter").isEmpty()) u.addProperty("newsletter", r.p("newsletter").equals("on"));
                if (!r.p("send_expire_ad_email").isEmpty()) u.addProperty("send_expire_ad_email", r.p("send_expire_ad_email").equals("on"));
                return okMsg("Your profile was saved.", profile(u));
            }
            case "request_email_modify":
                if (!r.p("register_email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("email_invalid", "Please enter a valid email.");
                if (BackendServer.find(BackendServer.MEMBERS, "email", r.p("register_email")) != null) return refuse("email_used", "This email is already registered.");
                return okMsg("A confirmation link was sent to " + r.p("register_email") + ".", null);
            default:
                return refuse("action_unknown", "This action is not served by this replacement.");
        }
    }

    /**
     * A forgotten password (register_action): request_password_change_email records a code for the member of the
     * email or phone given (the emailed link carries it); request_password_change checks the link's member and code and
     * the form's password rules (6 to 20 characters with a letter and a digit) and stores the new password.
     */
    static JsonObject passwordReset(Req r) {
        if (!ValuationApi.human(r)) return refuse("turnstile", "Please verify that you are human first.");
        if (r.p("action").equals("request_password_change_email")) {
            JsonObject m = BackendServer.find(BackendServer.MEMBERS, "email", r.p("username").trim());
            if (m == null) m = BackendServer.find(BackendServer.MEMBERS, "phone", r.p("username").trim());
            if (m == null) return refuse("member_unknown", "No member has this email or phone number.");
            RESET_CODES.put(m.get("user_id").getAsString(), java.util.UUID.randomUUID().toString().substring(0, 8));
            return okMsg("A link to reset your password was sent to " + m.get("email").getAsString() + ".", null);
        }
        JsonObject m = resetMember(r.p("user_id"), r.p("email_verify_code"));
        if (m == null) return refuse("link_invalid", "This reset link is not valid or was used already.");
        if (!r.p("new_password").matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}$"))
            return refuse("password_invalid", "The password needs 6 to 20 characters with letters and digits.");
        m.addProperty("password_sha256", BackendServer.sha256(r.p("new_password")));
        RESET_CODES.remove(m.get("user_id").getAsString());
        return okMsg("Your password was changed. Please log in with the new one.", null);
    }

    /** The emailed reset link (member/forgetpassword_with_code?user_id=..&code=..): its member's email, ID and code. */
    private static JsonObject passwordLink(Req r) {
        JsonObject m = resetMember(r.p("user_id"), r.p("code"));
        if (m == null) return refuse("link_invalid", "This reset link is not valid or was used already.");
        return ok(put(new JsonObject(), "userEmail", m.get("email").getAsString(), "userId", m.get("user_id").getAsString(),
                "emailVerifyCode", r.p("code")));
    }

    /** The member whose reset code is [code], if one was emailed. */
    private static JsonObject resetMember(String id, String code) {
        return !code.isEmpty() && code.equals(RESET_CODES.get(id)) ? BackendServer.find(BackendServer.MEMBERS, "user_id", id) : null;
    }

    /** The link the mail to [email] carries: the password reset's (its last code) or the address check's (emailverify_with_code). */
    static String emailedLink(String email, String page) {
        JsonObject m = BackendServer.find(BackendServer.MEMBERS, "email", email);
        String id = m.get("user_id").getAsString();
        String code = page.equals("emailverify_with_code") ? BackendServer.sha256(id + m.get("email").getAsString()).substring(0, 12) : RESET_CODES.get(id);
        return "https://www.primary.example/en/member/" + page + "?user_id=" + id + "&code=" + code;
    }

    /** A plan renewal's invoice (PlanApi): one more order in the member's cart, paid as the cart's other orders are. */
    static void addPlanOrder(JsonObject u, String invoiceId, String desc, int amount) {
        cart(u).getAsJsonArray("orders").add(put(new JsonObject(), "orderId", "O-" + invoiceId, "desc", desc, "amountHKD", amount,
                "AndroidpaymentPackageName", "plan_renewal"));
    }
}
