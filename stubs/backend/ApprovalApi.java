// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import backend.BackendServer.Req;

import static backend.BackendServer.find;
import static backend.BackendServer.needLogin;
import static backend.BackendServer.ok;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;

/**
 * A landlord's approval documents for his listing (the proof that he owns the flat): the listing form's
 * finish page links a landlord's new listing to member/approval_provide/<adid>, which gives the upload
 * form (at most 3 photos or PDFs); member/approval_provide_submit/<adid> takes the uploaded files
 * (form_data's approvalPicForm: files the picture service stored), at least one, and keeps them with the listing.
 */
final class ApprovalApi {
    static final int MAX_DOCS = 3;

    private ApprovalApi() {}

    static boolean serves(String key) {
        return key.equals("approval_provide") || key.equals("approval_provide_submit");
    }

    /** The finish page's link: a landlord's listing whose documents are not in yet, else none. */
    static String url(Req r, JsonObject listing, JsonObject inputs) {
        boolean landlord = inputs.has("ad_landlord_agency") && inputs.get("ad_landlord_agency").getAsString().equals("LANDLORD");
        return landlord && !listing.has("approval_docs") ? r.base + "member/approval_provide/" + listing.get("id").getAsString() : "";
    }

    static JsonObject handle(Req r, String key) {
        if (r.user() == null) return needLogin(r);
        String id = r.segs.size() > 2 ? r.segs.get(2) : r.p("adid");
        JsonObject p = find(BackendServer.PROPERTIES, "id", id);
        if (p == null) return refuse("no_item", "No such listing: " + id);
        if (!p.get("user_id").getAsString().equals(r.s.userId)) return refuse("not_owner", "This listing is not yours.");
        if (key.equals("approval_provide")) return ok(form(r, p));
        JsonArray docs = new JsonArray();
        try {
            JsonElement sent = JsonParser.parseString(r.p("approvalPicForm"));
            if (sent.isJsonArray()) for (JsonElement e : sent.getAsJsonArray())
                if (PictureApi.STORED.containsKey(e.getAsJsonObject().get("pic_file_name").getAsString())) docs.add(e);
        } catch (RuntimeException ignored) {
            // not a list of files: nothing was uploaded
        }
        if (docs.size() == 0) return refuse("doc_required", "Please upload a photo or PDF of the proof.");
        if (docs.size() > MAX_DOCS) return refuse("doc_too_many", "Please upload at most " + MAX_DOCS + " files.");
        p.add("approval_docs", docs);
        return okMsg("The documents of listing " + id + " were received.", null);
    }

    /** The upload form of listing [p]: its texts and the files already kept. */
    private static JsonObject form(Req r, JsonObject p) {
        String id = p.get("id").getAsString();
        JsonArray items = new JsonArray();
        if (p.has("approval_docs")) for (JsonElement e : p.getAsJsonArray("approval_docs")) {
            JsonObject d = e.getAsJsonObject();
            items.add(put(new JsonObject(), "pic_id", d.get("pic_id").getAsString(), "pic_file_name", d.get("pic_file_name").getAsString(),
                    "upload_temp_url", r.base + "upload/" + d.get("pic_file_name").getAsString(), "pic_is_pdf", d.get("pic_is_pdf").getAsString().equals("1")));
        }
        JsonObject pics = put(new JsonObject(), "adId", id, "maxPic", MAX_DOCS, "minPic", 1, "isAcceptPdf", true, "isCoverPicNaming", false, "isEditEnable", true);
        pics.add("PicFormItems", items);
        JsonObject o = put(new JsonObject(), "ad_id", id, "is_owner", true, "user_id", Integer.parseInt(r.s.userId),
                "detail_message_title", "Landlord's documents",
                "detail_message_content", "Listing " + id + " (" + p.get("title").getAsString() + ") shows in the search once our staff have seen a proof that you own the flat.",
                "detail_footer_message", "A photo or PDF of the latest rates demand or title deed, up to " + MAX_DOCS + " files.",
                "detail_submit_success_message", "Thank you. Our staff will check the documents of listing " + id + ".",
                "pic_form_desc", "Proof of ownership", "submit_approval_form_url", r.base + "member/approval_provide_submit/" + id,
                "whatsapp_url", "https://api.whatsapp.com/send?phone=85291000000", "whatsapp_url_word", "WhatsApp us");
        o.add("approvalPicForm", pics);
        return o;
    }
}
