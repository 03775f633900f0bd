// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static backend.BackendServer.needLogin;
import static backend.BackendServer.num;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.page;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * The member's money (member_money.json): cash coupons bought into the cart (at least the minimum), their log
 * (bought, used, given and received, the balance after each from the cart's coupon balance), given to the members
 * the member may give to; credits bought into the cart, paid only through the store (whose billing reports no
 * purchase here, so nothing is credited); the paid invoices and the cart's unpaid orders; for a plan owner, the cash
 * coupons the plan's users spent on their invoices.
 */
final class MemberMoneyApi {
    private static final JsonObject DATA = BackendServer.load("member_money.json").getAsJsonObject();
    private static final Set<String> KEYS = Set.of("purchase_cashcoupon", "purchase_cashcoupon_action", "cashcoupon_log_search",
            "cashcoupon_transfer_action", "cashcoupon_usagerecord_search", "purchase_garvinex", "purchase_garvinex_action", "payment_history");

    private MemberMoneyApi() {}

    static boolean serves(String key) {
        return KEYS.contains(key);
    }

    /** The member's own money records (an empty record for a member the file does not name). */
    private static JsonObject of(String id) {
        JsonObject members = DATA.getAsJsonObject("members");
        synchronized (members) {
            if (!members.has(id)) members.add(id, new JsonObject());
            JsonObject m = members.getAsJsonObject(id);
            for (String list : new String[]{"invoices", "coupon_log", "transfer_to"}) if (!m.has(list)) m.add(list, new JsonArray());
            return m;
        }
    }

    private static String id(JsonObject u) {
        return u.get("user_id").getAsString();
    }

    /** What the member centre offers: buying credits and cash coupons, and giving coupons to the members one may give to. */
    static void flags(JsonObject u, JsonObject o) {
        if (u == null) return;
        boolean gives = of(id(u)).getAsJsonArray("transfer_to").size() > 0;
        put(o, "showPurchaseGarvinexBtn", DATA.getAsJsonArray("credit_packages").size() > 0, "canPurchaseCashCoupon", DATA.has("cash_coupon_min_buy"),
                "canTranserCashCoupon", gives);
    }

    static JsonObject handle(Req r, String key) {
        JsonObject u = r.user();
        if (u == null) return needLogin(r);
        switch (key) {
            case "purchase_cashcoupon":
                return ok(put(new JsonObject(), "minBuyHKD", DATA.get("cash_coupon_min_buy").getAsString()));
            case "purchase_cashcoupon_action": {
                int min = DATA.get("cash_coupon_min_buy").getAsInt(), amount = (int) num(r.p("amount"), 0);
                if (amount < min) return refuse("amount_invalid", "Cash coupons are bought from HK$" + String.format("%,d", min) + ".");
                return addOrder(u, "Cash coupons: HK$" + String.format("%,d", amount), amount, "");
            }
            case "cashcoupon_log_search":
                return ok(couponLog(r, u));
            case "cashcoupon_transfer_action":
                return transfer(r, u);
            case "cashcoupon_usagerecord_search":
                return ok(usageRecords(r, u));
            case "purchase_garvinex":
                return ok(credits());
            case "purchase_garvinex_action": {
                for (JsonElement e : DATA.getAsJsonArray("credit_packages")) {
                    JsonObject p = e.getAsJsonObject();
                    if (p.get("package_id").getAsString().equals(r.p("id")) && r.p("mode").equals("normal_package"))
                        return addOrder(u, "Credits: " + p.get("credits").getAsString(), p.get("amount").getAsInt(), p.get("product_id").getAsString());
                }
                return refuse("package_invalid", "Please choose a credits package.");
            }
            default:
                return ok(invoices(r, u));
        }
    }

    private static JsonObject addOrder(JsonObject u, String desc, int amount, String product) {
        JsonObject order = put(new JsonObject(), "orderId", "O-" + BackendServer.IDS.incrementAndGet(), "desc", desc, "amountHKD", amount,
                "AndroidpaymentPackageName", product);
        MemberApi.cart(u).getAsJsonArray("orders").add(order);
        return okMsg(desc + " is in your shopping cart.", order);
    }

    /** The credit packages with their store products; the member's credit coupons (none are kept here). */
    private static JsonObject credits() {
        JsonArray packages = new JsonArray();
        StringBuilder table = new StringBuilder("<table>");
        for (JsonElement e : DATA.getAsJsonArray("credit_packages")) {
            JsonObject p = e.getAsJsonObject();
            String name = p.get("credits").getAsString() + " credits - HK$" + String.format("%,d", p.get("amount").getAsInt());
            JsonObject store = put(new JsonObject(), "id", p.get("package_id").getAsString(), "name", name, "name_eng", name,
                    "price", p.get("amount").getAsString(), "service_charge", "0", "product_id", p.get("product_id").getAsString(),
                    "parent_id", "", "name_render", name, "price_render", "HK$" + p.get("amount").getAsString());
            JsonObject g = put(new JsonObject(), "package_id", p.get("package_id").getAsString(), "package_amount", p.get("amount").getAsString(),
                    "package_garvinex_plan", "0", "package_garvinex_user", p.get("credits").getAsString(), "package_mode", "normal_package");
            g.add("AndroidPackage", store);
            packages.add(g);
            table.append("<tr><td>").append(name).append("</td></tr>");
        }
        JsonObject res = put(new JsonObject(), "introDescHtml", "<p>Credits pay for listing packages and top-of-list places.</p>",
                "priceTableHtml", table.append("</table>").toString(), "showHtml", "", "garvinex_type", "USER",
                "isForceAndroidPayment", DATA.get("credits_store_payment").getAsBoolean());
        res.add("GarvinexPackages", packages);
        res.add("Coupons", new JsonArray());
        return res;
    }

    /** The coupon log, newest first, each entry with the balance after it (the cart's balance after the newest). */
    private static JsonObject couponLog(Req r, JsonObject u) {
        JsonObject res = page(r, couponRows(r, u), o -> o);
        res.add("searchItems", searchItems("Entry", "action", "Remark", "remark"));
        res.addProperty("note", "Your cash coupons: HK$" + String.format("%,d", MemberApi.cart(u).get("cash_coupon_balance").getAsInt()));
        return res;
    }

    /** A file the app downloads: its bytes and content type. */
    record Download(byte[] body, String type) {}

    /**
     * The files the app downloads, in the format it saves each as: the coupon log (downloadExcel=1, .csv), the plan
     * owner's users' coupon usage (cashcoupon_usagerecord_exceldownload, its search sent as one encoded query, .xlsx),
     * the cash coupons the member and those he gives to hold (cashcoupon_usagerecord_assigned_member_only, .xlsx), the
     * plan statistics (statistic_doaction download_excel / download_property_excel, .csv) and the plan's credit log
     * (garvinex_log_excel, .xlsx); null for any other request or a logged-out one.
     */
    static Download download(Req r) {
        JsonObject u = r.user();
        String key = r.segs.size() < 2 ? "" : r.segs.get(1);
        if (u == null) return null;
        List<String[]> rows = new ArrayList<>();
        switch (key) {
            case "cashcoupon_log_search":
                if (!r.p("downloadExcel").equals("1")) return null;
                rows.add(new String[]{"Time", "Entry", "Amount", "Balance", "Remark"});
                for (JsonObject row : couponRows(r, u))
                    rows.add(new String[]{row.get("usage_time").getAsString(), row.get("usageActionDesc").getAsString(), row.get("usage_amount").getAsString(),
                            row.get("usage_remain_amount").getAsString(), row.get("usage_remark").getAsString()});
                return csv(rows);
            case "cashcoupon_usagerecord_exceldownload":
                for (String k : new ArrayList<>(r.p.keySet())) if (k.contains("=")) BackendServer.parse(k, r.p);
                rows.add(new String[]{"Invoice no.", "Invoice date", "Member ID", "Member", "Total including cash coupons", "Cash coupons used", "Paid", "Items"});
                for (JsonObject row : usageRows(r, u)) {
                    List<String> items = new ArrayList<>();
                    for (JsonElement i : row.getAsJsonArray("detail_order_items")) items.add(i.getAsString());
                    rows.add(new String[]{row.get("detail_invoice_no").getAsString(), row.get("detail_invoice_date").getAsString(), row.get("detail_user_id").getAsString(),
                            row.get("detail_username").getAsString(), row.get("detail_total_price_include_cash_coupon").getAsString(),
                            row.get("detail_cash_coupon_total_used").getAsString(), row.get("detail_paid_price").getAsString(), String.join("; ", items)});
                }
                return xlsx(rows);
            case "cashcoupon_usagerecord_assigned_member_only": {
                rows.add(new String[]{"Member ID", "Name", "Cash coupons (HK$)"});
                List<String> ids = new ArrayList<>(List.of(id(u)));
                for (JsonElement e : of(id(u)).getAsJsonArray("transfer_to")) ids.add(e.getAsString());
                for (String mid : ids) {
                    JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", mid);
                    rows.add(new String[]{mid, m.get("name").getAsString(), MemberApi.order(m).get("userCashCouponAmount").getAsString()});
                }
                return xlsx(rows);
            }
            case "statistic_doaction":
                if (!r.p("action").startsWith("download_")) return null;
                rows = PlanApi.statisticRows(r, id(u));
                return rows == null ? null : csv(rows);
            case "garvinex_log_excel":
                rows = PlanApi.logRows(r, id(u));
                return rows == null ? null : xlsx(rows);
            default:
                return null;
        }
    }

    private static Download csv(List<String[]> rows) {
        StringBuilder csv = new StringBuilder();
        for (String[] row : rows) {
            for (int i = 0; i < row.length; i++) csv.append(i == 0 ? "" : ",").append('"').append(row[i].replace("\"", "\"\"")).append('"');
            csv.append("\r\n");
        }
        return new Download(csv.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8), "text/csv; charset=utf-8");
    }

    /** A workbook of one sheet (Office Open XML, the cells as inline strings), written with the JDK's zip classes. */
    private static Download xlsx(List<String[]> rows) {
        StringBuilder sheet = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>"
                + "<worksheet xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\"><sheetData>");
        for (int r = 0; r < rows.size(); r++) {
            sheet.append("<row r=\"").append(r + 1).append("\">");
            for (int c = 0; c < rows.get(r).length; c++)
                sheet.append("<c r=\"").append((char) ('A' + c)).append(r + 1).append("\" t=\"inlineStr\"><is><t>")
                        .append(rows.get(r)[c].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")).append("</t></is></c>");
            sheet.append("</row>");
        }
        String rel = "http://schemas.openxmlformats.org/officeDocument/2006/relationships", pkg = "http://schemas.openxmlformats.org/package/2006/";
        String[][] parts = {
                {"[Content_Types].xml", "<Types xmlns=\"" + pkg + "content-types\"><Default Extension=\"rels\" ContentType=\"application/vnd.openxmlformats-package.relationships+xml\"/>"
                        + "<Default Extension=\"xml\" ContentType=\"application/xml\"/>"
                        + "<Override PartName=\"/xl/workbook.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet.main+xml\"/>"
                        + "<Override PartName=\"/xl/worksheets/sheet1.xml\" ContentType=\"application/vnd.openxmlformats-officedocument.spreadsheetml.worksheet+xml\"/></Types>"},
                {"_rels/.rels", "<Relationships xmlns=\"" + pkg + "relationships\"><Relationship Id=\"rId1\" Type=\"" + rel + "/officeDocument\" Target=\"xl/workbook.xml\"/></Relationships>"},
                {"xl/workbook.xml", "<workbook xmlns=\"http://schemas.openxmlformats.org/spreadsheetml/2006/main\" xmlns:r=\"" + rel + "\">"
                        + "<sheets><sheet name=\"Sheet1\" sheetId=\"1\" r:id=\"rId1\"/></sheets></workbook>"},
                {"xl/_rels/workbook.xml.rels", "<Relationships xmlns=\"" + pkg + "relationships\"><Relationship Id=\"rId1\" Type=\"" + rel + "/worksheet\" Target=\"worksheets/sheet1.xml\"/></Relationships>"},
                {"xl/worksheets/sheet1.xml", sheet.append("</sheetData></worksheet>").toString()}};
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(out)) {
            for (String[] part : parts) {
                zip.putNextEntry(new java.util.zip.ZipEntry(part[0]));
                zip.write(part[1].getBytes(java.nio.charset.StandardCharsets.UTF_8));
                zip.closeEntry();
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return new Download(out.toByteArray(), "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
    }

    private static List<JsonObject> couponRows(Req r, JsonObject u) {
        JsonArray log = of(id(u)).getAsJsonArray("coupon_log");
        int remain = MemberApi.cart(u).get("cash_coupon_balance").getAsInt();
        List<JsonObject> rows = new ArrayList<>();
        for (int i = log.size() - 1; i >= 0; i--) {
            JsonObject e = log.get(i).getAsJsonObject();
            int amount = e.get("amount").getAsInt();
            JsonObject row = put(new JsonObject(), "usage_id", e.get("usage_id").getAsString(), "usage_time", e.get("time").getAsString(),
                    "usageActionDesc", e.get("action").getAsString(), "usage_amount", (amount > 0 ? "+" : "") + amount,
                    "usage_remain_amount", String.valueOf(remain), "usage_remark", e.get("remark").getAsString(), "usage_logMode", amount > 0 ? "IN" : "OUT",
                    "userName", u.get("name").getAsString(), "usage_userid", id(u), "isRevertable", revertable(e), "revertAllowHrLimit", 24);
            row.add("Contacts", new JsonArray());
            if (matches(r, row.get(r.p("item").equals("remark") ? "usage_remark" : "usageActionDesc").getAsString())) rows.add(row);
            remain -= amount;
        }
        return rows;
    }

    /**
     * The plan owner's usage record: each coupon use of the owner's plans' users that paid one of their invoices
     * (a log entry taking coupons off, remarked with the invoice), newest first; the header's search by invoice
     * number or member, or both when no type is chosen (search_type / input_value, or item / name) and by payment
     * date (search_start_date to search_end_date, as the date picker writes them, e.g. 2026-01-05).
     */
    private static JsonObject usageRecords(Req r, JsonObject u) {
        java.time.LocalDate from = day(r.p("search_start_date")), to = day(r.p("search_end_date"));
        JsonObject res = page(r, usageRows(r, u), o -> o);
        res.add("searchItems", searchItems("Invoice no.", "invoice_no", "Member", "member"));
        res.add("SearchForm", put(new JsonObject(), "search_start_date", from == null ? "" : from.toString(), "search_end_date", to == null ? "" : to.toString()));
        return res;
    }

    private static List<JsonObject> usageRows(Req r, JsonObject u) {
        List<String> users = new ArrayList<>();
        synchronized (PlanApi.PLANS) {
            for (String pid : PlanApi.PLANS.keySet()) {
                JsonObject plan = PlanApi.PLANS.getAsJsonObject(pid);
                if (!plan.get("owner").getAsString().equals(id(u))) continue;
                for (JsonElement e : plan.getAsJsonArray("users")) users.add(e.getAsJsonObject().get("user_id").getAsString());
            }
        }
        String type = r.p("search_type").isEmpty() ? r.p("item") : r.p("search_type");
        String words = (r.p("search_type").isEmpty() ? r.p("name") : r.p("input_value")).toLowerCase();
        java.time.LocalDate from = day(r.p("search_start_date")), to = day(r.p("search_end_date"));
        List<JsonObject> rows = new ArrayList<>();
        for (String uid : users) {
            JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", uid), money = of(uid);
            for (JsonElement e : money.getAsJsonArray("coupon_log")) {
                JsonObject use = e.getAsJsonObject(), v = BackendServer.find(money.getAsJsonArray("invoices"), "invoiceId", use.get("remark").getAsString());
                if (use.get("amount").getAsInt() >= 0 || v == null) continue;
                java.time.LocalDate date = day(v.get("invoiceDate").getAsString());
                String field = type.equals("invoice_no") ? v.get("invoiceId").getAsString() : type.equals("member") ? uid + " " + m.get("name").getAsString()
                        : v.get("invoiceId").getAsString() + " " + uid + " " + m.get("name").getAsString();
                if (!field.toLowerCase().contains(words) || from != null && date.isBefore(from) || to != null && date.isAfter(to)) continue;
                int used = -use.get("amount").getAsInt(), total = 0;
                JsonArray items = new JsonArray();
                for (JsonElement i : v.getAsJsonArray("items")) {
                    total += i.getAsJsonObject().get("amount").getAsInt();
                    items.add(i.getAsJsonObject().get("desc").getAsString());
                }
                JsonObject row = put(new JsonObject(), "invoice_id", v.get("invoiceId").getAsString(), "detail_invoice_no", v.get("invoiceId").getAsString(),
                        "detail_invoice_date", v.get("invoiceDate").getAsString(), "detail_user_id", uid, "detail_username", m.get("name").getAsString(),
                        "detail_total_price_include_cash_coupon", "HK$" + String.format("%,d", total), "detail_cash_coupon_total_used", "HK$" + String.format("%,d", used),
                        "detail_cash_coupon_total_used_ratio", Math.round(used * 100.0 / total) + "%", "detail_paid_price", "HK$" + String.format("%,d", total - used),
                        "detail_pdf_download_path", "", "detail_is_debug", false, "time", use.get("time").getAsString());
                row.add("detail_order_items", items);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("time").getAsString().compareTo(a.get("time").getAsString()));
        return rows;
    }

    /** A date as year-month-day, its month and day with or without a leading zero; null when empty. */
    private static java.time.LocalDate day(String s) {
        if (s.isEmpty()) return null;
        String[] p = s.split("\\D+");
        return java.time.LocalDate.of(Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2]));
    }

    /** A transfer the giver may still take back: within 24 hours. */
    private static boolean revertable(JsonObject e) {
        return e.has("to") && java.time.LocalDateTime.parse(e.get("time").getAsString().replace(' ', 'T')).isAfter(java.time.LocalDateTime.now().minusHours(24));
    }

    /** The header's search: the words (name) in the chosen field (item), when both are given. */
    private static boolean matches(Req r, String field) {
        return r.p("item").isEmpty() || field.toLowerCase().contains(r.p("name").toLowerCase());
    }

    private static JsonArray searchItems(String... nameValue) {
        JsonArray a = new JsonArray();
        for (int i = 0; i + 1 < nameValue.length; i += 2) a.add(put(new JsonObject(), "name", nameValue[i], "value", nameValue[i + 1]));
        return a;
    }

    /** The cart's [orders] paid with [amount] of cash coupons: a paid invoice and its coupon log entry. */
    static void paidWithCoupons(JsonObject u, JsonArray orders, int amount) {
        String invoiceId = "INV-" + BackendServer.IDS.incrementAndGet(), today = java.time.LocalDate.now().toString();
        JsonArray items = new JsonArray();
        for (JsonElement e : orders)
            items.add(put(new JsonObject(), "desc", e.getAsJsonObject().get("desc").getAsString(), "amount", e.getAsJsonObject().get("amountHKD").getAsInt()));
        JsonObject invoice = put(new JsonObject(), "invoiceId", invoiceId, "invoiceDate", today, "payDate", today, "paymethod", "Cash coupons");
        invoice.add("items", items);
        of(id(u)).getAsJsonArray("invoices").add(invoice);
        log(u, "Paid an order", -amount, invoiceId, null);
    }

    private static void log(JsonObject u, String action, int amount, String remark, String to) {
        JsonObject e = put(new JsonObject(), "usage_id", String.valueOf(BackendServer.IDS.incrementAndGet()), "time",
                java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' '), "action", action, "amount", amount, "remark", remark);
        if (to != null) e.addProperty("to", to);
        of(id(u)).getAsJsonArray("coupon_log").add(e);
        JsonObject cart = MemberApi.cart(u);
        cart.addProperty("cash_coupon_balance", cart.get("cash_coupon_balance").getAsInt() + amount);
    }

    /**
     * search_agent: the members one may give coupons to, with what each holds; giveCashCoupon moves an amount to one;
     * cancelTransfer takes a transfer of the last 24 hours back while the receiver still holds it.
     */
    private static JsonObject transfer(Req r, JsonObject u) {
        JsonArray to = of(id(u)).getAsJsonArray("transfer_to");
        // What the member holds less what is put against his cart (MemberApi's order).
        int balance = MemberApi.order(u).get("userCashCouponAmount").getAsInt();
        switch (r.p("action")) {
            case "search_agent": {
                BackendServer.parse(r.p("form"), r.p);
                List<JsonObject> rows = new ArrayList<>();
                for (JsonElement e : to) {
                    JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", e.getAsString());
                    if (!matches(r, r.p("item").equals("id") ? id(m) : m.get("name").getAsString())) continue;
                    rows.add(put(new JsonObject(), "id", id(m), "contact_userid", id(m), "user_name", m.get("name").getAsString(),
                            "contact_name", m.get("name").getAsString(), "contact_name_eng", "", "big4Agency", "", "contact_agency_personal_number", "",
                            "contact_phone_1", m.get("phone").getAsString(), "user_cash_coupon", MemberApi.cart(m).get("cash_coupon_balance").getAsString(),
                            "UserCashCouponRatio", "100", "contact_avatar_pic", put(new JsonObject(), "isPdf", false, "thumbnail", put(new JsonObject(), "url", ""))));
                }
                JsonObject res = page(r, rows, o -> o);
                res.add("Return_Contacts", res.remove("Items"));
                res.add("searchItems", searchItems("Name", "name", "Member ID", "id"));
                put(res, "cashCouponTotal", String.valueOf(balance), "cashCouponExample_str", "", "cashCouponSelectedItems", "");
                return ok(res);
            }
            case "giveCashCoupon": {
                JsonObject m = null;
                for (JsonElement e : to) if (e.getAsString().equals(r.p("userId"))) m = BackendServer.find(BackendServer.MEMBERS, "user_id", e.getAsString());
                if (m == null) return refuse("member_invalid", "You can't give cash coupons to this member.");
                int amount = (int) num(r.p("amount"), 0);
                if (amount <= 0 || amount > balance) return refuse("amount_invalid", "You can give between HK$1 and HK$" + String.format("%,d", balance) + ".");
                log(u, "Given to " + m.get("name").getAsString(), -amount, "", id(m));
                log(m, "Received from " + u.get("name").getAsString(), amount, "", null);
                return okMsg("HK$" + String.format("%,d", amount) + " of cash coupons was given to " + m.get("name").getAsString() + ".", null);
            }
            case "cancelTransfer": {
                JsonObject e = null;
                for (JsonElement x : of(id(u)).getAsJsonArray("coupon_log"))
                    if (x.getAsJsonObject().get("usage_id").getAsString().equals(r.p("usage_id")) && revertable(x.getAsJsonObject())) e = x.getAsJsonObject();
                if (e == null) return refuse("usage_invalid", "This transfer can no longer be cancelled.");
                JsonObject m = BackendServer.find(BackendServer.MEMBERS, "user_id", e.get("to").getAsString());
                int amount = -e.get("amount").getAsInt();
                if (MemberApi.order(m).get("userCashCouponAmount").getAsInt() < amount)
                    return refuse("amount_used", m.get("name").getAsString() + " has already used these cash coupons.");
                e.remove("to");
                log(m, "Taken back by " + u.get("name").getAsString(), -amount, "", null);
                log(u, "Transfer to " + m.get("name").getAsString() + " cancelled", amount, "", null);
                return okMsg("The transfer of HK$" + String.format("%,d", amount) + " to " + m.get("name").getAsString() + " was cancelled.", null);
            }
            default:
                return refuse("action_unknown", "This action is not served by this replacement.");
        }
    }

    /** The paid invoices, newest first, or (unpaiditem=on) the cart's unpaid orders; searchwords filters by number or item. */
    private static JsonObject invoices(Req r, JsonObject u) {
        List<JsonObject> rows = new ArrayList<>();
        boolean unpaid = r.p("unpaiditem").equals("on");
        JsonArray orders = MemberApi.cart(u).getAsJsonArray("orders");
        if (unpaid) {
            for (JsonElement e : orders) {
                JsonObject o = e.getAsJsonObject();
                rows.add(invoice(o.get("orderId").getAsString(), "", "", "", List.of(o)));
            }
        } else {
            JsonArray list = of(id(u)).getAsJsonArray("invoices");
            for (int i = list.size() - 1; i >= 0; i--) {
                JsonObject v = list.get(i).getAsJsonObject();
                List<JsonObject> items = new ArrayList<>();
                for (JsonElement e : v.getAsJsonArray("items"))
                    items.add(put(new JsonObject(), "desc", e.getAsJsonObject().get("desc").getAsString(), "amountHKD", e.getAsJsonObject().get("amount").getAsInt()));
                rows.add(invoice(v.get("invoiceId").getAsString(), v.get("invoiceDate").getAsString(), v.get("payDate").getAsString(), v.get("paymethod").getAsString(), items));
            }
        }
        String words = r.p("searchwords").toLowerCase();
        rows.removeIf(o -> !words.isEmpty() && !o.toString().toLowerCase().contains(words));
        JsonObject res = page(r, rows, o -> o), pag = res.getAsJsonObject("ListingPaginator");
        // The invoice list reads the paginator's pages as a list and its next / prev as numbers (0: none).
        JsonArray pages = new JsonArray();
        for (int i = 1; i <= pag.get("pages").getAsInt(); i++) pages.add(i);
        put(pag, "pages", pages, "next", pag.get("page_next").getAsInt(), "prev", pag.get("page_prev").getAsInt());
        put(res, "pageLimit", String.valueOf(BackendServer.pageSize()), "showHtml", "", "unpaiditem", unpaid); // the rows are the cart's unpaid orders
        return res;
    }

    /** The invoice of the member's unpaid order [invoiceId] (a plan renewal's, in his cart as "O-" and its number) as its PDF's lines; null when none. */
    static List<String> invoiceLines(Req r) {
        JsonObject u = r.user();
        if (u == null) return null;
        for (JsonElement e : MemberApi.cart(u).getAsJsonArray("orders")) {
            if (!e.getAsJsonObject().get("orderId").getAsString().equals("O-" + r.p("invoiceId"))) continue;
            JsonObject v = invoice(r.p("invoiceId"), "", "", "", List.of(e.getAsJsonObject()));
            List<String> lines = new ArrayList<>(List.of("Invoice no. " + r.p("invoiceId"), "", "Member: " + u.get("name").getAsString() + " (member ID " + id(u) + ")",
                    "Unpaid: the order is in the member's shopping cart.", ""));
            for (JsonElement i : v.getAsJsonArray("subItems"))
                lines.add(i.getAsJsonObject().get("desc").getAsString() + ": " + i.getAsJsonObject().get("amountDesc").getAsString());
            lines.add("Total: " + v.get("amountDesc").getAsString());
            return lines;
        }
        return null;
    }

    private static JsonObject invoice(String id, String date, String paid, String method, List<JsonObject> items) {
        JsonArray subs = new JsonArray();
        int total = 0;
        for (JsonObject i : items) {
            int amount = i.get("amountHKD").getAsInt();
            total += amount;
            subs.add(put(new JsonObject(), "desc", i.get("desc").getAsString(), "descHtml", i.get("desc").getAsString(),
                    "amountDesc", "HK$" + String.format("%,d", amount), "propertyAdId", 0));
        }
        JsonObject o = put(new JsonObject(), "invoiceId", id, "invoice_id", id, "invoiceDate", date, "payDate", paid, "paymethMethod", method,
                "amount", String.valueOf(total), "amountDesc", "HK$" + String.format("%,d", total), "invoice_done", paid.isEmpty() ? "0" : "1",
                "invoice_void", "0", "isFileAvailable", false, "invoiceDownloadUrl", "", "invoiceDownloadFilename", "", "debug", false, "isDebug", false);
        o.add("subItems", subs);
        return o;
    }
}
