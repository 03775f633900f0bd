// Stand-in for the app's backend: a small HTTP(S) server on loopback that answers the app's calls in
// its envelope, computing each answer from the request and the small data set under /backend/*.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import org.apache.pdfbox.pdfwriter.compress.CompressParameters;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.Provider;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Started once per JVM by {@link #start()}. System properties: backend.httpPort (80), backend.httpsPort (443),
 * backend.bind (loopback), backend.keystore / backend.keystorePassword (PKCS12; without a keystore no HTTPS).
 * Every URL it hands out points back at the host the request came to, so the host names the app fixes only
 * need to resolve to loopback (jdk.net.hosts.file).
 */
public final class BackendServer {
    private static boolean started;
    private static List<HttpServer> servers;
    /** The data sets as first loaded, by file name: what reset() puts back. */
    private static final Map<String, JsonElement> LOADED = new ConcurrentHashMap<>();
    private static final JsonObject SITE = load("site.json").getAsJsonObject();
    static final JsonArray PROPERTIES = load("properties.json").getAsJsonArray();
    static final JsonArray ESTATES = load("estates.json").getAsJsonArray();
    static final JsonArray NEWPROPS = load("newprops.json").getAsJsonArray();
    static final JsonArray NEWS = load("news.json").getAsJsonArray();
    static final JsonArray FURNITURE = load("furniture.json").getAsJsonArray();
    static final JsonArray MEMBERS = load("members.json").getAsJsonArray();
    static final JsonArray SVCAPTS = load("svcapts.json").getAsJsonArray();
    static final JsonArray SCHOOLS = load("schools.json").getAsJsonArray();
    static final JsonObject MORTGAGE_PLANS = load("mortgage_plans.json").getAsJsonObject();
    private static final Map<String, Session> SESSIONS = new ConcurrentHashMap<>();
    private static final Map<String, JsonObject> PUSH = new ConcurrentHashMap<>();
    static final AtomicInteger IDS = new AtomicInteger(9000);
    /** failInitApp: how many init_app requests each host still answers as unavailable. */
    private static final Map<String, Integer> INIT_FAILURES = new ConcurrentHashMap<>();
    private static volatile int initFailures;
    private static final Set<String> APPS = new LinkedHashSet<>(Arrays.asList("property", "furniture", "service-apartment",
            "new-properties", "mortgage", "news", "estate", "transaction_data", "member", "schoolnet", "epi", "valuation",
            "property_agreement", "setting", "agentcompany_search", "propertyMapSearch", "mapSearch", "map"));
    private static final Set<String> TEXT_KEYS = new LinkedHashSet<>(Arrays.asList("keyword", "keywords", "search_words", "searchText", "q"));
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    private BackendServer() {
    }

    static final class Session {
        final String id;
        String userId;
        String smsCode, smsPhone;
        String captcha;
        final Map<String, Set<String>> favs = new ConcurrentHashMap<>();
        final Set<String> registrations = new LinkedHashSet<>();
        /** The news this session liked (a news article's Like: liked once, then shown as liked). */
        final Set<String> likedNews = new LinkedHashSet<>();

        Session(String id) {
            this.id = id;
        }
    }

    /** The parts of one request that every handler reads. */
    static final class Req {
        String path, host, base, lang;
        List<String> segs;
        final Map<String, String> p = new LinkedHashMap<>();
        Session s;
        boolean newSession;
        /** The request body as sent (multipart uploads are read from it). */
        byte[] body;

        String p(String... names) {
            for (String n : names) {
                String v = p.get(n);
                if (v != null && !v.isEmpty()) return v;
            }
            return "";
        }

        JsonObject user() {
            return s.userId == null ? null : find(MEMBERS, "user_id", s.userId);
        }
    }

    /**
     * Starts the server unless this copy's is the one running. Robolectric loads a copy of this class per sandbox (a test
     * with its own shadows gets its own), and only one copy at a time can hold the ports: a copy that starts stops the
     * servers of the one before it, which the JVM's properties hold.
     */
    public static synchronized void start() {
        Properties jvm = System.getProperties();
        if (started && jvm.get("backend.servers") == servers) return;
        if (jvm.get("backend.servers") instanceof List<?> running) for (Object s : running) ((HttpServer) s).stop(0);
        servers = new ArrayList<>();
        try {
            InetAddress bind = InetAddress.getByName(System.getProperty("backend.bind", InetAddress.getLoopbackAddress().getHostAddress()));
            HttpServer http = HttpServer.create(new InetSocketAddress(bind, Integer.getInteger("backend.httpPort", 80)), 0);
            http.createContext("/", ex -> handle(ex, "http"));
            http.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
            http.start();
            servers.add(http);
            String ks = System.getProperty("backend.keystore");
            if (ks != null) {
                HttpsServer https = HttpsServer.create(new InetSocketAddress(bind, Integer.getInteger("backend.httpsPort", 443)), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(tls(ks, System.getProperty("backend.keystorePassword", "changeit").toCharArray())));
                https.createContext("/", ex -> handle(ex, "https"));
                https.setExecutor(Executors.newCachedThreadPool(BackendServer::daemon));
                https.start();
                servers.add(https);
            }
            jvm.put("backend.servers", servers);
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("backend replacement did not start", e);
        }
    }

    /** For tests: each host answers its next {@code times} init_app requests as unavailable (0 ends it). */
    public static void failInitApp(int times) {
        initFailures = times;
        INIT_FAILURES.clear();
    }

    /** A test's own call: lists page by [size] rows until the next reset() (site.json's pageSize). */
    public static void pageSize(int size) {
        synchronized (SITE) {
            SITE.addProperty("pageSize", size);
        }
    }

    /** A test's own call: the link in the last mail to [email] of the kind [page] (forgetpassword_with_code, emailverify_with_code). */
    public static String emailedLink(String email, String page) {
        return MemberApi.emailedLink(email, page);
    }

    /** For tests: the code last sent by SMS to [phone] (what reaches the phone), or null. */
    public static String smsCodeSentTo(String phone) {
        return System.getProperty("backend.smsCode." + phone);
    }

    /** For tests: the account deletion code last emailed to [email], or null. */
    public static String deletionCodeSentTo(String email) {
        return System.getProperty("backend.deletionCode." + email);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend replacement listening");
        Thread.currentThread().join();
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "backend");
        t.setDaemon(true);
        return t;
    }

    /** Conscrypt's TLS when it is on the class path (as under Robolectric), else the JDK's. */
    private static SSLContext tls(String keystore, char[] password) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(store, password);
        SSLContext context;
        try {
            Provider conscrypt = (Provider) Class.forName("org.conscrypt.Conscrypt").getMethod("newProvider").invoke(null);
            context = SSLContext.getInstance("TLS", conscrypt);
        } catch (ClassNotFoundException e) {
            context = SSLContext.getInstance("TLS");
        }
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }


    /**
     * Puts every data set back as its file holds it (listings posted or changed, members' edits go):
     * a test's own starting point, so that what one test stored is not read by the next.
     */
    public static void reset() {
        LOADED.forEach((name, data) -> {
            JsonElement fresh = read(name);
            synchronized (data) {
                if (data.isJsonArray()) {
                    JsonArray a = data.getAsJsonArray();
                    while (a.size() > 0) a.remove(a.size() - 1);
                    a.addAll(fresh.getAsJsonArray());
                } else if (data.isJsonObject()) {
                    JsonObject o = data.getAsJsonObject();
                    new ArrayList<>(o.keySet()).forEach(o::remove);
                    fresh.getAsJsonObject().entrySet().forEach(e -> o.add(e.getKey(), e.getValue()));
                }
            }
        });
        FurnitureApi.reset();
        TransNewsApi.reset();
        MemberApi.reset();
        SubscribeApi.reset();
        EnquiryApi.reset();
        PropertyDetailApi.reset();
    }

    static JsonElement load(String name) {
        JsonElement data = read(name);
        JsonElement first = LOADED.putIfAbsent(name, data);
        return first == null ? data : read(name);
    }

    private static JsonElement read(String name) {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("backend data /backend/" + name + " unreadable", e);
        }
    }

    // ---- request plumbing ----

    private static void handle(HttpExchange ex, String scheme) throws IOException {
        byte[] body;
        String type = "application/json; charset=utf-8";
        Req r = new Req();
        MemberMoneyApi.Download file;
        List<String> pdf;
        try {
            URI uri = ex.getRequestURI();
            r.path = uri.getPath();
            r.host = ex.getRequestHeaders().getFirst("Host");
            parse(uri.getRawQuery(), r.p);
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            byte[] in = ex.getRequestBody().readAllBytes();
            r.body = in;
            if (ct == null || ct.contains("x-www-form-urlencoded")) parse(new String(in, StandardCharsets.UTF_8), r.p);
            if (r.p.containsKey("form_data")) parse(r.p.get("form_data"), r.p);
            r.segs = new ArrayList<>();
            for (String s : r.path.split("/")) if (!s.isEmpty()) r.segs.add(s);
            String first = r.segs.isEmpty() ? "" : r.segs.get(0);
            if (Arrays.asList("en", "tc", "cn", "zh").contains(first)) r.segs.remove(0);
            else first = r.p("lang");
            r.lang = first.equals("en") || first.equals("cn") ? first : "tc";
            r.base = scheme + "://" + r.host + "/" + r.lang + "/";
            r.s = session(ex, r);
            if (!r.segs.isEmpty() && r.segs.get(0).equals("img")) {
                body = PNG;
                type = "image/png";
            } else if (!r.segs.isEmpty() && (r.segs.get(0).equals("terms") || r.segs.get(0).equals("privacy"))) {
                body = text(SITE.getAsJsonObject("register"), r.segs.get(0) + "Html", r).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            } else if ((file = MemberMoneyApi.download(r)) != null) {
                body = file.body();
                type = file.type();
            } else if ((pdf = pdfLines(r)) != null) {
                body = pdf(pdf);
                // The app's own client asks for JSON and takes no other type (RequestSender's interceptor refuses it): it
                // gets the PDF's bytes under the type it asked for, any other client (a download) as application/pdf.
                String accept = ex.getRequestHeaders().getFirst("Accept");
                type = accept != null && accept.startsWith("application/json") ? "application/json" : "application/pdf";
            } else {
                body = route(r).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            body = fail("500", "Server error: " + e).toString().getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        if (r.newSession) ex.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + r.s.id + "; Path=/; HttpOnly");
        if (r.segs != null && !r.segs.isEmpty() && r.segs.get(0).equals("init_app.php")) {
            ex.getResponseHeaders().add("Set-Cookie", "HSE28SESSID=" + r.s.id + "; Path=/; HttpOnly");
            ex.getResponseHeaders().add("Set-Cookie", "hse28_server_set=" + (Math.abs(r.s.id.hashCode()) % 4 + 1) + "; Path=/");
        }
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * The PDFs the app's PDF page shows, as their lines of text: a tenancy agreement's or a listing authorisation's, a
     * plan renewal's invoice and its contract; null for any other request, or one the session may not read.
     */
    private static List<String> pdfLines(Req r) {
        switch (r.segs.size() < 2 ? "" : r.segs.get(0) + "/" + r.segs.get(1) + "?" + r.p("action")) {
            case "property_agreement/form_action?downloadagreement": return AgreementApi.pdfLines(r, false);
            case "property_agreement/form_action?downloadagreement_enquiry_sign": return AgreementApi.pdfLines(r, true);
            case "member/payment_invoice_action?downloadinvoice": return MemberMoneyApi.invoiceLines(r);
            case "property/property_plan_control_action?downloadRenewalContract": return PlanApi.contractLines(r);
            default: return null;
        }
    }

    /** A PDF (PDFBox) of [lines] of text on A4 pages, uncompressed: its text reads in its bytes too. */
    static byte[] pdf(List<String> lines) throws IOException {
        try (PDDocument doc = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
            PDPageContentStream page = null;
            float y = 0;
            for (String line : lines) {
                if (page == null || y < 60) {
                    if (page != null) { page.endText(); page.close(); }
                    PDPage next = new PDPage(PDRectangle.A4);
                    doc.addPage(next);
                    page = new PDPageContentStream(doc, next, PDPageContentStream.AppendMode.OVERWRITE, false);
                    page.beginText();
                    page.setFont(font, 11);
                    page.setLeading(16);
                    y = 780;
                    page.newLineAtOffset(56, y);
                }
                page.showText(line.replaceAll("[^\\x20-\\x7e\\xa0-\\xff]", "?")); // what the font's encoding lacks
                page.newLine();
                y -= 16;
            }
            if (page != null) { page.endText(); page.close(); }
            doc.save(out, CompressParameters.NO_COMPRESSION);
            return out.toByteArray();
        }
    }

    /** Query strings and url-encoded forms; "a[]" values are joined with commas, a later value replaces an earlier one. */
    static void parse(String q, Map<String, String> into) {
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i)), v = i < 0 ? "" : dec(kv.substring(i + 1));
            if (k.endsWith("[]")) {
                k = k.substring(0, k.length() - 2);
                String old = into.get(k);
                v = old == null || old.isEmpty() ? v : old + "," + v;
            }
            into.put(k, v);
        }
    }

    private static String dec(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static Session session(HttpExchange ex, Req r) {
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                String[] kv = c.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("PHPSESSID") && SESSIONS.containsKey(kv[1])) return SESSIONS.get(kv[1]);
            }
        }
        Session s = new Session(UUID.randomUUID().toString().replace("-", ""));
        SESSIONS.put(s.id, s);
        r.newSession = true;
        return s;
    }

    // ---- envelope ----

    static JsonObject envelope(String status, String result, JsonObject data) {
        JsonObject o = new JsonObject();
        put(o, "status", status, "result", result, "platform", "android");
        o.add("data", data);
        put(o, "error_code", "", "error_msg", "");
        return o;
    }

    /** Adds key/value pairs: strings, numbers, booleans and JSON values. */
    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i + 1 < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : v instanceof Number ? new JsonPrimitive((Number) v)
                    : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : v == null ? JsonNull.INSTANCE : new JsonPrimitive(v.toString()));
        }
        return o;
    }

    static JsonObject data(JsonElement results) {
        JsonObject d = new JsonObject();
        d.addProperty("encrypt", "0");
        if (results != null) d.add("results", results);
        return d;
    }

    static JsonObject ok(JsonElement results) {
        return envelope("1", "1", data(results));
    }

    static JsonObject okMsg(String msg, JsonElement results) {
        JsonObject o = ok(results);
        o.getAsJsonObject("data").addProperty("msg", msg);
        return o;
    }

    /** status 0: a failure the app shows with its code and message. */
    static JsonObject fail(String code, String msg) {
        JsonObject o = envelope("0", "0", data(null));
        put(o, "error_code", code, "error_msg", msg);
        return o;
    }

    /** result 2: the request was understood but refused (wrong password, invalid form, ...). */
    static JsonObject refuse(String code, String msg) {
        JsonObject o = envelope("1", "2", data(null));
        o.getAsJsonObject("data").addProperty("msg", msg);
        put(o, "result_error_code", code, "result_error_msg", msg, "result_error_data", "");
        return o;
    }

    /** result 3: the app is sent to the login screen. */
    static JsonObject needLogin(Req r) {
        JsonObject o = envelope("1", "3", data(null));
        JsonObject to = nav(r, r.base + "member/login");
        to.addProperty("prompt_msg", "Please log in first.");
        o.getAsJsonObject("data").add("redirectTo", to);
        return o;
    }

    // ---- routing ----

    static JsonObject route(Req r) {
        if (r.segs.isEmpty()) return home(r);
        String part = r.segs.get(0), key = r.segs.size() > 1 ? r.segs.get(1) : "";
        String id = r.segs.size() > 2 ? r.segs.get(2) : r.p("id");
        switch (part) {
            case "init_app.php": return initApp(r);
            case "app": return key.equals("base_action") ? baseAction(r) : appAction(r);
            case "debug": return debug(r);
            case "settings": return settings(r, key);
            case "member": return member(r, key);
            case "about_us": return ok(new JsonPrimitive("<h3>About us</h3><p>A property listing service with " + PROPERTIES.size() + " listings.</p>"));
            case "property":
                if (MapApi.handles(r, key)) return MapApi.property(r, key);
                if (PlanApi.serves(part, key)) return PlanApi.handle(r, key);
                if (SubscribeApi.serves(r, key)) return SubscribeApi.handle(r, key);
                if (PropertyFormApi.serves(r, key)) return PropertyFormApi.handle(r, key);
                if (MemberMoneyApi.serves(key)) return MemberMoneyApi.handle(r, key);
                return key.startsWith("agent_company_") ? agentCompany(r, key) : PropertyDetailApi.route(r, key, id);
            case "estate_page": return MapApi.estatePage(r, key, id);
            case "epi": { JsonObject latest = EpiLatestApi.route(r, key); return latest != null ? latest : epi(r, key); }
            case "new-properties": { JsonObject np = NewPropApi.route(r, key, id); return np != null ? np : listing(r, "new-properties", key, id, NEWPROPS, BackendServer::newPropItem); }
            case "news": return news(r, key, id);
            case "furniture": return FurnitureApi.handle(r, key, id);
            case "mortgage": return mortgage(r, key);
            case "service-apartment": return serviceApartment(r, key, id);
            case "schoolnet": return schoolnet(r, key, id);
            case "property_agreement": return AgreementApi.route(r, key);
            case "transaction_data": return TransDataApi.route(r, key, id);
            case "valuation": return ValuationApi.route(r, key);
            case "agent": return AgentApi.company(r, key);
            default: return fail("404", "No such service in this replacement: " + r.path);
        }
    }

    static JsonObject initApp(Req r) {
        if (r.p("android_version_name").isEmpty()) return fail("10001", "android_version_name is missing");
        if (INIT_FAILURES.merge(r.host, 1, Integer::sum) <= initFailures)
            return fail("20003", "The service is temporarily unavailable (" + r.host + "), please try again.");
        if (compareVersions(r.p("android_version_name"), SITE.get("minAppVersion").getAsString()) < 0)
            return fail("10002", "Version " + r.p("android_version_name") + " is no longer supported. Please update the app on Google Play.");
        JsonObject d = SITE.getAsJsonObject("settings").deepCopy();
        d.addProperty("encrypt", "0");
        // A host that only starts the app (site.json's initHosts) hands out the URLs of the site it starts, the one
        // the app asks its home of: the member's session cookie is that host's, so the home sees who is logged in.
        JsonElement site = SITE.getAsJsonObject("initHosts").get(r.host);
        String base = site == null ? r.base : r.base.replaceFirst("://[^/]+/", "://" + site.getAsString() + "/");
        for (Map.Entry<String, JsonElement> e : SITE.getAsJsonObject("topUrls").entrySet())
            d.addProperty(e.getKey(), base + e.getValue().getAsString());
        for (Map.Entry<String, JsonElement> part : SITE.getAsJsonObject("apiParts").entrySet()) {
            JsonObject urls = new JsonObject();
            for (JsonElement k : part.getValue().getAsJsonArray())
                urls.addProperty(k.getAsString(), base + part.getKey() + "/" + k.getAsString());
            JsonObject o = new JsonObject();
            o.add("apiUrls", urls);
            d.add(part.getKey(), o);
        }
        // The profile's delete-account row: shown while the member service offers the account's deletion.
        d.addProperty("delete_user_btn", SITE.getAsJsonObject("apiParts").getAsJsonArray("member").contains(new JsonPrimitive("android_deletion_action")) ? "1" : "0");
        // news.apiUrls.url is the site root that the home's news shortcut appends its list path to.
        d.getAsJsonObject("news").getAsJsonObject("apiUrls").addProperty("url", base.substring(0, base.length() - 1));
        return envelope("1", "1", d);
    }

    static JsonObject appAction(Req r) {
        switch (r.p("action")) {
            case "banner_serve": {
                JsonObject b = SITE.getAsJsonObject("banners").getAsJsonObject(r.p("banner_spot_name"));
                JsonObject res = new JsonObject();
                put(res, "hasAds", b != null, "html", b == null ? "" : text(b, "html", r));
                if (b != null) {
                    JsonObject serve = new JsonObject();
                    put(serve, "bannerWidth", b.get("bannerWidth").getAsInt(), "bannerHeight", b.get("bannerHeight").getAsInt(),
                            "clickUrl", text(b, "clickUrl", r));
                    res.add("AppBannerServeData", serve);
                }
                return ok(res);
            }
            case "url_check":
                if (r.p("url").isEmpty()) return refuse("url_missing", "No url to check");
                return ok(nav(r, r.p("url")));
            default:
                return fail("404", "Unknown app action: " + r.p("action"));
        }
    }

    static JsonObject baseAction(Req r) {
        if (r.p("action").equals("newcomplaint")) return EnquiryApi.complaint(r);
        if (!r.p("action").startsWith("refreshCaptcha")) return fail("404", "Unknown base action: " + r.p("action"));
        if (r.p("action").equals("refreshCaptchaT")) return ValuationApi.turnstile(r);
        r.s.captcha = String.valueOf(1000 + (int) (Math.random() * 9000));
        // The captcha view reads "data" as the image's data URI: the code drawn as seven-segment digits.
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(100, 40, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, 100, 40);
        g.setColor(java.awt.Color.BLACK);
        int[][] segments = {{0, 0, 16, 3}, {13, 0, 3, 15}, {13, 13, 3, 15}, {0, 25, 16, 3}, {0, 13, 3, 15}, {0, 0, 3, 15}, {0, 12, 16, 3}};
        int[] digits = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        for (int i = 0; i < 4; i++)
            for (int s = 0; s < 7; s++)
                if ((digits[r.s.captcha.charAt(i) - '0'] >> s & 1) == 1)
                    g.fillRect(8 + i * 23 + segments[s][0], 6 + segments[s][1], segments[s][2], segments[s][3]);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        try { javax.imageio.ImageIO.write(image, "png", png); } catch (IOException e) { throw new java.io.UncheckedIOException(e); }
        JsonObject o = ok(null);
        o.addProperty("data", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
        return o;
    }

    static JsonObject debug(Req r) {
        JsonObject vars = new JsonObject();
        put(vars, "session_id", r.s.id, "user_id", r.s.userId == null ? "0" : r.s.userId, "sms_code", r.s.smsCode == null ? "" : r.s.smsCode,
                "captcha", r.s.captcha == null ? "" : r.s.captcha);
        for (Map.Entry<String, String> e : r.p.entrySet()) vars.addProperty(e.getKey(), e.getValue());
        JsonObject d = data(null);
        d.addProperty("msg", "Session variables: " + vars.size());
        d.add("session_vars_status", vars);
        return envelope("1", "1", d);
    }

    static JsonObject settings(Req r, String key) {
        if (key.equals("picture_submit")) return PictureApi.submit(r);
        if (!key.equals("push_notifications")) return fail("404", "No such settings service: " + key);
        JsonObject dev;
        if (r.p("action").equals("changePushFieldStatus")) {
            dev = PUSH.get(r.p("push_id"));
            if (dev == null) return refuse("push_unknown", "Unknown push id");
            for (JsonElement f : dev.getAsJsonArray("push_field"))
                if (f.getAsJsonObject().get("key").getAsString().equals(r.p("field"))) f.getAsJsonObject().addProperty("value", r.p("value"));
            return okMsg("Saved", dev);
        }
        // A device without a push token (no Play services) reports an empty id; it is kept under its session.
        String device = r.p("device_id").isEmpty() ? "nopush-" + r.s.id : r.p("device_id");
        dev = PUSH.computeIfAbsent(device, k -> {
            // a token reported after the session's device was kept without one takes that device's push id and choices
            if (PUSH.containsKey("nopush-" + r.s.id)) return PUSH.get("nopush-" + r.s.id);
            JsonObject o = new JsonObject();
            String pushId = PUSH.containsKey(r.p("old_device_id")) ? PUSH.get(r.p("old_device_id")).get("push_id").getAsString() : "p" + IDS.incrementAndGet();
            o.addProperty("push_id", pushId);
            JsonArray fields = new JsonArray();
            for (String[] f : new String[][]{{"news", "News"}, {"property", "Property"}, {"new-properties", "New properties"}}) {
                JsonObject kv = new JsonObject();
                put(kv, "key", f[0], "name", f[1], "value", r.p("enable_push").equals("0") ? "0" : "1");
                fields.add(kv);
            }
            o.add("push_field", fields);
            return o;
        });
        PUSH.put(dev.get("push_id").getAsString(), dev);
        return okMsg("", dev);
    }

    // ---- member ----

    static JsonObject member(Req r, String key) {
        JsonObject u = r.user();
        if (MemberApi.serves(key)) return MemberApi.handle(r, key);
        if (MemberMoneyApi.serves(key)) return MemberMoneyApi.handle(r, key);
        if (TransNewsApi.serves(key)) return TransNewsApi.handle(r, key);
        if (PlanApi.serves("member", key)) return PlanApi.handle(r, key);
        if (key.equals("comment_list_action")) return CommentApi.handle(r);
        if (key.equals("property_changelog_search")) return PropertyDetailApi.changeLog(r);
        if (ApprovalApi.serves(key)) return ApprovalApi.handle(r, key);
        switch (key) {
            case "status": return ok(status(r));
            case "login":
                if (!r.p("action").equals("login")) return ok(status(r));
                JsonObject m = null;
                for (JsonElement e : MEMBERS) {
                    JsonObject o = e.getAsJsonObject();
                    if (o.has("deleted")) continue; // a deleted account no longer logs in
                    if (r.p("username").equalsIgnoreCase(o.get("email").getAsString()) || r.p("username").equals(o.get("phone").getAsString())
                            || (r.p("login_by_name").equals("1") && r.p("username").equalsIgnoreCase(o.get("name").getAsString()))) m = o;
                }
                if (m == null || !sha256(r.p("password")).equals(m.get("password_sha256").getAsString()))
                    return refuse("login_failed", "The login name or password is wrong.");
                r.s.userId = m.get("user_id").getAsString();
                return okMsg("Welcome back, " + m.get("name").getAsString(), status(r));
            case "logout":
                r.s.userId = null;
                return okMsg("Logged out", status(r));
            case "member":
            case "profile":
                return u == null ? needLogin(r) : ok(memberInfo(r, u));
            case "payment_invoice_action": // its download when the invoice is not the member's (pdfLines)
                return u == null ? needLogin(r) : refuse("invoice_not_found", "This invoice is not yours.");
            case "action":
                if (u == null) return needLogin(r);
                if (r.p("action").startsWith("google_translate")) return translate(r);
                return r.p("action").equals("link_plan_confirm") ? PlanApi.linkConfirm(r, u.get("user_id").getAsString())
                        : refuse("action_unknown", "This member action is not served by this replacement.");
            case "profile_action":
                if (u == null) return needLogin(r);
                for (String f : new String[]{"name", "phone"}) if (!r.p(f).isEmpty()) u.addProperty(f, r.p(f));
                return okMsg("Profile saved", memberInfo(r, u));
            case "register": {
                JsonObject reg = new JsonObject();
                for (Map.Entry<String, JsonElement> e : SITE.getAsJsonObject("register").entrySet())
                    reg.add(e.getKey(), e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()
                            ? new JsonPrimitive(text(SITE.getAsJsonObject("register"), e.getKey(), r)) : e.getValue());
                return ok(reg);
            }
            case "register_action": return registerAction(r);
            case "emailverify_with_code": {
                // The emailed link: user_id and code, the code being the first 12 hex digits of sha256(user_id + email).
                JsonObject v = find(MEMBERS, "user_id", r.p("user_id", "userId"));
                if (v == null || !sha256(v.get("user_id").getAsString() + v.get("email").getAsString()).substring(0, 12).equals(r.p("code")))
                    return refuse("verify_failed", "This verification link is not valid.");
                v.addProperty("email_verified", true);
                return okMsg("The email " + v.get("email").getAsString() + " is verified.", null);
            }
            default: return u == null ? needLogin(r) : fail("404", "member/" + key + " is not served by this replacement");
        }
    }

    /**
     * google_translate (Chinese to English) and google_translate_rev: a plain stand-in for the translator, which no
     * registry serves. The phrases site.json's translations hold in both languages (districts, listing types, some
     * labels) are put into the other language, longest first; the rest is kept as given, cut to word_limit.
     */
    static JsonObject translate(Req r) {
        JsonObject t = SITE.getAsJsonObject("translations"), en = t.getAsJsonObject("en");
        boolean toEnglish = r.p("action").equals("google_translate");
        Map<String, String> pairs = new LinkedHashMap<>();
        for (String lang : toEnglish ? new String[]{"tc", "cn"} : new String[]{r.lang.equals("cn") ? "cn" : "tc"})
            for (Map.Entry<String, JsonElement> e : t.getAsJsonObject(lang).entrySet()) {
                String english = en.has(e.getKey()) ? en.get(e.getKey()).getAsString() : e.getKey();
                if (toEnglish) pairs.put(e.getValue().getAsString(), english); else pairs.put(english, e.getValue().getAsString());
            }
        List<String> from = new ArrayList<>(pairs.keySet());
        from.sort((a, b) -> b.length() - a.length());
        String text = r.p("text");
        for (String f : from) text = text.replace(f, pairs.get(f));
        JsonObject o = ok(null);
        o.addProperty("data", text.substring(0, Math.min(text.length(), (int) num(r.p("word_limit"), text.length()))));
        return o;
    }

    static JsonObject status(Req r) {
        JsonObject u = r.user(), o = new JsonObject();
        put(o, "login_status", u == null ? "0" : "1", "user_id", u == null ? "0" : u.get("user_id").getAsString(),
                "user_name", u == null ? "" : u.get("name").getAsString());
        JsonObject dbg = new JsonObject();
        dbg.addProperty("mockup_user_id", "0");
        o.add("debug", dbg);
        put(o, "show_membercenter", SITE.getAsJsonObject("settings").get("show_membercenter").getAsString(),
                "show_purchase", SITE.getAsJsonObject("settings").get("show_purchase").getAsString(), "showPurchaseGarvinexBtn", false,
                "showTransactionSubmitBtn", u != null && u.get("is_agent").getAsBoolean(), "isForceAndroidPayment", false,
                "shoppingCartIsEmpty", u == null || MemberApi.cart(u).getAsJsonArray("orders").size() == 0);
        MemberMoneyApi.flags(u, o);
        if (u != null) { // the member's own record as the app keeps it (AppConfig's user_info): the bank transfer page's id, the furniture form's credits
            JsonObject info = new JsonObject();
            String chairMoney = String.valueOf(FurnitureApi.credits(u));
            put(info, "user_id", u.get("user_id").getAsString(), "user_name", u.get("name").getAsString(), "user_email", u.get("email").getAsString(),
                    "user_mobile", u.get("phone").getAsString(), "user_chairmoney", chairMoney, "user_chairmoney_render", chairMoney,
                    "user_garvinex", PropertyFormApi.account(u).get("credit").getAsString());
            o.add("user_info", info);
        }
        return o;
    }

    static JsonObject memberInfo(Req r, JsonObject u) {
        JsonObject o = u.deepCopy();
        o.remove("password_sha256");
        String id = u.get("user_id").getAsString();
        int listings = filter(PropertyDetailApi.view(r, "mylisting_search"), Map.of("user_id", id)).size(), furniture = filter(FURNITURE, Map.of("user_id", id)).size();
        o.addProperty("listing_count", listings);
        int agreements = 0;
        for (JsonElement e : AgreementApi.AGREEMENTS)
            if (e.getAsJsonObject().get("landlord").getAsString().equals(id) || e.getAsJsonObject().get("tenant").getAsString().equals(id)) agreements++;
        // The member centre's info table (TablePairArr rows) and counts, from the member's record and items;
        // the plans he is a user of (their own rows, info and statistics, are their owners'), credits and cash
        // coupons from the member's account (listing forms) and cart.
        JsonObject account = PropertyFormApi.account(u);
        List<String> plans = PlanApi.plansOf(id);
        JsonArray planIds = new JsonArray();
        StringBuilder planNames = new StringBuilder();
        for (String pid : plans) {
            if (PlanApi.PLANS.getAsJsonObject(pid).get("owner").getAsString().equals(id)) planIds.add(pid);
            planNames.append(planNames.length() == 0 ? "" : ", ").append(PlanApi.PLANS.getAsJsonObject(pid).get("plan_company_eng").getAsString());
        }
        JsonArray table = new JsonArray();
        String[][] rows = {{"userId", "Member ID", id}, {"memberName", "Name", u.get("name").getAsString()},
                {"userEmail", "Email", u.get("email").getAsString()}, {"userPhone", "Phone", u.get("phone").getAsString()},
                {"userPlan", "Plan", plans.size() == 0 ? "No plan" : planNames.toString()},
                {"userGarvinex", "Credits", account.get("credit").getAsString()},
                {"userCashCoupon", "Cash coupons", "HK$" + MemberApi.order(u).get("userCashCouponAmount").getAsString()}};
        for (String[] row : rows) table.add(put(new JsonObject(), "key", row[0], "name", row[1], "value", row[2], "subValue", ""));
        // The prices row: the listing packages and home page packages with what each costs in credits.
        StringBuilder prices = new StringBuilder("<table>");
        for (String list : new String[]{"packages", "homeads_packages"})
            for (JsonElement e : PropertyFormApi.DATA.getAsJsonArray(list)) {
                int cost = e.getAsJsonObject().get("garvinex").getAsInt();
                prices.append("<tr><td>").append(e.getAsJsonObject().get("name").getAsString()).append("</td><td>")
                        .append(cost == 0 ? "Free" : cost + " credits").append("</td></tr>");
            }
        prices.append("</table>");
        JsonObject settings = SITE.getAsJsonObject("settings");
        put(o, "TablePairHtml", "", "PriceTableHtml", prices.toString(), "isShowPropertyChangeLog", listings > 0 ? "1" : "0", "total_property_count", String.valueOf(listings), "total_property_self_contact_count", String.valueOf(listings),
                "total_furniture_count", String.valueOf(furniture), "total_property_agreement_count", String.valueOf(agreements), "waitingForPlanConnectionId", PlanApi.waitingPlanOf(id),
                "isPlanSubUser", !plans.isEmpty(), "planId", plans.isEmpty() ? "0" : plans.get(0), "canPurchaseCashCoupon", false, "canTranserCashCoupon", false,
                "canViewCashCouponUsage", planIds.size() > 0, "canAddTrans", u.get("is_agent").getAsBoolean(), "canAddTransWord", "",
                "show_purchase", settings.get("show_purchase").getAsString(), "show_fraud_phone_list", true,
                "isRealNameApproved", false, "show_real_name_authn", true);
        MemberMoneyApi.flags(u, o);
        o.add("TablePairArr", table);
        o.add("planIdsWithAdminRole", planIds);
        o.add("member_message", new JsonArray());
        return o;
    }

    static JsonObject registerAction(Req r) {
        String item = r.p("input_item");
        switch (r.p("action")) {
            case "email_check":
                if (!item.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("email_invalid", "Please enter a valid email.");
                // A member changing his email (the profile) has the address's form checked here; request_email_modify refuses one in use.
                return find(MEMBERS, "email", item) != null && r.user() == null ? refuse("email_used", "This email is already registered.")
                        : okMsg("This email can be used.", null);
            case "request_password_change_email": case "request_password_change": return MemberApi.passwordReset(r);
            case "phone_check": {
                // The form goes on for a free 8-digit mobile number (PASS); a member's number is refused with its message
                // (the register form and the profile's phone change show a refused check on the phone's field).
                if (find(MEMBERS, "phone", item) != null) return refuse("phone_used", "This phone is already registered.");
                JsonObject res = new JsonObject();
                boolean valid = item.matches("\\d{8}");
                put(res, "can_send_sms", valid, "phone_email_status", valid ? "PASS" : "PHONE_INVALID",
                        "waiting_for_email_verify", "", "remind_email_check_msg", valid ? "" : "Please enter an 8-digit phone number.");
                return ok(res);
            }
            case "request_sms_send": {
                // The code (8 digits, as the app's code screen takes) is kept in the session with the phone it went to.
                String phone = r.p("input_phone");
                if (!phone.matches("\\d{8}")) return refuse("phone_invalid", "Please enter an 8-digit phone number.");
                if (find(MEMBERS, "phone", phone) != null) return refuse("phone_used", "This phone is already registered.");
                r.s.smsPhone = phone;
                r.s.smsCode = String.valueOf(10_000_000 + java.util.concurrent.ThreadLocalRandom.current().nextInt(90_000_000));
                System.getProperties().put("backend.smsCode." + phone, r.s.smsCode); // what reaches the phone, for any copy of this class
                return okMsg("A code was sent to " + phone, null);
            }
            case "mobile_verify_code_check":
            case "verify_code_check": {
                String code = r.p("input_code", "input_item");
                if (!code.equals(r.s.smsCode)) return refuse("code_wrong", "The code is wrong.");
                JsonObject u = r.user();
                if (u == null || r.s.smsPhone == null || !r.p("action").equals("mobile_verify_code_check")) return okMsg("Verified", null);
                // a member's phone change (the profile's code screen): the verified phone becomes the member's
                put(u, "phone", r.s.smsPhone, "phone_verified", true);
                r.s.smsCode = null;
                return okMsg("Your mobile phone is now " + r.s.smsPhone + ".", null);
            }
            case "register": {
                // The form's fields come packed in form_data with the SMS code; the phone is the one the code went to.
                parse(r.p("form_data"), r.p);
                String phone = r.s.smsPhone;
                if (phone == null || !r.p("register_verifycode_mobile").equals(r.s.smsCode)) return refuse("code_wrong", "The code is wrong.");
                if (find(MEMBERS, "phone", phone) != null) return refuse("phone_used", "This phone is already registered.");
                JsonObject u = r.user();
                if (u != null) { // a member's phone change: the verified phone becomes the member's
                    put(u, "phone", phone, "phone_verified", true);
                    r.s.smsCode = null;
                    return okMsg("Your mobile phone is now " + phone + ".", null);
                }
                String email = r.p("register_email1"), pw = r.p("register_pw1");
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return refuse("email_invalid", "Please enter a valid email.");
                if (!pw.matches("^(?=.*[0-9])(?=.*[a-zA-Z]).{6,20}$")) return refuse("password_invalid", "The password needs 6 to 20 characters with letters and digits.");
                if (!r.p("register_agreeterms").equals("on")) return refuse("terms", "Please agree to the terms.");
                if (find(MEMBERS, "email", email) != null) return refuse("register_used", "This email is already registered.");
                JsonObject m = new JsonObject();
                put(m, "user_id", String.valueOf(IDS.incrementAndGet()), "name", email.substring(0, email.indexOf('@')),
                        "email", email, "phone", phone, "password_sha256", sha256(pw), "is_agent", r.p("register_iamagent").equals("on"),
                        "newsletter", r.p("register_receive_newsletter").equals("on"));
                synchronized (MEMBERS) {
                    MEMBERS.add(m);
                }
                r.s.userId = m.get("user_id").getAsString();
                r.s.smsCode = null;
                return okMsg("Registered, welcome " + m.get("name").getAsString(), status(r));
            }
            default:
                return fail("404", "Unknown register action: " + r.p("action"));
        }
    }

    // ---- listings: property and new-properties share search / menu / detail ----

    /** Page channel tags and type codes of the app (Property_Key.MobilePageChannel) to the data set's maintype. */
    static final Map<String, String> MAINTYPES = Map.of("apartment", "residential", "5", "residential", "7", "office",
            "8", "shop", "6", "carpark");

    /** The kinds of property a request names by page channel or type codes, as the data set's maintypes ("" for all). */
    static String maintypes(Req r) {
        return maintypes(r.p("mainType", "mobilePageChannel"));
    }

    static String maintypes(String kinds) {
        StringBuilder mt = new StringBuilder();
        if (!kinds.equals("all"))
            for (String k : kinds.split(",")) mt.append(mt.length() == 0 ? "" : ",").append(MAINTYPES.getOrDefault(k.trim(), k.trim()));
        return mt.toString();
    }

    static JsonObject listing(Req r, String part, String key, String id, JsonArray src, Function<Req, Function<JsonObject, JsonObject>> render) {
        Function<JsonObject, JsonObject> item = render.apply(r);
        switch (key) {
            case "search":
            case "search_office": {
                // The app names the kind of property by its page channel (mobilePageChannel=apartment)
                // or by type codes (mainType=5,7); the data set keeps it as maintype.
                String kinds = maintypes(r);
                if (r.p("maintype").isEmpty() && !kinds.isEmpty()) r.p.put("maintype", kinds);
                // A room count (roomRange, as the estate page's room cards name it) is the data set's bed.
                if (!r.p("roomRange").isEmpty()) r.p.put("bed", r.p("roomRange"));
                // The property menu's districts come back as locations: the home's location spinner sends its field, then the
                // district ("district,Central"); its first entry, every district, sends an empty district, which filters nothing.
                String loc = r.p("locations").replaceFirst("^district(,|$)", "");
                if (r.p("district").isEmpty() && !loc.isEmpty()) r.p.put("district", loc);
                // The favourites and visited views (myfav, myvisited) list the ids the app keeps (as id, ids or item_ids), whatever
                // the search's other criteria, and none when it keeps none.
                String favs = r.p("id", "ids", "item_ids");
                // A crossover search (load_source names the site asking) wants the other platform's listings: the data set holds none.
                if (!r.p("load_source").isEmpty()) src = new JsonArray();
                List<JsonObject> found = sort(r.p("myfav").isEmpty() && r.p("myvisited").isEmpty() ? filter(src, r.p) : filter(src, Map.of("id", favs.isEmpty() ? "none" : favs)),
                        r.p("sortBy", "sortings", "sort"));
                JsonObject res = page(r, found, item);
                if (part.equals("property") || part.equals("new-properties")) {
                    // The property and new-development lists' paginators list their page numbers.
                    JsonObject pag = res.getAsJsonObject("ListingPaginator");
                    JsonArray pages = new JsonArray();
                    for (int i = 1; i <= pag.get("total_page").getAsInt(); i++) pages.add(String.valueOf(i));
                    pag.add("pages", pages);
                    // The new-development paginator reads prev as a page number (0 on the first page).
                    if (part.equals("new-properties")) pag.add("prev", pag.get("page_prev"));
                }
                put(res, "params_show", paramsShow(r), "params_search_str", criteria(r), "total_count_str", String.valueOf(found.size()),
                        "buyRent", r.p("buyRent").isEmpty() ? "buy" : r.p("buyRent"));
                JsonObject history = new JsonObject();
                put(history, "params_show", paramsShow(r), "params_search_str", criteria(r));
                res.add("standardSearchHistory", history);
                return ok(res);
            }
            case "mylisting_search":
            case "mylisting_selfcontact_search": {
                if (r.s.userId == null) return needLogin(r);
                r.p.put("user_id", r.s.userId);
                JsonObject res = page(r, sort(filter(src, r.p), "date_desc"), item);
                res.addProperty("isMyListing", true);
                if (part.equals("property")) {
                    // The member's own list pages as the search does (its paginator lists the page numbers).
                    JsonObject pag = res.getAsJsonObject("ListingPaginator");
                    JsonArray pages = new JsonArray();
                    for (int i = 1; i <= pag.get("total_page").getAsInt(); i++) pages.add(String.valueOf(i));
                    pag.add("pages", pages);
                }
                return ok(res);
            }
            case "action":
            case "get_search_menu":
            case "mylisting_action":
            case "mylisting_selfcontact_action":
                return menuAction(r, part, src, key);
            case "detail": {
                JsonObject o = find(src, "id", id);
                if (o == null) return fail("404", "No such item: " + id);
                if (part.equals("property")) return ok(item.apply(o));
                JsonObject res = new JsonObject();
                res.add("search_render", item.apply(o));
                JsonObject detail = new JsonObject();
                put(detail, "detail_name", o.get("name").getAsString(), "detail_address", o.get("address").getAsString());
                detail.add("detail_info_table_pair", pairs("Developer", o.get("developer").getAsString(), "Units", o.get("units").getAsString(),
                        "Sold", o.get("sold").getAsString(), "Entrance", o.get("entrance").getAsString()));
                res.add("detail_render", detail);
                JsonArray pics = new JsonArray();
                pics.add(pic(r, o.get("pic").getAsString()));
                res.add("pics", pics);
                return ok(res);
            }
            case "detail_doaction":
                if (r.p("action").equals("registerNewProp")) {
                    if (find(src, "id", r.p("newproperty_id")) == null) return refuse("no_item", "No such development");
                    r.s.registrations.add(r.p("newproperty_id"));
                    JsonObject res = new JsonObject();
                    put(res, "success", true, "message", "Registered for " + r.s.registrations.size() + " development(s)");
                    return ok(res);
                }
                return fail("404", "Unknown detail action: " + r.p("action"));
            default:
                return fail("404", part + "/" + key + " is not served by this replacement");
        }
    }

    static JsonObject menuAction(Req r, String part, JsonArray src, String key) {
        String action = r.p("action").isEmpty() ? key : r.p("action");
        switch (action) {
            case "getMenu":
            case "get_search_menu":
            case "mylisting_action": {
                JsonObject menu = menu(r, part, src, r.p("buyRent").isEmpty() ? "buy" : r.p("buyRent"));
                // The property search reads its menu under "menu"; the member's own list reads the menu itself.
                if (part.equals("property") && !key.startsWith("mylisting")) {
                    JsonObject md = new JsonObject();
                    md.add("menu", menu);
                    return ok(md);
                }
                return ok(menu);
            }
            case "searchCatName":
            case "searchAutoComplete": {
                JsonArray res = new JsonArray();
                String kw = r.p("keywords", "q", "search_words").toLowerCase(Locale.ROOT);
                for (JsonElement e : ESTATES) {
                    JsonObject est = e.getAsJsonObject();
                    if (!est.get("name").getAsString().toLowerCase(Locale.ROOT).contains(kw)) continue;
                    JsonObject o = new JsonObject();
                    put(o, "value", est.get("id").getAsString(),
                            "text", est.get("name").getAsString() + " (" + est.get("district").getAsString() + ")",
                            "name", est.get("name").getAsString(), "cat_id", est.get("id").getAsString(),
                            "detail_name", est.get("name").getAsString());
                    res.add(o);
                }
                return ok(res);
            }
            case "readFavs":
            case "saveFavs":
            case "mergeFavs":
            case "removeAllFav":
            case "clearOldFavs": {
                Set<String> favs = r.s.favs.computeIfAbsent(part, k -> new LinkedHashSet<>());
                if (action.equals("removeAllFav")) favs.clear();
                if (action.equals("saveFavs") || action.equals("mergeFavs"))
                    for (String f : r.p("favs", "ids", "id").replaceAll("[\\[\\]\"]", "").split(",")) if (!f.isBlank()) favs.add(f.trim());
                if (action.equals("clearOldFavs")) favs.removeIf(f -> find(src, "id", f) == null);
                JsonObject d = data(null);
                JsonArray arr = new JsonArray();
                favs.forEach(arr::add);
                d.add("favs", arr);
                return envelope("1", "1", d);
            }
            default:
                return fail("404", "Unknown " + part + " action: " + action);
        }
    }

    static JsonObject menu(Req r, String part, JsonArray src, String buyRent) {
        JsonObject m = new JsonObject();
        put(m, "application", part, "buyRent", buyRent, "mobilePageChannel", "residential", "formName", part + "_search", "headerName", part);
        for (String f : new String[]{"showFav", "showHistory", "showReset", "showSearchBar"}) m.addProperty(f, true);
        boolean mine = r.segs.size() > 1 && r.segs.get(1).startsWith("mylisting");
        put(m, "isMyListing", mine, "isFromPropertySubscribe", false, "sortBy", "date_desc");
        if (part.equals("property") && (!mine || r.s.userId != null)) {
            // The search's menu counts the listings of its own buy / rent and kind of property; the member's own list's menu
            // counts the member's listings (of either kind: its sale / rent field chooses).
            Map<String, String> scope = mine ? Map.of("user_id", r.s.userId) : Map.of("buyRent", buyRent, "maintype", maintypes(r));
            JsonArray in = new JsonArray();
            filter(src, scope).forEach(in::add);
            src = in;
        }
        // The request's own inputs, which the property menu applies as its first selection.
        m.add("Inputs", put(new JsonObject(), "action", r.p("action"), "buyRent", buyRent, "mainType", r.p("mainType"),
                "mobilePageChannel", r.p("mobilePageChannel"), "locations", r.p("locations")));
        m.add("InputsFollow", put(new JsonObject(), "buyRent", buyRent, "mobilePageChannel", r.p("mobilePageChannel")));
        JsonArray fields = new JsonArray();
        if (part.equals("service-apartment")) {
            // the serviced-apartment menu's own keys: district, a room's size and the monthly price from
            JsonObject d = field(r, src, "district", "District");
            d.addProperty("field", "apt_district");
            d.getAsJsonArray("menuItems").asList().add(0, menuItem("", tr(r, "All districts"), ""));
            fields.add(d);
            fields.add(rangeField("apt_size", "Size", " sq ft", 300, 500));
            fields.add(rangeField("apt_price", "Price", "HK$", 15000, 30000));
        } else fields.add(field(r, src, "district", "District"));
        if (part.equals("property") && mine) fields.add(field(r, src, "buyRent", "Sale or rent"));
        if (part.equals("property")) fields.add(field(r, src, "maintype", "Type"));
        m.add("menuFields", fields);
        JsonArray sorts = new JsonArray();
        for (JsonElement s : SITE.getAsJsonArray("sortings")) sorts.add(menuItem(s.getAsJsonArray().get(0).getAsString(), s.getAsJsonArray().get(1).getAsString(), ""));
        m.add("sortByItems", sorts);
        return m;
    }

    static JsonObject field(Req r, JsonArray src, String f, String name) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : src) counts.merge(e.getAsJsonObject().get(f).getAsString(), 1, Integer::sum);
        JsonObject o = new JsonObject();
        put(o, "field", f, "fieldName", name);
        for (String k : new String[]{"defaultValue", "inputValue", "inputValue_custom", "inputValue_high", "inputValue_low"}) o.addProperty(k, "");
        o.addProperty("selected", false);
        JsonArray items = new JsonArray();
        counts.forEach((v, n) -> items.add(menuItem(v, tr(r, v) + " (" + n + ")", r.base + "property/buy?" + f + "=" + URLEncoder.encode(v, StandardCharsets.UTF_8))));
        o.add("menuItems", items);
        return o;
    }

    /** A menu of three ranges split at [low] and [high] ("low-high" values), each named with [unit] (a "HK$" unit goes before). */
    static JsonObject rangeField(String f, String name, String unit, int low, int high) {
        JsonObject o = new JsonObject();
        put(o, "field", f, "fieldName", name, "defaultValue", "", "selected", false);
        JsonArray items = new JsonArray();
        java.util.function.IntFunction<String> n = v -> unit.startsWith(" ") ? String.format(Locale.ROOT, "%,d", v) + unit : unit + String.format(Locale.ROOT, "%,d", v);
        items.add(menuItem("0-" + low, "Under " + n.apply(low), ""));
        items.add(menuItem(low + "-" + high, n.apply(low) + " - " + n.apply(high), ""));
        items.add(menuItem(high + "-", n.apply(high) + " and up", ""));
        o.add("menuItems", items);
        return o;
    }

    static JsonObject menuItem(String value, String name, String url) {
        JsonObject o = new JsonObject();
        put(o, "id", value, "value", value, "name", name, "selected", false, "url", url);
        return o;
    }

    static Function<JsonObject, JsonObject> propertyItem(Req r) {
        return p -> {
            String id = p.get("id").getAsString(), url = r.base + "property/detail/" + id;
            long price = p.get("price").getAsLong();
            int area = p.get("area").getAsInt(), build = p.get("build_area").getAsInt();
            JsonObject o = new JsonObject();
            put(o, "isEng", r.lang.equals("en"), "search_adid", id, "search_buyRent", p.get("buyRent").getAsString(),
                    "search_maintype", p.get("maintype").getAsString(), "search_catName", p.get("estate").getAsString(),
                    "search_catNameEng", p.get("estate").getAsString(),
                    "search_catUrl", r.base + "estate_page/detail/" + p.get("estate_id").getAsString(),
                    "search_districtName", p.get("district").getAsString(), "search_title", p.get("title").getAsString(),
                    "search_desc", p.get("desc").getAsString(),
                    "search_address", p.get("estate").getAsString() + ", " + p.get("district").getAsString(),
                    "search_priceDesc", money(price) + (p.get("buyRent").getAsString().equals("rent") ? " / month" : ""),
                    "search_salesArea", area + " ft²", "search_salesAreaUnitPrice", "@" + money(price / Math.max(area, 1)),
                    "search_buildArea", build + " ft²", "search_buildAreaUnitPrice", "@" + money(price / Math.max(build, 1)),
                    "search_bed", p.get("bed").getAsString(), "search_wc", p.get("wc").getAsString(),
                    "search_room", p.get("bed").getAsInt() > 0 ? p.get("bed").getAsInt() + " rooms" : "",
                    "search_unit_desc", p.get("floor").getAsString() + " floor", "search_timeStamp", p.get("date").getAsString(), "search_url", url,
                    "search_isLandlord", p.get("landlord").getAsBoolean());
            for (String f : new String[]{"search_isPremiumAds", "search_isSold", "search_isLeased", "search_isHoldbyUser", "search_withHighLight"}) o.addProperty(f, false);
            o.addProperty("search_picCount", p.get("pics").getAsInt());
            o.addProperty("search_gradeDesc", "");
            for (String f : new String[]{"search_youtube_count", "search_vr_count", "search_floorPlan_picCount"}) o.addProperty(f, 0);
            o.add("search_minor_tags", new JsonArray());
            o.add("search_AppPointer", nav(r, url));
            o.add("CoverPic", pic(r, "property" + id + ".jpg"));
            // The detail page's render (the list row's Detail and the detail URL's answer carry it).
            JsonObject d = new JsonObject();
            for (String k : new String[]{"adid", "url", "title", "priceDesc", "buyRent", "catName", "districtName", "address", "salesArea",
                    "salesAreaUnitPrice", "buildArea", "room", "desc", "maintype", "timeStamp"})
                d.add("detail_" + k, o.get("search_" + k));
            put(d, "detail_catId", p.get("estate_id").getAsString(), "mobilePageChannel", p.get("maintype").getAsString().equals("residential") ? "apartment" : p.get("maintype").getAsString());
            // (the block and flat as the member wrote them, where the listing has them, and the gross area)
            List<String> facts = new ArrayList<>(List.of(tr(r, "District"), p.get("district").getAsString(), tr(r, "Estate"), p.get("estate").getAsString(),
                    tr(r, "Floor"), p.get("floor").getAsString()));
            if (p.has("block_desc") && !p.get("block_desc").getAsString().isEmpty()) facts.addAll(List.of(tr(r, "Block / flat"), p.get("block_desc").getAsString()));
            facts.addAll(List.of(tr(r, "Gross area"), build + " ft²", tr(r, "Bedrooms"), p.get("bed").getAsString(), tr(r, "Bathrooms"), p.get("wc").getAsString(),
                    tr(r, "Posted"), p.get("date").getAsString()));
            d.add("detail_TablePairs", pairs(facts.toArray(new String[0])));
            o.add("Detail", d);
            return o;
        };
    }

    static Function<JsonObject, JsonObject> newPropItem(Req r) {
        return n -> {
            String url = r.base + "new-properties/detail/" + n.get("id").getAsString();
            JsonObject o = new JsonObject();
            put(o, "id", n.get("id").getAsString(), "search_title", n.get("name").getAsString(), "search_title_2", n.get("district").getAsString(),
                    "search_developer", n.get("developer").getAsString(), "search_district", n.get("district").getAsString(),
                    "search_geoaddr", n.get("address").getAsString(), "search_total_units", n.get("units").getAsInt() + " " + tr(r, "units"),
                    "search_sold_unit_str", "(" + n.get("sold").getAsInt() + " " + tr(r, "sold") + ")",
                    "search_sold_unit_desc", n.get("sold").getAsInt() + " sold",
                    "search_min_unit_sqprice", "@" + money(n.get("min_sqprice").getAsLong()),
                    "search_max_unit_sqprice", "@" + money(n.get("max_sqprice").getAsLong()),
                    "search_entrance_date", n.get("entrance").getAsString(), "search_sales_status", n.get("status").getAsString(),
                    "search_desc", n.get("units").getAsInt() - n.get("sold").getAsInt() + " units left", "search_url", url, "hasYoutube", false);
            o.add("search_tags", new JsonArray());
            o.add("CoverPic", pic(r, n.get("pic").getAsString()));
            // The detail page's EstateDetail: the list row carries it and a row tap hands it to the detail screen.
            JsonObject d = new JsonObject();
            put(d, "cat_id", n.get("id").getAsString(), "detail_name", n.get("name").getAsString(), "detail_developer", n.get("developer").getAsString(),
                    "detail_address", n.get("address").getAsString(), "detail_district", n.get("district").getAsString(),
                    "detail_intro", n.get("units").getAsInt() + " " + tr(r, "units") + ", " + n.get("sold").getAsInt() + " " + tr(r, "sold") + ", "
                            + tr(r, "entrance") + " " + n.get("entrance").getAsString(),
                    "detail_total_units", n.get("units").getAsString(), "detail_sales_status", n.get("status").getAsString(),
                    "detail_estate_page_url", "", "timestamp", n.get("entrance").getAsString(), "hasAgents", "0");
            d.add("SchemeLists", new JsonObject());
            d.add("PriceLists", new JsonObject());
            o.add("Detail", d);
            return o;
        };
    }

    // ---- estates ----

    static JsonObject estate(Req r, String key, String id) {
        switch (key) {
            case "search":
            case "search_office": {
                List<JsonObject> found = sort(filter(ESTATES, r.p), r.p("sortBy").isEmpty() ? "sqprice_desc" : r.p("sortBy"));
                // No District_Items: its rows open a district's page (detail_url), which the replacement has none of.
                JsonObject res = page(r, found, e -> estateItem(r, e));
                res.addProperty("searchDesc", found.size() + " estates");
                return ok(res);
            }
            case "action":
            case "action_office":
                return menuAction(r, "estate_page", ESTATES, key);
            case "transaction":
                return estateTransaction(r, id);
            case "detail":
            case "doaction_detail": {
                JsonObject e = find(ESTATES, "id", id.isEmpty() ? r.p("cat_id") : id);
                if (e == null) return fail("404", "No such estate: " + id);
                // the chart's year buttons (search_chart): the estate's chart over the years picked
                if (r.p("action").equals("search_chart")) return ok(put(new JsonObject(), "data", TransDataApi.detailChart(r, e, r.p("year"))));
                // the Past tab's block or phase choice (get_deal_trend_data): that block's floor group, with the deal history's links
                if (r.p("action").equals("get_deal_trend_data")) {
                    JsonObject group = floorGroup(r, e, r.p("block_no")), links = new JsonObject();
                    dealLinks(r, e, links);
                    group.add("DetailTransactionsCombine", put(new JsonObject(), "DetailTransactions", links));
                    return ok(group);
                }
                if (key.equals("detail")) {
                    JsonObject d = new JsonObject();
                    put(d, "cat_id", e.get("id").getAsString(), "detail_name", e.get("name").getAsString(),
                            "detail_name_2", e.get("district").getAsString(), "detail_address", e.get("address").getAsString(),
                            "detail_intro", e.get("name").getAsString() + " has " + e.get("blocks").getAsInt() + " blocks and " + e.get("units").getAsInt() + " units.");
                    d.add("detail_info_table_pair", pairs("Developer", e.get("developer").getAsString(), "Occupation permit", e.get("year").getAsString(),
                            "Blocks", e.get("blocks").getAsString(), "Units", e.get("units").getAsString(), "Saleable price", "@" + money(e.get("sqprice").getAsLong())));
                    put(d, "detail_buy_url", EstateSections.unitsLink(r, e, "buy"),
                            "detail_rent_url", EstateSections.unitsLink(r, e, "rent"));
                    // the estate's own link and its units on sale / for rent, counted from the shipped listings as its comparison table counts them (car parks apart)
                    put(d, "detail_url", r.base + "estate_page/detail/" + e.get("id").getAsString(),
                            "detail_buy_count", String.valueOf(EstateSections.listings(e, "buy").size()),
                            "detail_rent_count", String.valueOf(EstateSections.listings(e, "rent").size()));
                    d.add("detail_floorplan_cards_slider", floorPlanCards(r, e));
                    // the estate's listings for sale, for rent (car parks apart) and its car parks, newest first, as card sliders
                    Function<JsonObject, JsonObject> prop = propertyItem(r);
                    Map<String, List<JsonObject>> listed = Map.of("buy", new ArrayList<>(), "rent", new ArrayList<>(), "carpark", new ArrayList<>());
                    for (JsonObject p : sort(filter(PROPERTIES, Map.of("estate_id", e.get("id").getAsString())), "date_desc"))
                        listed.get(p.get("maintype").getAsString().equals("carpark") ? "carpark" : p.get("buyRent").getAsString()).add(p);
                    listed.forEach((k, l) -> {
                        if (!l.isEmpty()) d.add("detail_" + k + "_cards_slider", cards(r, "property", EstateSections.link(r, e, k.equals("rent") ? "rent" : "buy",
                                k.equals("carpark") ? "&mobilePageChannel=carpark" : "&mainType=" + EstateSections.UNITS).substring(r.base.length()), l, p -> card(r, prop.apply(p), "search_title", "search_priceDesc", "search_districtName")));
                    });
                    // the deal history's Buy tab: the estate's newest buy deals, each opening its own page
                    JsonArray deals = new JsonArray();
                    List<JsonObject> all = new ArrayList<>();
                    for (JsonElement t : e.getAsJsonArray("transactions"))
                        if (t.getAsJsonObject().get("buyRent").getAsString().equals("buy")) all.add(t.getAsJsonObject());
                    for (JsonObject t : sort(all, "date_desc")) if (deals.size() < 5) deals.add(dealItem(r, e, t));
                    JsonObject dealList = new JsonObject();
                    dealList.add("Items", deals);
                    dealLinks(r, e, dealList);
                    JsonObject combine = put(new JsonObject(), "hasRecord", deals.size() > 0, "buyRent", "buy");
                    combine.add("DetailTransactions", dealList);
                    d.add("DetailTransactionsCombine", combine);
                    d.add("DetailChart", TransDataApi.detailChart(r, e, ""));
                    EstateSections.add(r, e, d);
                    return ok(d);
                }
                // a deal history link (dealLinks): estate_page/doaction_detail/{id}/{buy|rent|history}, the app adding ?page=
                String field = r.segs.size() > 3 ? r.segs.get(3) : r.p("field").isEmpty() ? "buy" : r.p("field");
                List<JsonObject> tx = new ArrayList<>();
                for (JsonElement t : e.getAsJsonArray("transactions"))
                    if (field.equals("history") || t.getAsJsonObject().get("buyRent").getAsString().equals(field)) tx.add(t.getAsJsonObject());
                JsonObject deals = page(r, sort(tx, "date_desc"), t -> dealItem(r, e, t));
                dealLinks(r, e, deals);
                JsonObject combine = put(new JsonObject(), "hasRecord", tx.size() > 0, "buyRent", field);
                combine.add("DetailTransactions", deals);
                JsonObject res = put(new JsonObject(), "cat_id", e.get("id").getAsString(), "detail_name", e.get("name").getAsString(),
                        "detail_name_2", e.get("district").getAsString(), "detail_address", e.get("address").getAsString(), "buyRent", field);
                res.add("DetailTransactionsCombine", combine);
                // the Past tab: the units' deals by block (its first block), and no info rows beyond the name and address
                if (field.equals("history")) {
                    JsonObject history = put(new JsonObject(), "cat_id", e.get("id").getAsString(), "state_no", "1", "block_no", "1");
                    history.add("FloorGroup", floorGroup(r, e, "1"));
                    res.add("TransactionHistoryDetail", history);
                    res.add("detail_info_table_pair", new JsonArray());
                }
                return ok(res);
            }
            default:
                return fail("404", "estate_page/" + key + " is not served by this replacement");
        }
    }

    /** The deal history's links (the estate's buy deals, rent deals, all deals) and its Buy / Rent buttons. */
    static void dealLinks(Req r, JsonObject e, JsonObject deals) {
        String at = r.base + "estate_page/doaction_detail/" + e.get("id").getAsString() + "/";
        put(deals, "transactionBuyUrl", at + "buy", "transactionRentUrl", at + "rent", "historyMoreUrl", at + "history", "searchForm_catid", e.get("id").getAsString());
        JsonArray btns = new JsonArray();
        btns.add(put(new JsonObject(), "name", tr(r, "Buy"), "value", "buy", "status", "enable"));
        btns.add(put(new JsonObject(), "name", tr(r, "Rent"), "value", "rent", "status", "enable"));
        JsonObject menu = put(new JsonObject(), "defaultSelect", "buy");
        menu.add("btns", btns);
        deals.add("MenuBtn", menu);
    }

    /** One deal (a transaction link /estate_page/transaction/{id}): the deal, its estate, and the same unit's deals. */
    static JsonObject estateTransaction(Req r, String id) {
        for (JsonElement el : ESTATES) {
            JsonObject e = el.getAsJsonObject();
            for (JsonElement t : e.getAsJsonArray("transactions")) {
                JsonObject deal = t.getAsJsonObject();
                if (!deal.get("id").getAsString().equals(id)) continue;
                JsonArray unitDeals = new JsonArray();
                List<JsonObject> same = new ArrayList<>();
                for (JsonElement u : e.getAsJsonArray("transactions")) {
                    JsonObject o = u.getAsJsonObject();
                    if (o.get("block").equals(deal.get("block")) && o.get("floor").equals(deal.get("floor")) && o.get("unit").equals(deal.get("unit"))) same.add(o);
                }
                for (JsonObject o : sort(same, "date_desc")) unitDeals.add(dealItem(r, e, o));
                JsonObject d = new JsonObject();
                put(d, "deal_id", id, "detail_title", e.get("name").getAsString(), "detail_address", e.get("address").getAsString(),
                        "cat_id", e.get("id").getAsString(), "detail_unit_id", deal.get("block").getAsString() + "-" + deal.get("floor").getAsString() + deal.get("unit").getAsString(),
                        "detail_url", r.base + "estate_page/transaction/" + id);
                d.add("DealItem", dealItem(r, e, deal));
                d.add("DealItems", unitDeals);
                d.add("SliderPictures", sliderPictures(r, e));
                d.add("detail_info_table_pair", pairs(tr(r, "Block"), deal.get("block").getAsString(), tr(r, "Floor"), deal.get("floor").getAsString(),
                        tr(r, "Unit"), deal.get("unit").getAsString(), tr(r, "Saleable area"), deal.get("area").getAsString() + " ft²"));
                return ok(d);
            }
        }
        return fail("404", "No such transaction: " + id);
    }

    /** An estate's floor plans as its detail page's card slider reads them: one card per block (all in phase 1), each with that block's plan. */
    static JsonObject floorPlanCards(Req r, JsonObject e) {
        JsonArray cards = new JsonArray();
        for (int b = 1; b <= e.get("blocks").getAsInt(); b++) {
            String desc = tr(r, "Block") + " " + b;
            JsonObject plan = pic(r, "estate" + e.get("id").getAsString() + "_block" + b + "_plan.jpg");
            plan.getAsJsonObject("main").addProperty("desc", desc);
            JsonObject block = put(new JsonObject(), "id", String.valueOf(b), "type", "FLOORPLAN", "state_no", "1", "block_no", String.valueOf(b), "block_key", "1", "desc", desc);
            block.add("PicDetail", plan);
            JsonObject card = put(new JsonObject(), "desc", desc);
            card.add("PicDetail", plan);
            card.add("AppendObject", block);
            cards.add(card);
        }
        JsonObject o = put(new JsonObject(), "is_show_more_btn", false);
        o.add("Cards", cards);
        return o;
    }

    /**
     * The Past tab's floor group (TransactionHistoryDetail.FloorGroup): the estate's phase and blocks (all in phase 1, as
     * its floor-plan cards), and the chosen block's floors, highest first, each with its units sold, each unit with its
     * sales, newest first (the cell shows the newest price and year and the count), opening the newest sale's page.
     */
    static JsonObject floorGroup(Req r, JsonObject e, String blockNo) {
        String id = e.get("id").getAsString();
        int blocks = e.get("blocks").getAsInt();
        if (!blockNo.matches("[1-9][0-9]*") || Integer.parseInt(blockNo) > blocks) blockNo = "1";
        JsonArray states = new JsonArray(), blockList = new JsonArray(), floors = new JsonArray();
        states.add(put(new JsonObject(), "state_no", "1", "detail_state_name", tr(r, "Phase") + " 1", "state_catid", id));
        for (int b = 1; b <= blocks; b++)
            blockList.add(put(new JsonObject(), "block_no", String.valueOf(b), "detail_block_name", tr(r, "Block") + " " + b, "block_catid", id));
        Map<Integer, Map<String, List<JsonObject>>> sold = new java.util.TreeMap<>(Comparator.reverseOrder());
        for (JsonElement t : e.getAsJsonArray("transactions")) {
            JsonObject o = t.getAsJsonObject();
            if (o.get("buyRent").getAsString().equals("buy") && o.get("block").getAsString().equals("Block " + blockNo))
                sold.computeIfAbsent(o.get("floor").getAsInt(), f -> new java.util.TreeMap<>()).computeIfAbsent(o.get("unit").getAsString(), u -> new ArrayList<>()).add(o);
        }
        sold.forEach((floor, units) -> {
            JsonArray rooms = new JsonArray();
            units.forEach((unit, deals) -> {
                List<JsonObject> newest = sort(deals, "date_desc");
                JsonArray items = new JsonArray();
                for (JsonObject d : newest)
                    items.add(put(new JsonObject(), "detail_price", money(d.get("price").getAsLong()), "detail_date_year", d.get("date").getAsString().substring(0, 4)));
                JsonObject search = put(new JsonObject(), "count", String.valueOf(deals.size()));
                search.add("Items", items);
                JsonObject u = put(new JsonObject(), "unit_loc_floor", String.valueOf(floor), "unit_loc_room", unit,
                        "detail_area_for_search_page", newest.get(0).get("area").getAsString() + " ft²");
                u.add("UnitDealDataSearch", search);
                JsonArray us = new JsonArray();
                us.add(u);
                JsonObject room = put(new JsonObject(), "detail_unit_str", unit, "detail_url", r.base + "estate_page/transaction/" + newest.get(0).get("id").getAsString());
                room.add("Units", us);
                rooms.add(room);
            });
            JsonObject f = put(new JsonObject(), "detail_floor_str", floor + "/F");
            f.add("RoomsDetails", rooms);
            floors.add(f);
        });
        JsonObject o = put(new JsonObject(), "default_select_state_no", "1", "default_select_block_no", blockNo);
        o.add("States", states);
        o.add("Blocks", blockList);
        o.add("Floors", floors);
        return o;
    }

    /** An estate's pictures as the slider and gallery read them: a group with the estate's picture, then one with a picture of each listing in it. */
    static JsonObject sliderPictures(Req r, JsonObject e) {
        JsonArray estatePics = new JsonArray(), listingPics = new JsonArray(), groups = new JsonArray();
        estatePics.add(pic(r, e.get("pic").getAsString()));
        for (JsonObject p : filter(PROPERTIES, Map.of("estate_id", e.get("id").getAsString()))) listingPics.add(pic(r, "property" + p.get("id").getAsString() + ".jpg"));
        String[] titles = {tr(r, "Estate"), tr(r, "Listings")};
        JsonArray[] sets = {estatePics, listingPics};
        for (int i = 0; i < sets.length; i++) {
            if (sets[i].size() == 0) continue;
            JsonObject cat = put(new JsonObject(), "indexId", i + 1, "title", titles[i], "isShowShortCutBtn", false);
            cat.add("PicDetails", sets[i]);
            JsonArray cats = new JsonArray();
            cats.add(cat);
            groups.add(put(new JsonObject(), "indexId", i + 1, "title", titles[i], "SliderPictureCats", cats));
        }
        JsonObject o = put(new JsonObject(), "name", e.get("name").getAsString(), "isCatSelectionBtn", groups.size() > 1);
        o.add("SliderPictureCatGroups", groups);
        return o;
    }

    static JsonObject dealItem(Req r, JsonObject estate, JsonObject t) {
        long price = t.get("price").getAsLong(), area = t.get("area").getAsLong();
        JsonObject o = new JsonObject();
        put(o, "id", t.get("id").getAsString(), "cat_id", estate.get("id").getAsString(), "buy_rent", t.get("buyRent").getAsString(),
                "detail_date", t.get("date").getAsString(), "detail_price", money(price), "detail_saleable_area", area + " ft²",
                "detail_sqprice_by_saleable_area", money(price / area), "detail_url", r.base + "estate_page/transaction/" + t.get("id").getAsString());
        o.add("tablePair", pairs(tr(r, "Price"), money(price), tr(r, "Saleable area"), area + " ft²", tr(r, "Price per ft²"), "@" + money(price / area)));
        return o;
    }

    // ---- epi (estate price index) ----

    static JsonObject epi(Req r, String key) {
        if (key.equals("learn_more_dosearch")) return ok(learnMore(r));
        if (key.equals("url")) return ok(epiPage(r));
        if (key.equals("hitorical_data_dosearch") || (key.equals("hitorical_data_action") && r.p("action").equals("showHistoricalData")))
            return ok(historicalData(r));
        return fail("404", "epi/" + key + " is not served by this replacement");
    }

    /** The index by month (yyyy-MM) from the shipped estates' deals of one kind (buy_rent), between start_date and end_date (the last two months without them); small/large split at 600 ft². */
    static JsonObject historicalData(Req r) {
        String buyRent = r.p("buy_rent").equalsIgnoreCase("RENT") ? "rent" : "buy";
        String from = r.p("start_date").replace('/', '-'), to = r.p("end_date").replace('/', '-');
        // without dates (the page's first load): the last two months up to today, the range the page shows by default
        if (from.isEmpty() && to.isEmpty()) {
            from = java.time.LocalDate.now().minusMonths(2).toString();
            to = java.time.LocalDate.now().toString();
        }
        List<String> span = new ArrayList<>(dealSums(buyRent, "", "", d -> true).keySet());
        Map<String, double[]> all = dealSums(buyRent, from, to, d -> true), small = dealSums(buyRent, from, to, d -> d.get("area").getAsInt() <= 600),
                large = dealSums(buyRent, from, to, d -> d.get("area").getAsInt() > 600);
        JsonArray items = new JsonArray();
        List<String> keys = new ArrayList<>(all.keySet());
        java.util.Collections.reverse(keys);
        for (String month : keys) {
            double[] m = all.get(month), sm = small.get(month), lg = large.get(month);
            String avg = String.format(Locale.ROOT, "%.1f", m[0] / m[1]);
            items.add(put(new JsonObject(), "date_yearweek", month, "index_value", avg, "ALL_HK", avg,
                    "small", sm != null ? String.format(Locale.ROOT, "%.1f", sm[0] / sm[1]) : "", "large", lg != null ? String.format(Locale.ROOT, "%.1f", lg[0] / lg[1]) : ""));
        }
        JsonObject o = new JsonObject();
        put(o, "historical_title", tr(r, "Historical data"), "epi_index", tr(r, "Estate price index"), "eri_index", tr(r, "Estate rent index"),
                "min_start_date", span.isEmpty() ? "" : span.get(0).replace('-', '/') + "/01", "max_end_date", span.isEmpty() ? "" : span.get(span.size() - 1).replace('-', '/') + "/28",
                "search_button", tr(r, "Search"), "download_excel_button", tr(r, "Download"),
                "download_excel_date_yearweek_word", tr(r, "Month"), "download_excel_index_value_word", tr(r, "Index"));
        o.add("Items", items);
        o.add("Items_index_buy_rent", pairs(tr(r, "Buy"), "BUY", tr(r, "Rent"), "RENT"));
        o.add("Items_index_type", pairs(tr(r, "All"), "ALL_HK", tr(r, "Flat size"), "FLAT"));
        o.add("Items_flat", pairs(tr(r, "Small (600 ft² or less)"), "small", tr(r, "Large"), "large"));
        o.add("Items_district", new JsonArray());
        return o;
    }

    /** The index's "learn more" page: what it is made of (the shipped estates), how it moved, which estates count. */
    static JsonObject learnMore(Req r) {
        Map<String, List<String>> byDistrict = new java.util.TreeMap<>();
        int units = 0;
        for (JsonElement el : ESTATES) {
            JsonObject e = el.getAsJsonObject();
            byDistrict.computeIfAbsent(tr(r, e.get("district").getAsString()), k -> new ArrayList<>()).add(e.get("name").getAsString());
            units += e.get("units").getAsInt();
        }
        Map<String, double[]> buy = monthly("buy");
        String first = buy.keySet().iterator().next(), last = new ArrayList<>(buy.keySet()).get(buy.size() - 1);
        JsonArray top = new JsonArray(), middle = new JsonArray(), bottom = new JsonArray();
        top.add(put(new JsonObject(), "title", tr(r, "Estate price index"), "content", String.format(Locale.ROOT,
                "%d estates in %d districts (%d units); each month's index is the average saleable price per ft² of that month's deals.",
                ESTATES.size(), byDistrict.size(), units)));
        middle.add(put(new JsonObject(), "title", first + " – " + last, "content", String.format(Locale.ROOT, "%s → %s",
                money(Math.round(buy.get(first)[0])), money(Math.round(buy.get(last)[0])))));
        byDistrict.forEach((d, names) -> bottom.add(put(new JsonObject(), "title", d, "content", String.join(", ", names))));
        JsonObject o = new JsonObject();
        o.add("top_parts", top);
        o.add("middle_parts", middle);
        o.add("bottom_parts", bottom);
        return o;
    }

    /** The index's page: the index and its monthly change, its chart by month, the estates it is made of, the newest deals, links to learn more and the history. */
    static JsonObject epiPage(Req r) {
        Map<String, double[]> buy = monthly("buy"), rent = monthly("rent");
        JsonObject intro = new JsonObject();
        put(intro, "detail_title", tr(r, "Estate price index"), "detail_epi_desc", tr(r, "Average saleable price per ft²"));
        intro.add("detail_epi_index", epiIndex(r, buy, "Estate price index", true));
        intro.add("detail_eri_index", epiIndex(r, rent, "Estate rent index", false));
        intro.add("detail_epi_learn_more_btn", put(new JsonObject(), "name", tr(r, "Learn more"), "url", r.base + "epi/learn_more"));
        intro.add("detail_epi_historical_data_btn", put(new JsonObject(), "name", tr(r, "Historical data"), "url", r.base + "epi/historical_data"));
        JsonArray values = new JsonArray();
        buy.forEach((m, v) -> values.add(put(new JsonObject(), "chart_x_axis_value", m, "value", String.format(Locale.ROOT, "%.1f", v[0]))));
        JsonObject series = put(new JsonObject(), "series_title", tr(r, "Buy"), "series_index", 0);
        series.add("Values", values);
        JsonObject chart = put(new JsonObject(), "chart_title", tr(r, "Estate price index"), "hasdata", !buy.isEmpty());
        chart.add("Datas", new JsonArray());
        chart.getAsJsonArray("Datas").add(series);
        JsonObject districts = popularEstates(r).getAsJsonObject("epi_districts_result"), estates = new JsonObject();
        JsonArray estateItems = new JsonArray();
        for (JsonElement d : districts.getAsJsonArray("Items")) estateItems.addAll(d.getAsJsonObject().getAsJsonArray("Items"));
        put(estates, "detail_title", tr(r, "Constituent estates"), "epi_districts_saleable_sqprice_title", districts.get("epi_districts_saleable_sqprice_title").getAsString());
        estates.add("Items", estateItems);
        List<JsonObject[]> deals = new ArrayList<>();
        for (JsonElement e : ESTATES)
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("transactions")) deals.add(new JsonObject[]{e.getAsJsonObject(), t.getAsJsonObject()});
        deals.sort((x, y) -> y[1].get("date").getAsString().compareTo(x[1].get("date").getAsString()));
        JsonArray latest = new JsonArray();
        for (JsonObject[] d : deals.subList(0, Math.min(5, deals.size()))) {
            JsonObject o = dealItem(r, d[0], d[1]);
            o.addProperty("detail_catname", d[0].get("name").getAsString());
            latest.add(o);
        }
        // more deals than the section shows: its "more" button opens the latest transactions' list
        JsonObject trans = put(new JsonObject(), "detail_title", tr(r, "Latest transactions"), "isMoreBtn", deals.size() > latest.size(),
                "transactionMoreUrl", r.base + "epi/latest_transaction");
        trans.add("detail_more_estates_btn", put(new JsonObject(), "name", tr(r, "More transactions"), "url", r.base + "epi/latest_transaction"));
        trans.add("Items", latest);
        JsonObject o = new JsonObject();
        o.add("detail_introduction", intro);
        o.add("detail_chart", chart);
        o.add("detail_constituent_estates", estates);
        o.add("detail_latest_transaction", trans);
        return o;
    }

    static JsonObject epiIndex(Req r, Map<String, double[]> months, String title, boolean buy) {
        double[] v = months.get(new ArrayList<>(months.keySet()).get(months.size() - 1));
        return put(new JsonObject(), "detail_title", tr(r, title), "detail_index", buy ? money(Math.round(v[0])) : String.format(Locale.ROOT, "$%.1f", v[0]),
                "detail_diff_percentage_month", String.format(Locale.ROOT, "%+.1f%%", (v[0] - v[1]) * 100 / v[1]), "detail_diff_percentage_month_name", tr(r, "Monthly"),
                "detail_diff_positive_flag_month", (int) Math.signum(v[0] - v[1]));
    }

    static JsonObject estateItem(Req r, JsonObject e) {
        String id = e.get("id").getAsString();
        int min = Integer.MAX_VALUE, max = 0;
        for (JsonElement t : e.getAsJsonArray("transactions")) {
            min = Math.min(min, t.getAsJsonObject().get("area").getAsInt());
            max = Math.max(max, t.getAsJsonObject().get("area").getAsInt());
        }
        JsonObject o = new JsonObject();
        put(o, "id", id, "search_title", e.get("name").getAsString(), "search_district", e.get("district").getAsString(),
                "search_developer", e.get("developer").getAsString(), "search_url", r.base + "estate_page/detail/" + id,
                "search_occupation_permit", e.get("year").getAsString(), "search_saleable_sqprice", "@" + money(e.get("sqprice").getAsLong()),
                "search_saleable_sqprice_number", money(e.get("sqprice").getAsLong()) + " / ft²", "search_saleable_area_range", min + " - " + max + " ft²",
                "search_volume_3months", e.getAsJsonArray("transactions").size(), "search_volume", e.getAsJsonArray("transactions").size(),
                "search_buy_count", EstateSections.listings(e, "buy").size(),
                "search_rent_count", EstateSections.listings(e, "rent").size(), "picCount", 1, "hasYoutube", 0,
                "is_district", false);
        o.add("search_tags", new JsonArray());
        o.add("CoverPic", pic(r, e.get("pic").getAsString()));
        return o;
    }

    // ---- news ----

    static JsonObject news(Req r, String key, String id) {
        switch (key) {
            case "search": {
                List<JsonObject> found = sort(filter(NEWS, r.p), "date_desc");
                JsonObject res = page(r, found, n -> newsRecord(r, n, false));
                // The news list's paginator lists its page numbers too.
                JsonObject pag = res.getAsJsonObject("ListingPaginator");
                JsonArray pages = new JsonArray();
                for (int i = 1; i <= pag.get("total_page").getAsInt(); i++) pages.add(String.valueOf(i));
                pag.add("pages", pages);
                put(res, "pageLimit", String.valueOf(pageSize()), "searchDesc", found.size() + " news");
                return ok(res);
            }
            case "action": {
                if (!r.p("action").equals("get_search_menu")) return fail("404", "Unknown news action: " + r.p("action"));
                Map<String, String> cats = new LinkedHashMap<>();
                for (JsonElement e : NEWS) cats.put(e.getAsJsonObject().get("cat_id").getAsString(), e.getAsJsonObject().get("cat").getAsString());
                JsonArray arr = new JsonArray();
                cats.forEach((v, n) -> arr.add(newsMenuItem(v, n, r.base + "news?cat_ids=" + v)));
                JsonObject res = new JsonObject();
                res.add("cat_ids", arr);
                JsonObject form = new JsonObject();
                put(form, "keyword", "", "cat_id", "");
                res.add("SearchForm", form);
                return ok(res);
            }
            case "detail": {
                JsonObject n = find(NEWS, "id", id);
                return n == null ? fail("404", "No such news: " + id) : ok(newsRecord(r, n, true));
            }
            case "doaction_detail": {
                JsonObject n = find(NEWS, "id", r.p("news_id", "id"));
                if (n == null) return refuse("no_item", "No such news");
                // addNewsCounter (the article was read), addNewsShareCounter (Share, WhatsApp), addNewsLikeCounter (Like)
                String counter = r.p("action").equals("addNewsLikeCounter") ? "likes" : r.p("action").equals("addNewsShareCounter") ? "shares" : "views";
                synchronized (NEWS) {
                    n.addProperty(counter, (n.has(counter) ? n.get(counter).getAsInt() : 0) + 1);
                    if (counter.equals("likes")) r.s.likedNews.add(n.get("id").getAsString());
                }
                return ok(null);
            }
            default:
                return fail("404", "news/" + key + " is not served by this replacement");
        }
    }

    static JsonObject newsItem(Req r, JsonObject n, boolean full) {
        String id = n.get("id").getAsString(), url = r.base + "news/detail/" + id;
        JsonObject o = new JsonObject();
        put(o, "news_id", id, "news_catid", n.get("cat_id").getAsString(), "cat_name", n.get("cat").getAsString(),
                "news_title", n.get("title").getAsString(), "title", n.get("title").getAsString(), "desc", n.get("desc").getAsString(),
                "news_date", n.get("date").getAsString(), "date", n.get("date").getAsString().substring(0, 10),
                "news_source", n.get("source").getAsString(), "news_click_count", n.get("views").getAsString(),
                "search_title", n.get("title").getAsString(), "search_desc", n.get("desc").getAsString(), "search_url", url,
                "search_cat", n.get("cat").getAsString(), "search_date", n.get("date").getAsString().substring(0, 10),
                "search_views", n.get("views").getAsString(),
                "timestamp", LocalDate.parse(n.get("date").getAsString().substring(0, 10)).toEpochDay() * 86400, "picCount", 1, "hasYoutube", false,
                "useBigPicture", false);
        o.add("CoverPic", pic(r, "news" + id + ".jpg"));
        if (full) o.addProperty("news_content", n.get("content").getAsString());
        return o;
    }

    /** A category of the news menu, also under the keys of the app's news category (search_cat_id, search_cat_name, ChildItems). */
    static JsonObject newsMenuItem(String value, String name, String url) {
        JsonObject o = menuItem(value, name, url);
        put(o, "search_cat_id", value, "search_cat_name", name, "news_cat_id", value);
        o.add("ChildItems", new JsonArray());
        return o;
    }

    /** A news list row / detail with every key of the app's news item; news_content is the detail link, detail.desc the article. */
    static JsonObject newsRecord(Req r, JsonObject n, boolean full) {
        JsonObject o = newsItem(r, n, full), detail = new JsonObject(), share = new JsonObject(), cat = new JsonObject();
        String id = n.get("id").getAsString(), title = n.get("title").getAsString(), url = o.get("search_url").getAsString();
        String day = n.get("date").getAsString().substring(0, 10), source = n.get("source").getAsString();
        String ago = java.time.temporal.ChronoUnit.DAYS.between(LocalDate.parse(day), LocalDate.now()) + " days ago";
        String shares = n.has("shares") ? n.get("shares").getAsString() : "0", likes = n.has("likes") ? n.get("likes").getAsString() : "0";
        put(share, "email", title + " " + url, "facebook", url, "share_msg_desc_raw", title + " " + url, "share_msg_title_raw", title, "whatsapp", title + " " + url);
        put(cat, "news_cat_id", n.get("cat_id").getAsString(), "news_cat_desc", n.get("cat").getAsString(), "search_cat_id", n.get("cat_id").getAsString(),
                "search_cat_name", n.get("cat").getAsString());
        JsonObject match = new JsonObject();
        put(match, "cat_id", n.get("cat_id").getAsString(), "cat_name", n.get("cat").getAsString(), "cat_search_url", r.base + "news?cat_ids=" + n.get("cat_id").getAsString());
        JsonArray matches = new JsonArray();
        matches.add(match);
        put(detail, "cat_desc", n.get("cat").getAsString(), "cat_name", n.get("cat").getAsString(), "date", day, "title", title,
                "desc", full ? n.get("content").getAsString() : n.get("desc").getAsString(), "is_mobile", false, "is_wedFocus", false, "lpics_json", "",
                "youtube_id", "", "detail_match_cats_str", n.get("cat").getAsString(), "detail_edit_by", source, "detail_times_ago", ago,
                "detail_share_times", shares, "detail_like_times", likes, "timestamp", o.get("timestamp").getAsString(), "detail_disclaimer_word", "",
                "is_click_like_already", r.s.likedNews.contains(id));
        detail.add("CatBase", cat);
        detail.add("share_msgs", share);
        detail.add("detail_match_cats", matches);
        detail.add("DetailPics", new JsonArray());
        o.add("Detail", detail);
        o.add("CatBase", cat);
        o.add("share_msgs", share);
        o.add("search_match_cats", matches);
        put(o, "cat_desc", n.get("cat").getAsString(), "news_content", url, "news_content_eng", url, "news_title_eng", title,
                "news_facebook_status", "0", "news_init_approval_status", "1", "news_internal_image", "", "news_show", "1",
                "news_translation_user", "", "news_userid", "", "news_web_focus_id", "", "news_youtube_link", "", "youtube_id", "",
                "lpics_json", "", "search_edit_by", source, "search_times_ago", ago, "search_share_times", shares, "search_like_times", likes,
                "hasYoutube", "0", "useBigPicture", "0");
        return o;
    }

    // ---- school nets: schools filtered by the menu (district, sex, finance type) and keyword; a school's page ----

    static JsonObject schoolnet(Req r, String key, String id) {
        switch (key) {
            case "search": {
                // The menu's fields are menu_school_<field>.
                Map<String, String> c = new LinkedHashMap<>();
                r.p.forEach((k, v) -> c.put(k.startsWith("menu_school_") ? k.substring(12) : k, v));
                return ok(page(r, sort(filter(SCHOOLS, c), "name_asc"), s -> schoolRow(r, s)));
            }
            case "action": {
                if (!r.p("action").equals("getMenu")) return fail("404", "Unknown schoolnet action: " + r.p("action"));
                JsonArray fields = new JsonArray();
                for (String[] f : new String[][]{{"district", "District"}, {"sex", "Sex"}, {"privatemode", "Finance type"}})
                    fields.add(put(field(r, SCHOOLS, f[0], tr(r, f[1])), "field", "menu_school_" + f[0]));
                JsonObject m = put(new JsonObject(), "application", "schoolnet");
                m.add("menuFields", fields);
                m.add("InputsFollow", put(new JsonObject(), "price", "", "district_id", "", "size", ""));
                return ok(m);
            }
            case "detail": {
                JsonObject s = find(SCHOOLS, "id", id);
                return s == null ? fail("404", "No such school: " + id) : ok(put(new JsonObject(), "Detail", schoolDetail(r, s)));
            }
            default:
                return fail("404", "schoolnet/" + key + " is not served by this replacement");
        }
    }

    static JsonObject schoolRow(Req r, JsonObject s) {
        JsonArray tags = new JsonArray();
        for (String f : new String[]{"school_type", "sex", "privatemode", "net"})
            tags.add(put(new JsonObject(), "type", f, "value", tr(r, s.get(f).getAsString()), "background_colour", "#dcedc8"));
        return put(new JsonObject(), "id", s.get("id").getAsString(), "search_name", s.get("name").getAsString(),
                "search_district", tr(r, s.get("district").getAsString()), "search_privatemode", tr(r, s.get("privatemode").getAsString()),
                "search_sex", tr(r, s.get("sex").getAsString()), "search_school_type", tr(r, s.get("school_type").getAsString()),
                "search_school_url", r.base + "schoolnet/detail/" + s.get("id").getAsString(), "component_tags", tags);
    }

    /** The school's facts, the listings and popular estates of its district, and its map point. */
    static JsonObject schoolDetail(Req r, JsonObject s) {
        String district = s.get("district").getAsString(), url = r.base + "schoolnet/detail/" + s.get("id").getAsString();
        JsonArray facts = new JsonArray();
        for (String[] f : new String[][]{{"net", "School net"}, {"school_type", "Type"}, {"sex", "Sex"}, {"privatemode", "Finance type"},
                {"religion", "Religion"}, {"address", "Address"}, {"phone", "Phone"}, {"website", "Website"}})
            facts.add(put(new JsonObject(), "key", f[0], "name", tr(r, f[1]), "value", tr(r, s.get(f[0]).getAsString())));
        JsonObject d = put(new JsonObject(), "detail_id", s.get("id").getAsString(), "detail_name", s.get("name").getAsString(),
                "detail_address", s.get("address").getAsString(), "detail_district", tr(r, district), "detail_phone", s.get("phone").getAsString(),
                "detail_website", s.get("website").getAsString(), "detail_school_url", url, "shareUrl", url,
                "detail_tablepair", put(new JsonObject(), "items", facts));
        JsonArray navs = new JsonArray();
        for (String[] n : new String[][]{{tr(r, district), r.base + "schoolnet?menu_school_district=" + URLEncoder.encode(district, StandardCharsets.UTF_8)},
                {s.get("name").getAsString(), url}})
            navs.add(put(new JsonObject(), "active", n[1].equals(url), "key", n[0], "name", n[0], "link", n[1], "appPoiner", nav(r, n[1])));
        d.add("header_navigations", navs);
        for (String buyRent : new String[]{"buy", "rent"}) {
            JsonArray cards = new JsonArray();
            for (JsonElement e : PROPERTIES) {
                JsonObject p = e.getAsJsonObject();
                if (!p.get("district").getAsString().equals(district) || !p.get("buyRent").getAsString().equals(buyRent)) continue;
                cards.add(put(new JsonObject(), "title", p.get("title").getAsString(), "subTitle", p.get("estate").getAsString(),
                        "price", money(p.get("price").getAsLong()), "desc", p.get("desc").getAsString(), "url", r.base + "property/detail/" + p.get("id").getAsString()));
            }
            if (cards.size() == 0) continue;
            String more = r.base + "property/" + buyRent + "?district=" + URLEncoder.encode(district, StandardCharsets.UTF_8);
            d.add("detail_" + buyRent + "_cards_slider", put(new JsonObject(), "Cards", cards, "is_show_more_btn", true,
                    "MoreBtn", put(new JsonObject(), "show_word", tr(r, "More"), "url", more)));
        }
        JsonArray hot = new JsonArray();
        for (JsonElement e : ESTATES)
            if (e.getAsJsonObject().get("district").getAsString().equals(district))
                hot.add(put(new JsonObject(), "name", e.getAsJsonObject().get("name").getAsString(), "url", r.base + "estate_page/detail/" + e.getAsJsonObject().get("id").getAsString()));
        d.add("hotproperties", hot);
        d.add("detail_map", put(new JsonObject(), "googleMap", put(new JsonObject(), "latitude", s.get("lat").getAsString(),
                "longitude", s.get("lng").getAsString(), "label", s.get("name").getAsString())));
        d.add("shareMsgs", put(new JsonObject(), "title", s.get("name").getAsString(), "content", s.get("name").getAsString() + ", " + s.get("address").getAsString() + " " + url));
        return d;
    }

    // ---- serviced apartments: search rows, the district menu, a detail page, click counters ----

    static JsonObject serviceApartment(Req r, String key, String id) {
        switch (key) {
            case "search": {
                // the menu's keys: apt_district is the district, apt_price the price from, apt_size the size of one of its rooms
                Map<String, String> c = new LinkedHashMap<>(r.p);
                c.put("district", r.p("apt_district"));
                c.put("price", r.p("apt_price"));
                List<JsonObject> found = filter(SVCAPTS, c);
                String[] size = (r.p("apt_size") + " ").split("-");
                if (size.length == 2) found.removeIf(a -> a.getAsJsonArray("rooms").asList().stream().map(x -> x.getAsJsonObject().get("size").getAsDouble())
                        .noneMatch(z -> z >= num(size[0], z) && z <= num(size[1].trim(), z)));
                // an apartment's area is its largest room's
                String by = r.p("sorting", "sortBy");
                Comparator<JsonObject> area = Comparator.comparingDouble(a -> a.getAsJsonArray("rooms").asList().stream().mapToDouble(x -> x.getAsJsonObject().get("size").getAsDouble()).max().orElse(0));
                if (by.startsWith("area_")) found.sort(by.endsWith("_asc") ? area : area.reversed());
                JsonObject res = page(r, by.startsWith("area_") ? found : sort(found, by), a -> svcAptRow(r, a));
                JsonObject pag = res.getAsJsonObject("ListingPaginator");
                pag.addProperty("prev", pag.get("page_prev").getAsInt());
                // the list drops every "[]," from the answer before reading it: the rows come last, so no page's empty list is followed by a comma
                res.add("Items", res.remove("Items"));
                return ok(res);
            }
            case "action": return menuAction(r, "service-apartment", SVCAPTS, key);
            case "detail": {
                JsonObject a = find(SVCAPTS, "id", id);
                return a == null ? fail("404", "No such serviced apartment: " + id) : ok(put(new JsonObject(), "Detail", svcAptDetail(r, a)));
            }
            case "detaildoaction_new": {
                JsonObject a = find(SVCAPTS, "id", r.p("id"));
                if (a == null) return fail("404", "No such serviced apartment: " + r.p("id"));
                String field = r.p("field");
                a.addProperty("count_" + field, (a.has("count_" + field) ? a.get("count_" + field).getAsInt() : 0) + 1);
                return ok(put(new JsonObject(), "field", field, "count", a.get("count_" + field).getAsInt()));
            }
            case "doaction_detail": if (r.p("action").equals("submitEnquiryForm")) return EnquiryApi.apartmentEnquiry(r);
            default:
                return fail("404", "service-apartment/" + key + " is not served by this replacement");
        }
    }

    /** The apartment's room types: each room's size and its monthly price for each length of stay (days). */
    static JsonArray svcAptRooms(JsonObject a) {
        JsonArray rooms = new JsonArray();
        for (JsonElement e : a.getAsJsonArray("rooms")) {
            JsonObject room = e.getAsJsonObject();
            JsonArray prices = new JsonArray();
            boolean first = true;
            for (Map.Entry<String, JsonElement> p : room.getAsJsonObject("prices").entrySet()) {
                prices.add(put(new JsonObject(), "detail_id", a.get("id").getAsString() + "-" + room.get("name").getAsString() + "-" + p.getKey(),
                        "detail_price_range", String.format(Locale.ROOT, "HK$%,d", p.getValue().getAsLong()), "detail_stay_day", p.getKey() + " days",
                        "stay_day", p.getKey(), "detail_default_show", first));
                first = false;
            }
            rooms.add(put(new JsonObject(), "detail_name", room.get("name").getAsString(), "detail_size_range", "(" + room.get("size").getAsInt() + " sq ft)",
                    "RoomTypePriceRange", prices));
        }
        return rooms;
    }

    static JsonObject svcAptRow(Req r, JsonObject a) {
        JsonArray labels = new JsonArray();
        labels.add(put(new JsonObject(), "name", tr(r, a.get("district").getAsString()), "value", a.get("district").getAsString(), "hightlight", false));
        JsonArray rooms = svcAptRooms(a);
        return put(new JsonObject(), "id", a.get("id").getAsString(), "search_id", a.get("id").getAsString(), "search_name", a.get("name").getAsString(),
                "search_name_2", a.get("name_2").getAsString(), "search_address", a.get("address").getAsString(),
                "search_url", r.base + "service-apartment/detail/" + a.get("id").getAsString(),
                "search_price_range", String.format(Locale.ROOT, "HK$%,d up", a.get("price").getAsLong()), "search_Labels", labels,
                "search_roomTypes", rooms, "search_roomtypes_has_more", rooms.size() > 2, "hasYoutube", "0",
                "CoverPic", pic(r, "svcapt" + a.get("id").getAsString() + "_1.jpg"));
    }

    static JsonObject svcAptDetail(Req r, JsonObject a) {
        String aid = a.get("id").getAsString(), phone = a.get("phone").getAsString();
        JsonArray items = new JsonArray(), phones = new JsonArray(), labels = new JsonArray(), facilities = new JsonArray(), days = new JsonArray();
        phones.add(put(new JsonObject(), "id", aid, "name", phone, "field", "phone", "url", "tel:" + phone));
        items.add(put(new JsonObject(), "key", "phone", "name", "Phone", "value", phone, "subValues", phones));
        items.add(put(new JsonObject(), "key", "website", "name", "Website", "value", a.get("website").getAsString()));
        labels.add(put(new JsonObject(), "name", tr(r, a.get("district").getAsString()), "hightlight", true));
        for (JsonElement f : a.getAsJsonArray("facilities")) facilities.add(put(new JsonObject(), "detail_name", f.getAsString(), "name", f.getAsString()));
        Set<String> stays = new TreeSet<>(Comparator.comparingInt(Integer::parseInt));
        for (JsonElement e : a.getAsJsonArray("rooms")) stays.addAll(e.getAsJsonObject().getAsJsonObject("prices").keySet());
        for (String d : stays) days.add(put(new JsonObject(), "show_word", d + " days", "stay_day", d, "is_active", days.size() == 0));
        JsonArray pics = new JsonArray(), cats = new JsonArray(), groups = new JsonArray();
        for (int i = 1; i <= a.get("pics").getAsInt(); i++) pics.add(put(pic(r, "svcapt" + aid + "_" + i + ".jpg"), "position", i - 1));
        cats.add(put(new JsonObject(), "indexId", 1, "title", "Photos", "isShowShortCutBtn", false, "PicDetails", pics));
        groups.add(put(new JsonObject(), "indexId", 1, "title", "Photos", "SliderPictureCats", cats));
        return put(new JsonObject(), "detail_id", aid, "detail_name", a.get("name").getAsString(), "detail_name_2", a.get("name_2").getAsString(),
                "detail_address", a.get("address").getAsString(), "detail_description", a.get("desc").getAsString(),
                "detail_price_range", String.format(Locale.ROOT, "HK$%,d up", a.get("price").getAsLong()), "detail_hide_room_when_over_num", 3,
                "detail_Labels", labels, "detail_tablepair", put(new JsonObject(), "items", items),
                "detail_map", put(new JsonObject(), "latitude", a.get("lat").getAsString(), "longitude", a.get("lng").getAsString(),
                        "label", a.get("name").getAsString() + "\n" + a.get("address").getAsString()),
                "detail_days_list", put(new JsonObject(), "BtnLists", days, "showBtns", days.size() > 1),
                "detail_facilities", facilities, "detail_show_enquiry_btn", true, "RoomTypeItems", svcAptRooms(a),
                "SliderPictures", put(new JsonObject(), "isCatSelectionBtn", false, "name", a.get("name").getAsString(), "SliderPictureCatGroups", groups),
                "detail_url", r.base + "service-apartment/detail/" + aid, "timestamp", String.valueOf(LocalDate.parse(a.get("date").getAsString()).toEpochDay() * 86400));
    }

    // ---- agency companies: the agents among the members, each with the districts and buy/rent counts of its listings ----
    static JsonObject agentCompany(Req r, String key) {
        List<JsonObject> all = new ArrayList<>(), found = new ArrayList<>();
        for (JsonElement e : MEMBERS) {
            JsonObject m = e.getAsJsonObject();
            if (!m.get("is_agent").getAsBoolean()) continue;
            String id = m.get("user_id").getAsString();
            Set<String> districts = new LinkedHashSet<>();
            int buy = 0, rent = 0;
            for (JsonObject p : filter(PROPERTIES, Map.of("user_id", id))) {
                districts.add(p.get("district").getAsString());
                if (p.get("buyRent").getAsString().equals("buy")) buy++; else rent++;
            }
            JsonArray tags = new JsonArray();
            tags.add(put(new JsonObject(), "name", "buy", "value", "Buy " + buy, "subValue", "buy", "hightlight", false));
            tags.add(put(new JsonObject(), "name", "rent", "value", "Rent " + rent, "subValue", "rent", "hightlight", false));
            JsonObject c = put(new JsonObject(), "id", id, "search_name", m.get("name").getAsString(), "search_district", String.join(", ", districts),
                    "search_plan_id", id, "plan_id_final", id, "company_id_final", id, "userid_final", id, "search_agentcompany_type", "agency",
                    "picCount", "1", "buy", buy, "rent", rent);
            c.add("CoverPic", pic(r, "agent" + id + ".jpg"));
            c.add("search_tags", tags);
            c.add("header_navigations", new JsonArray());
            all.add(c);
            String br = r.p("menu_agentcompany_buyrent").toLowerCase(Locale.ROOT), d = r.p("menu_agentcompany_district"), q = r.p("searchText", "keywords");
            boolean keep = (br.isEmpty() || c.has(br) && c.get(br).getAsInt() > 0) && (d.isEmpty() || Arrays.stream(d.split(",")).anyMatch(districts::contains))
                    && c.get("search_name").getAsString().toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
            if (keep) found.add(c);
        }
        if (key.equals("agent_company_search")) {
            JsonObject res = page(r, found, c -> c);
            // The search's words, as paramsShow: the keyword, the districts and Buy or Rent ("" for none).
            String q = r.p("searchText", "keywords"), br = r.p("menu_agentcompany_buyrent");
            List<String> words = new ArrayList<>(q.isEmpty() ? List.of() : List.of(q));
            for (String d : r.p("menu_agentcompany_district").split(",")) if (!d.isBlank()) words.add(tr(r, d.trim()));
            if (!br.isEmpty()) words.add(tr(r, br.equalsIgnoreCase("buy") ? "Buy" : "Rent"));
            JsonObject history = put(new JsonObject(), "params_show", String.join(" ", words), "params_search_str", criteria(r));
            res.add("standardSearchHistory", history);
            return ok(res);
        }
        if (key.equals("agent_company_action") && r.p("action").equals("submitEnquiryForm")) return EnquiryApi.entrust(r);
        if (!key.equals("agent_company_action") || !r.p("action").equals("getMenu")) return fail("404", "property/" + key + " is not served by this replacement");
        JsonObject menu = put(new JsonObject(), "application", "agentcompany_search", "formName", "agentcompany_search");
        JsonArray fields = new JsonArray(), buyRent = new JsonArray(), districtItems = new JsonArray();
        for (String br : new String[]{"buy", "rent"})
            buyRent.add(menuItem(br.toUpperCase(Locale.ROOT), tr(r, br.equals("buy") ? "Buy" : "Rent") + " (" + all.stream().filter(c -> c.get(br).getAsInt() > 0).count() + ")", ""));
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonObject c : all) for (String d : c.get("search_district").getAsString().split(", ")) if (!d.isEmpty()) counts.merge(d, 1, Integer::sum);
        counts.forEach((d, n) -> districtItems.add(menuItem(d, tr(r, d) + " (" + n + ")", "")));
        fields.add(put(new JsonObject(), "field", "menu_agentcompany_buyrent", "fieldName", tr(r, "Buy/Rent"), "menuItems", buyRent));
        fields.add(put(new JsonObject(), "field", "menu_agentcompany_district", "fieldName", tr(r, "District"), "menuItems", districtItems));
        menu.add("menuFields", fields);
        return ok(menu);
    }

    // ---- mortgage ----

    /** The calculator's answer (the app's Mortgage): the price is in units of 10,000, the loan ratio and rate in percent. */
    static JsonObject mortgage(Req r, String key) {
        if (key.equals("mortgage_bank")) return mortgageBank(r);
        if (!key.equals("mortgage_calculator") && !key.equals("mortgage_docalculate")) return fail("404", "mortgage/" + key + " is not served by this replacement");
        // (a new development's mortgage row names its terms mortgage_ratio, mortgage_year and mortgage_rate)
        double price = num(r.p("mortgage_price"), 500), ratio = num(r.p("mortgage_loan_ratio", "mortgage_ratio"), 70);
        double years = num(r.p("mortgage_loan_year", "mortgage_year"), 25), rate = num(r.p("mortgage_loan_rate", "mortgage_rate"), 3.5);
        if (price <= 0 || ratio <= 0 || ratio > 90 || years <= 0 || years > 30 || rate < 0)
            return refuse("mortgage_invalid", "Loan ratio must be 1-90% and the term 1-30 years.");
        double loan = price * 10_000 * ratio / 100, n = years * 12;
        long monthly = monthlyRepayment(loan, rate, years);
        long total = monthly * (long) n, down = Math.round(price * 10_000 - loan);
        // What the buyer pays up front besides the down payment: stamp duty (scale 2's bands), a lawyer (0.1%, at least 5,000), the agent (1%).
        double full = price * 10_000;
        long stamp = full <= 3_000_000 ? 100 : Math.round(full * (full <= 4_500_000 ? 0.015 : full <= 6_000_000 ? 0.0225 : full <= 9_000_000 ? 0.03 : full <= 20_000_000 ? 0.0375 : 0.0425));
        long lawyer = Math.max(5_000, Math.round(full * 0.001)), agent = Math.round(full * 0.01);
        JsonObject cal = new JsonObject(), sq = new JsonObject(), res = new JsonObject();
        put(sq, "result_loanAmount", String.format(Locale.ROOT, "%,d", Math.round(loan)), "result_Repayment", String.format(Locale.ROOT, "%,d", monthly),
                "result_RepaymentInterestOnly", String.format(Locale.ROOT, "%,d", total - Math.round(loan)), "result_total_Repayment", String.format(Locale.ROOT, "%,d", total),
                "result_initAmount", String.format(Locale.ROOT, "%,d", down), "result_stamp", String.format(Locale.ROOT, "%,d", stamp),
                "result_lawyer_fee", String.format(Locale.ROOT, "%,d", lawyer), "result_agency_fee", String.format(Locale.ROOT, "%,d", agent),
                "result_total_expense", String.format(Locale.ROOT, "%,d", down + stamp + lawyer + agent));
        // The loan goes back in the form's unit, ten thousands (as the price came).
        put(cal, "price_10k", fmt(price), "borrowRatio", ratio / 100, "year", fmt(years), "interestRate", fmt(rate), "buildingType", r.p("mortgage_property_type"),
                "result_loanAmount", loan / 10_000, "result_Repayment", monthly, "result_RepaymentInterestOnly", total - Math.round(loan), "result_initAmount", down,
                "result_stamp", stamp, "result_lawyer_fee", lawyer, "result_agency_fee", agent, "result_total_expense", down + stamp + lawyer + agent);
        cal.add("CalResult_Sqfoot", sq);
        JsonArray upfront = new JsonArray();
        upfront.add(put(new JsonObject(), "key", "expense_stamp", "name", tr(r, "Stamp duty"), "value", "$" + String.format(Locale.ROOT, "%,d", stamp)));
        res.add("result_estimated_upfront_cost_table_pairs_arr", upfront);
        res.addProperty("note_mortgage_insurance", tr(r, "Loans above 60% of the price may need mortgage insurance."));
        put(res, "mortgage_price", fmt(price), "mortgage_loan_ratio", fmt(ratio), "mortgage_loan_year", fmt(years), "mortgage_loan_rate", fmt(rate),
                "mortgage_property_type", r.p("mortgage_property_type"), "mortgage_insurance_pay", r.p("mortgage_insurance_pay"), "mortgage_ssd", r.p("mortgage_ssd"));
        res.add("CalResult", cal);
        // The year variation table: the monthly repayment of this loan for each term (rows) at rates around this one (columns).
        StringBuilder matrix = new StringBuilder("<table><tr><th>" + tr(r, "Years") + "</th>");
        double[] rates = {Math.max(0, rate - 1), Math.max(0, rate - 0.5), rate, rate + 0.5, rate + 1};
        for (double v : rates) matrix.append("<th>").append(fmt(Math.round(v * 100) / 100.0)).append("%</th>");
        for (double y : new TreeSet<>(List.of(5.0, 10.0, 15.0, 20.0, 25.0, 30.0, years))) {
            matrix.append("</tr><tr><td>").append(fmt(y)).append("</td>");
            for (double v : rates) matrix.append("<td>").append(String.format(Locale.ROOT, "%,d", monthlyRepayment(loan, v, y))).append("</td>");
        }
        res.addProperty("result_monthly_repay_rate_matix_html", matrix.append("</tr></table>").toString());
        return ok(res);
    }

    /** The annuity repayment a month of [loan] at [rate] percent a year over [years]. */
    static long monthlyRepayment(double loan, double rate, double years) {
        double mr = rate / 1200, n = years * 12;
        return Math.round(mr == 0 ? loan / n : loan * mr / (1 - Math.pow(1 + mr, -n)));
    }

    /**
     * The banks' mortgage plans (mortgage_plans.json), filtered by plan type (cat) and rate base (p_m_select: H for HIBOR, P for
     * prime), cheapest first: a HIBOR plan costs HIBOR + its spread, capped at prime less its cap; a prime plan costs prime less its discount.
     */
    static JsonObject mortgageBank(Req r) {
        double hibor = MORTGAGE_PLANS.get("hibor").getAsDouble(), prime = MORTGAGE_PLANS.get("prime").getAsDouble();
        List<JsonObject> plans = new ArrayList<>();
        Map<String, Integer> cats = new LinkedHashMap<>(), modes = new LinkedHashMap<>();
        for (JsonElement e : MORTGAGE_PLANS.getAsJsonArray("plans")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            boolean h = p.get("mode").getAsString().equals("H");
            double rate = h ? Math.min(hibor + p.get("spread").getAsDouble(), prime - p.get("cap_off").getAsDouble()) : prime - p.get("off").getAsDouble();
            p.addProperty("rate", rate);
            cats.merge(p.get("cat").getAsString(), 1, Integer::sum);
            modes.merge(p.get("mode").getAsString(), 1, Integer::sum);
            if ((r.p("cat").isEmpty() || r.p("cat").equals(p.get("cat").getAsString())) && (r.p("p_m_select").isEmpty() || r.p("p_m_select").equals(p.get("mode").getAsString())))
                plans.add(p);
        }
        plans.sort(Comparator.comparingDouble(p -> p.get("rate").getAsDouble()));
        JsonObject res = page(r, plans, p -> {
            boolean h = p.get("mode").getAsString().equals("H");
            JsonObject bank = put(new JsonObject(), "bank_name", p.get("bank").getAsString(), "detail_bank_name", p.get("bank").getAsString(),
                    "bank_phone", p.get("phone").getAsString(), "bank_hibor", String.format(Locale.ROOT, "HIBOR %.2f%% / Prime %.2f%%", hibor, prime));
            return put(new JsonObject(), "plan_id", p.get("id").getAsString(), "plan_cat", p.get("cat").getAsString(), "plan_mode", p.get("mode").getAsString(),
                    "detail_plan_name", tr(r, p.get("cat").getAsString().equals("purchase") ? "Purchase" : "Refinance") + " (" + (h ? "HIBOR" : "Prime") + ")",
                    "detail_plan_rate", h ? String.format(Locale.ROOT, "H+%.2f%% (cap P-%.2f%%)", p.get("spread").getAsDouble(), p.get("cap_off").getAsDouble())
                            : String.format(Locale.ROOT, "P-%.2f%%", p.get("off").getAsDouble()),
                    "detail_plan_rate_percentage", String.format(Locale.ROOT, "%.2f%%", p.get("rate").getAsDouble()),
                    "detail_plan_cash_rebate", fmt(p.get("cash_rebate").getAsDouble()) + "%",
                    "detail_plan_penalty", p.get("penalty_years").getAsInt() + " " + tr(r, "years"),
                    "detail_plan_updated", MORTGAGE_PLANS.get("updated").getAsString(), "detail_plan_bank", bank);
        });
        JsonObject menu = new JsonObject(), cat = put(new JsonObject(), "field", "cat", "fieldName", tr(r, "Plan type")),
                mode = put(new JsonObject(), "field", "p_m_select", "fieldName", tr(r, "P / H"));
        JsonArray catItems = new JsonArray(), modeItems = new JsonArray();
        cats.forEach((v, n) -> catItems.add(menuItem(v, tr(r, v.equals("purchase") ? "Purchase" : "Refinance") + " (" + n + ")", "")));
        modes.forEach((v, n) -> modeItems.add(menuItem(v, (v.equals("H") ? "HIBOR" : "Prime") + " (" + n + ")", "")));
        cat.add("menuItems", catItems);
        mode.add("menuItems", modeItems);
        JsonArray fields = new JsonArray();
        fields.add(cat);
        fields.add(mode);
        menu.add("menuFields", fields);
        menu.add("Inputs", put(new JsonObject(), "cat", r.p("cat"), "p_m_select", r.p("p_m_select")));
        res.add("menu", menu);
        res.addProperty("reminderStr", tr(r, "Rates as of") + " " + MORTGAGE_PLANS.get("updated").getAsString());
        return ok(res);
    }

    static String fmt(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    // ---- home ----

    static JsonObject home(Req r) {
        JsonObject h = new JsonObject(), site = SITE.getAsJsonObject("home");
        for (String k : site.keySet()) h.addProperty(k, text(site, k, r));
        put(h, "lang", r.lang, "isHomepage", true, "noAppReminder", false, "orderCount", "0", "userId", r.s.userId == null ? "0" : r.s.userId,
                "termsHtml", text(SITE.getAsJsonObject("register"), "termsHtml", r),
                "privacyHtml", text(SITE.getAsJsonObject("register"), "privacyHtml", r), "buyRentOrder", "buy,rent",
                "show_transaction_submit_btn", r.user() != null && r.user().get("is_agent").getAsBoolean());
        JsonObject banner = new JsonObject();
        put(banner, "hasAds", false, "html", "");
        h.add("appBannerData", banner);
        for (String br : new String[]{"buy", "rent"}) {
            // The home's location spinner (the menu's first field) starts with every district: an empty value, the app's "all".
            JsonObject m = menu(r, "property", PROPERTIES, br), district = m.getAsJsonArray("menuFields").get(0).getAsJsonObject();
            JsonArray items = new JsonArray();
            items.add(menuItem("", tr(r, "All districts"), r.base + "property/" + br));
            items.addAll(district.getAsJsonArray("menuItems"));
            district.add("menuItems", items);
            h.add(br.equals("buy") ? "PropertyMenuBuy" : "PropertyMenuRent", m);
        }
        JsonArray slider = new JsonArray();
        // The tools menu: one entry a section of the site, its link the section's page.
        String[][] entries = {{"buy", "Buy", "property/buy"}, {"rent", "Rent", "property/rent"}, {"new-properties", "New developments", "new-properties"},
                {"estate", "Estates", "estate_page"}, {"transaction_data", "Market data", "transaction_data"}, {"epi", "Price index", "epi"},
                {"schoolnet", "School nets", "schoolnet"}, {"agentcompany_search", "Agencies", "agentcompany_search"},
                {"service-apartment", "Serviced apartments", "service-apartment"}, {"mortgage", "Mortgage", "mortgage"}, {"furniture", "Furniture", "furniture"},
                {"news", "News", "news"}, {"member", "Member centre", "member/center"}, {"setting", "Settings", "setting"}};
        for (String[] e : entries) {
            JsonObject o = new JsonObject();
            put(o, "key", e[0], "name", tr(r, e[1]), "active", e[0].equals("buy") ? "1" : "0", "link", r.base + e[2]);
            slider.add(o);
        }
        h.add("sliderMenu", slider);
        Function<JsonObject, JsonObject> prop = propertyItem(r);
        h.add("PropertyListingSellCardsSlider", cards(r, "property", "property/buy", sort(filter(PROPERTIES, Map.of("buyRent", "buy")), "date_desc"),
                p -> card(r, prop.apply(p), "search_title", "search_priceDesc", "search_districtName")));
        h.add("PropertyListingRentCardsSlider", cards(r, "property", "property/rent", sort(filter(PROPERTIES, Map.of("buyRent", "rent")), "date_desc"),
                p -> card(r, prop.apply(p), "search_title", "search_priceDesc", "search_districtName")));
        h.add("NewPropertiesCardsSlider", cards(r, "new-properties", "new-properties", filter(NEWPROPS, Map.of()),
                n -> card(r, newPropItem(r).apply(n), "search_title", "search_min_unit_sqprice", "search_district")));
        List<JsonObject> news = sort(filter(NEWS, Map.of()), "date_desc");
        h.add("dataNews_new", cards(r, "news", "news", news, n -> card(r, newsItem(r, n, false), "search_title", "search_date", "search_desc")));
        // the cover story: the newest of the category that the home's news row opens (the app's cat_ids=4122)
        JsonObject cover = newsItem(r, sort(filter(NEWS, Map.of("cat_id", "4122")), "date_desc").get(0), false), coverNews = new JsonObject();
        for (String k : new String[]{"search_title", "search_desc", "search_url", "search_cat", "search_date"}) coverNews.add(k, cover.get(k));
        coverNews.add("CoverPic", cover.get("CoverPic"));
        h.add("CoverNews", coverNews);
        JsonArray popular = new JsonArray();
        for (JsonElement item : field(r, PROPERTIES, "district", "District").getAsJsonArray("menuItems")) {
            JsonObject o = new JsonObject();
            o.add("name", item.getAsJsonObject().get("name"));
            o.add("url", item.getAsJsonObject().get("url"));
            popular.add(o);
        }
        h.add("popularDistricts", popular);
        h.add("dataTrans", popularEstates(r));
        h.add("InvestmentBtns_buy", priceButtons(r, "buy", 5_000_000, 10_000_000));
        h.add("InvestmentBtns_rent", priceButtons(r, "rent", 15_000, 30_000));
        return ok(h);
    }

    /** The popular-estate carousel: per district its estates by saleable price, with the change between their last two deals. */
    static JsonObject popularEstates(Req r) {
        Map<String, JsonArray> byDistrict = new LinkedHashMap<>();
        List<JsonObject> estates = new ArrayList<>();
        for (JsonElement e : ESTATES) estates.add(e.getAsJsonObject());
        for (JsonObject e : sort(estates, "sqprice_desc")) {
            String id = e.get("id").getAsString();
            double[] buy = unitPrices(e, "buy"), rent = unitPrices(e, "rent");
            double change = buy.length < 2 ? 0 : (buy[buy.length - 1] - buy[buy.length - 2]) * 100 / buy[buy.length - 2];
            JsonObject o = new JsonObject();
            put(o, "id", e.get("id").getAsInt(), "cat_id", e.get("id").getAsInt(), "detail_name", e.get("name").getAsString(),
                    "detail_act_sqprice", money(e.get("sqprice").getAsLong()), "detail_compare_monthly", String.format(Locale.ROOT, "%+.1f%%", change),
                    "detail_positive_flag", (int) Math.signum(Math.round(change * 10)), "detail_url", r.base + "estate_page/detail/" + id,
                    "detail_url_word", tr(r, "Estate detail"), "saleable_sqprice_buy", e.get("sqprice").getAsInt(),
                    "saleable_sqprice_rent", rent.length == 0 ? 0 : (int) Math.round(rent[rent.length - 1]),
                    "count_buy", EstateSections.listings(e, "buy").size(),
                    "count_rent", EstateSections.listings(e, "rent").size());
            byDistrict.computeIfAbsent(e.get("district").getAsString(), k -> new JsonArray()).add(o);
        }
        JsonArray items = new JsonArray();
        byDistrict.forEach((d, list) -> {
            JsonObject o = new JsonObject();
            put(o, "detail_district_code", d.toLowerCase(Locale.ROOT).replace(' ', '_'), "detail_district_name", tr(r, d));
            o.add("Items", list);
            items.add(o);
        });
        Map<String, double[]> buy = monthly("buy"), rent = monthly("rent");
        String month = new ArrayList<>(buy.keySet()).get(buy.size() - 1);
        double[] b = buy.get(month), t = rent.get(new ArrayList<>(rent.keySet()).get(rent.size() - 1));
        JsonObject epi = new JsonObject();
        put(epi, "epi_title", tr(r, "Estate price index"), "epi_index_value", money(Math.round(b[0])),
                "epi_diff_percentage", String.format(Locale.ROOT, "%+.1f%%", (b[0] - b[1]) * 100 / b[1]), "epi_diff_positive_flag", (int) Math.signum(b[0] - b[1]),
                "eri_title", tr(r, "Estate rent index"), "eri_index_value", String.format(Locale.ROOT, "$%.1f", t[0]),
                "eri_diff_percentage", String.format(Locale.ROOT, "%+.1f%%", (t[0] - t[1]) * 100 / t[1]), "eri_diff_positive_flag", (int) Math.signum(t[0] - t[1]),
                "epi_districts_saleable_sqprice_title", tr(r, "Average saleable price per ft²"));
        epi.add("Items", items);
        JsonObject index = new JsonObject();
        put(index, "current_month", month, "diff", (int) Math.round(b[0] - b[1]), "diff_abs", String.valueOf(Math.round(Math.abs(b[0] - b[1]))),
                "percentage", String.format(Locale.ROOT, "%.1f%%", Math.abs(b[0] - b[1]) * 100 / b[1]));
        JsonObject o = new JsonObject();
        o.add("homePageCatResult", new JsonArray());
        o.add("weighted_average_index_number", index);
        o.add("epi_districts_result", epi);
        return o;
    }

    /** Per month (yyyy-MM, in order) of all estates' deals of one kind: {average price per ft² that month, the month before's}. */
    static Map<String, double[]> monthly(String buyRent) {
        Map<String, double[]> sums = dealSums(buyRent, "", "", d -> true);
        Map<String, double[]> out = new LinkedHashMap<>();
        double previous = 0;
        for (Map.Entry<String, double[]> m : sums.entrySet()) {
            double avg = m.getValue()[0] / m.getValue()[1];
            out.put(m.getKey(), new double[]{avg, previous == 0 ? avg : previous});
            previous = avg;
        }
        return out;
    }

    /** Per month (yyyy-MM, in order) of all estates' deals of one kind between from and to (empty: open) that [which] accepts: {sum of price per ft², count}. */
    static Map<String, double[]> dealSums(String buyRent, String from, String to, java.util.function.Predicate<JsonObject> which) {
        Map<String, double[]> sums = new java.util.TreeMap<>();
        for (JsonElement e : ESTATES)
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("transactions")) {
                JsonObject d = t.getAsJsonObject();
                String date = d.get("date").getAsString();
                if (!d.get("buyRent").getAsString().equals(buyRent) || (!from.isEmpty() && date.compareTo(from) < 0)
                        || (!to.isEmpty() && date.compareTo(to) > 0) || !which.test(d)) continue;
                double[] sum = sums.computeIfAbsent(date.substring(0, 7), k -> new double[2]);
                sum[0] += d.get("price").getAsDouble() / d.get("area").getAsDouble();
                sum[1]++;
            }
        return sums;
    }

    /** The price per ft² of an estate's deals of one kind, oldest first. */
    static double[] unitPrices(JsonObject estate, String buyRent) {
        List<JsonObject> deals = new ArrayList<>();
        for (JsonElement t : estate.getAsJsonArray("transactions"))
            if (t.getAsJsonObject().get("buyRent").getAsString().equals(buyRent)) deals.add(t.getAsJsonObject());
        return sort(deals, "date_asc").stream().mapToDouble(t -> t.get("price").getAsDouble() / t.get("area").getAsDouble()).toArray();
    }

    static JsonArray priceButtons(Req r, String buyRent, long low, long high) {
        JsonArray arr = new JsonArray();
        long[][] ranges = {{0, low}, {low, high}, {high, 0}};
        for (long[] g : ranges) {
            String value = g[0] + "-" + (g[1] == 0 ? "" : g[1]);
            JsonObject o = new JsonObject();
            put(o, "show_word", g[1] == 0 ? "Above " + money(g[0]) : g[0] == 0 ? "Under " + money(g[1]) : money(g[0]) + " - " + money(g[1]),
                    "value", value, "url", r.base + "property/" + buyRent + "?price=" + value);
            arr.add(o);
        }
        return arr;
    }

    static JsonObject cards(Req r, String app, String more, List<JsonObject> items, Function<JsonObject, JsonObject> card) {
        JsonObject s = new JsonObject();
        put(s, "appCodeString", app, "application", app, "cardStyleName", "normal", "desc", items.size() + " items");
        JsonArray arr = new JsonArray();
        for (JsonObject i : items.subList(0, Math.min(6, items.size()))) arr.add(card.apply(i));
        s.add("Cards", arr);
        s.addProperty("is_show_more_btn", items.size() > 6);
        JsonObject btn = new JsonObject();
        put(btn, "show_word", "More", "value", app, "url", r.base + more);
        s.add("MoreBtn", btn);
        return s;
    }

    static JsonObject card(Req r, JsonObject item, String title, String price, String sub) {
        JsonObject c = new JsonObject();
        c.add("title", item.get(title));
        c.add("price", item.get(price));
        c.add("subTitle", item.get(sub));
        c.add("desc", item.get("search_desc") == null ? item.get(sub) : item.get("search_desc"));
        c.add("url", item.get("search_url"));
        c.add("AppPointer", nav(r, item.get("search_url").getAsString()));
        c.add("PicDetail", item.get("CoverPic"));
        c.add("Tags", new JsonArray());
        put(c, "is_premium_ads", false, "is_has_more_card", false);
        return c;
    }

    // ---- shared computing ----

    /** url_check: which screen of the app a URL opens, read from its path (/lang/part/detail/id, /lang/property/buy, ...). */
    static JsonObject nav(Req r, String url) {
        JsonObject o = new JsonObject(), other = new JsonObject();
        String app = "webView", sub = "detail", target = url;
        try {
            // The app sends a link as it reads it, spaces unencoded (?district=Causeway Bay).
            URI u = URI.create(url.trim().replace(" ", "%20"));
            List<String> segs = new ArrayList<>();
            for (String s : (u.getPath() == null ? "" : u.getPath()).split("/")) if (!s.isEmpty()) segs.add(s);
            if (!segs.isEmpty() && Arrays.asList("en", "tc", "cn", "zh").contains(segs.get(0))) segs.remove(0);
            Map<String, String> q = new LinkedHashMap<>();
            parse(u.getRawQuery(), q);
            q.forEach(other::addProperty);
            if (u.getHost() != null && u.getHost().endsWith(".example")) {
                // A page of the site under any of its names opens on the name the app talks to, where its session is.
                target = url.trim().replaceFirst("^(\\w+://)[^/?#]+", "$1" + r.host);
                String first = segs.isEmpty() ? "" : segs.get(0).equals("estate_page") ? "estate" : segs.get(0);
                String second = segs.size() > 1 ? segs.get(1) : "";
                if (first.isEmpty()) app = "homepage";
                else if (APPS.contains(first)) app = first;
                if (second.equals("detail")) {
                    JsonObject p = first.equals("property") && segs.size() > 2 ? find(PROPERTIES, "id", segs.get(2)) : null;
                    if (p != null) other.addProperty("buyRent", p.get("buyRent").getAsString());
                    if (segs.size() > 2) other.addProperty("id", segs.get(2));
                    if (first.equals("transaction_data") && segs.size() > 2) other.addProperty("cat_id", segs.get(2));
                } else if (second.equals("buy") || second.equals("rent")) {
                    sub = "search";
                    other.addProperty("buyRent", second);
                } else if (first.equals("member")) sub = second.isEmpty() ? "center" : second;
                else sub = second.isEmpty() ? "search" : second;
            }
        } catch (IllegalArgumentException e) {
            app = "webView";
        }
        other.addProperty("url", target);
        put(o, "prompt_msg", "", "target_application", app, "target_url", target);
        JsonArray subs = new JsonArray();
        subs.add(sub);
        o.add("target_sub_applications", subs);
        o.addProperty("is_disable_splash_ads", false);
        o.add("other_data", other);
        return o;
    }

    /** Keeps the items whose fields match every criterion that names one of them; text keys search the item's text, x_low/x_high and x=a-b are ranges. */
    static List<JsonObject> filter(JsonArray src, Map<String, String> criteria) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : src) {
            JsonObject o = e.getAsJsonObject();
            boolean keep = true;
            for (Map.Entry<String, String> c : criteria.entrySet()) {
                String k = c.getKey().equals("cat_ids") || c.getKey().equals("news_catid") ? "cat_id" : c.getKey(), v = c.getValue();
                if (v == null || v.isEmpty() || !keep) continue;
                if (TEXT_KEYS.contains(k)) {
                    keep = o.toString().toLowerCase(Locale.ROOT).contains(v.toLowerCase(Locale.ROOT));
                } else if ((k.endsWith("_low") || k.endsWith("_high")) && o.has(k.substring(0, k.lastIndexOf('_')))) {
                    double have = o.get(k.substring(0, k.lastIndexOf('_'))).getAsDouble();
                    keep = k.endsWith("_low") ? have >= num(v, have) : have <= num(v, have);
                } else if (o.has(k) && o.get(k).isJsonPrimitive()) {
                    String have = o.get(k).getAsString();
                    if (o.get(k).getAsJsonPrimitive().isNumber() && v.matches("\\d*-\\d*")) {
                        String[] lh = (v + " ").split("-");
                        double d = o.get(k).getAsDouble();
                        keep = d >= num(lh[0], d) && d <= num(lh[1].trim(), d);
                    } else {
                        keep = false;
                        for (String alt : v.split(",")) keep |= alt.trim().equalsIgnoreCase(have);
                    }
                }
            }
            if (keep) out.add(o);
        }
        return out;
    }

    /** "price_desc", "date_asc", ...: the field before the last underscore, newest or highest first unless _asc. */
    static List<JsonObject> sort(List<JsonObject> items, String by) {
        if (by == null || by.isEmpty()) by = "date_desc";
        int cut = by.lastIndexOf('_');
        String f = cut < 0 ? by : by.substring(0, cut);
        boolean asc = by.endsWith("_asc");
        Comparator<JsonObject> cmp = (a, b) -> {
            JsonElement x = a.get(f), y = b.get(f);
            if (x == null || y == null) return 0;
            return x.getAsJsonPrimitive().isNumber() ? Double.compare(x.getAsDouble(), y.getAsDouble()) : x.getAsString().compareTo(y.getAsString());
        };
        // A date is a day; of the listings dated the same day, the last pushed is the newest.
        if (f.equals("date")) cmp = cmp.thenComparingLong(o -> o.has("pushed") ? o.get("pushed").getAsLong() : 0);
        items.sort(asc ? cmp : cmp.reversed());
        return items;
    }

    static int pageSize() {
        return SITE.get("pageSize").getAsInt();
    }

    /** One page of the items (page from the request) with its ListingPaginator; next is "" on the last page. */
    static JsonObject page(Req r, List<JsonObject> items, Function<JsonObject, JsonObject> render) {
        int size = pageSize(), pages = Math.max(1, (items.size() + size - 1) / size);
        int page = (int) Math.max(1, num(r.p("page"), 1));
        JsonArray arr = new JsonArray();
        for (JsonObject o : items.subList(Math.min(items.size(), (page - 1) * size), Math.min(items.size(), page * size))) arr.add(render.apply(o));
        JsonObject pag = new JsonObject();
        put(pag, "count", items.size(), "page", page, "current", page, "pages", pages, "total_page", pages,
                "next", page < pages ? String.valueOf(page + 1) : "", "prev", page > 1 ? String.valueOf(page - 1) : "",
                "page_next", page < pages ? page + 1 : 0, "page_prev", page > 1 ? page - 1 : 0, "hideView", false);
        JsonObject res = new JsonObject();
        res.add("ListingPaginator", pag);
        res.addProperty("hidePagination", pages == 1);
        // Some lists drop every "[]," before reading the answer: the items go last, where no comma follows an empty list.
        res.add("Items", arr);
        return res;
    }

    /**
     * The property search's words for the history list (which names an entry by them), as FurnitureApi.paramsShow: the
     * keyword (a picked estate's name), the districts, a type other than the page's own and the budget ("" for none).
     */
    static String paramsShow(Req r) {
        List<String> words = new ArrayList<>();
        JsonObject estate = r.p("search_words_thing").equals("cat_ids") ? find(ESTATES, "id", r.p("search_words_value")) : null;
        String kw = estate != null ? estate.get("name").getAsString() : r.p("search_words_value", "search_words", "keywords");
        if (!kw.isEmpty()) words.add(kw);
        for (String d : r.p("district").split(",")) if (!d.isBlank()) words.add(tr(r, d.trim()));
        if (!r.p("maintype").isEmpty() && !r.p("maintype").equals(maintypes(r))) for (String t : r.p("maintype").split(",")) words.add(tr(r, t.trim()));
        if (r.p("price").matches("\\d*-\\d*") && !r.p("price").equals("-")) {
            String[] lh = (r.p("price") + " ").split("-");
            words.add((lh[0].isEmpty() ? "" : money(Long.parseLong(lh[0]))) + "-" + (lh[1].isBlank() ? "" : money(Long.parseLong(lh[1].trim()))));
        }
        return String.join(" ", words);
    }

    static String criteria(Req r) {
        StringBuilder sb = new StringBuilder();
        r.p.forEach((k, v) -> {
            if (!v.isEmpty() && !k.equals("page") && !k.equals("form_data")) sb.append(sb.length() == 0 ? "" : "&").append(k).append('=').append(v);
        });
        return sb.toString();
    }

    static JsonObject find(JsonArray src, String field, String value) {
        for (JsonElement e : src) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equalsIgnoreCase(value)) return o;
        }
        return null;
    }

    static JsonArray pairs(String... kv) {
        JsonArray arr = new JsonArray();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            JsonObject o = new JsonObject();
            put(o, "name", kv[i], "value", kv[i + 1]);
            arr.add(o);
        }
        return arr;
    }

    static JsonObject pic(Req r, String name) {
        JsonObject main = new JsonObject(), thumb = new JsonObject(), o = new JsonObject();
        put(main, "url", r.base.substring(0, r.base.length() - r.lang.length() - 1) + "img/" + name, "width", 800, "height", 600, "desc", "");
        put(thumb, "url", main.get("url").getAsString() + "?w=200", "width", 200, "height", 150, "desc", "");
        o.add("main", main);
        o.add("thumbnail", thumb);
        o.addProperty("isPdf", false);
        return o;
    }


    static String text(JsonObject o, String key, Req r) {
        return tr(r, o.get(key).getAsString()).replace("{base}", r.base);
    }

    /** A text in the request's language (site.json translations), English where none is listed. */
    static String tr(Req r, String english) {
        JsonObject t = SITE.getAsJsonObject("translations").getAsJsonObject(r.lang);
        return t != null && t.has(english) ? t.get(english).getAsString() : english;
    }

    /** Compares dotted version numbers ("9.11.0" > "2.0.0"); a part that is no number counts as 0. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Double.compare(i < x.length ? num(x[i], 0) : 0, i < y.length ? num(y[i], 0) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    static String money(long v) {
        return v >= 1_000_000 ? String.format(Locale.ROOT, "$%.2fM", v / 1e6) : String.format(Locale.ROOT, "$%,d", v);
    }

    static double num(String s, double fallback) {
        try {
            return s == null || s.isBlank() ? fallback : Double.parseDouble(s.replace(",", "").trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String sha256(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
