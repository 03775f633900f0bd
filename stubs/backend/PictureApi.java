// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.BackendServer.*;

/**
 * settings.picture_submit: the pictures of a form (multipart "images[]" parts) are stored in memory
 * under new file names, which the answer lists in data.stored in the order they were sent.
 */
final class PictureApi {
    /** Stored pictures by file name. */
    static final Map<String, byte[]> STORED = new ConcurrentHashMap<>();
    private static final AtomicInteger IDS = new AtomicInteger(1);
    private static final Pattern NAME = Pattern.compile("name=\"?([^\";\\r\\n]+)\"?");

    private PictureApi() {
    }

    static JsonObject submit(Req r) {
        List<String[]> parts = parts(r);
        String application = "", submit = "";
        for (String[] p : parts) {
            if (p[0].equals("application")) application = p[1].trim();
            if (p[0].equals("submit")) submit = p[1].trim();
        }
        if (!submit.equals("UPLOAD")) return fail("400", "Nothing to upload");
        JsonArray stored = new JsonArray();
        for (String[] p : parts) {
            if (!p[0].equals("images[]") && !p[0].equals("images")) continue;
            String name = (application.isEmpty() ? "picture" : application) + "_" + IDS.getAndIncrement() + ".jpg";
            STORED.put(name, p[1].getBytes(StandardCharsets.ISO_8859_1));
            stored.add(name);
        }
        if (stored.size() == 0) return fail("400", "No picture was sent");
        JsonObject o = ok(null);
        o.getAsJsonObject("data").add("stored", stored);
        return o;
    }

    /** The multipart body's parts as {name, content}; the boundary is the body's first line. */
    static List<String[]> parts(Req r) {
        List<String[]> parts = new ArrayList<>();
        String body = new String(r.body == null ? new byte[0] : r.body, StandardCharsets.ISO_8859_1);
        int eol = body.indexOf("\r\n");
        if (!body.startsWith("--") || eol < 0) return parts;
        String boundary = body.substring(0, eol);
        for (String part : body.split(Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            Matcher m = NAME.matcher(part.substring(0, head));
            if (!m.find()) continue;
            String content = part.substring(head + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            parts.add(new String[]{m.group(1), content});
        }
        return parts;
    }
}
