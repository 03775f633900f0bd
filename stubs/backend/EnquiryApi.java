// Part of the backend replacement (stand-in for the product's backend).
package backend;

import com.google.gson.JsonObject;

import backend.BackendServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import static backend.BackendServer.MEMBERS;
import static backend.BackendServer.SVCAPTS;
import static backend.BackendServer.find;
import static backend.BackendServer.okMsg;
import static backend.BackendServer.put;
import static backend.BackendServer.refuse;
import static backend.BackendServer.tr;

/**
 * The enquiry forms' submissions: a serviced apartment's enquiry (`service-apartment/doaction_detail`,
 * `submitEnquiryForm`), a complaint (`app/base_action`, `newcomplaint`) and a property entrusted to agency
 * companies (`property/agent_company_action`, `submitEnquiryForm`). Each is checked as its form's rules say
 * and kept in memory (until `BackendServer.reset`).
 */
final class EnquiryApi {
    /** Every submission kept, each with its kind ("enquiry", "complaint", "entrust") and its fields. */
    static final List<JsonObject> SENT = new ArrayList<>();
    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

    private EnquiryApi() {}

    static synchronized void reset() {
        SENT.clear();
    }

    /** The InputForm's contact rules: a name of 2 to 30, a phone or a valid email ("0" is none), a message of 3 or more. */
    private static String contactError(Req r) {
        String name = r.p("name").trim(), phone = r.p("phone").equals("0") ? "" : r.p("phone"), email = r.p("email").equals("0") ? "" : r.p("email");
        if (name.length() < 2 || name.length() > 30) return "Please give your name (2 to 30 characters).";
        if (phone.isEmpty() && email.isEmpty()) return "Please give a phone number or an email.";
        if (!phone.isEmpty() && !phone.matches("\\d{8,}")) return "The phone number is not valid.";
        if (!email.isEmpty() && !EMAIL.matcher(email).matches()) return "The email is not valid.";
        if (r.p("message").trim().length() < 3) return "Please write a message of at least 3 characters.";
        if (!ValuationApi.human(r)) return "Please complete the verification.";
        return null;
    }

    private static synchronized JsonObject keep(Req r, String kind, String... fields) {
        JsonObject o = put(new JsonObject(), "kind", kind, "session", r.s.id, "user_id", r.s.userId);
        for (String f : fields) o.addProperty(f, r.p(f));
        SENT.add(o);
        return o;
    }

    /** service-apartment/doaction_detail: the enquiry on an apartment of the data set. */
    static JsonObject apartmentEnquiry(Req r) {
        if (find(SVCAPTS, "id", r.p("apartment_id")) == null) return refuse("no_apartment", "No such serviced apartment: " + r.p("apartment_id"));
        String error = contactError(r);
        if (error != null) return refuse("form_invalid", tr(r, error));
        keep(r, "enquiry", "apartment_id", "name", "phone", "whatsapp", "email", "message", "room_type_ids", "num_of_persons", "checkin_start_date", "checkin_end_date");
        return okMsg(tr(r, "Your enquiry has been sent."), null);
    }

    /** app/base_action newcomplaint: a complaint on a listing (or the app's own reference), with its application. */
    static JsonObject complaint(Req r) {
        if (r.p("adid").isEmpty() || r.p("application").isEmpty()) return refuse("form_invalid", "A complaint needs its listing and application.");
        String error = contactError(r);
        if (error != null) return refuse("form_invalid", tr(r, error));
        keep(r, "complaint", "application", "adid", "name", "phone", "whatsapp", "email", "message");
        return okMsg(tr(r, "Your complaint has been received."), null);
    }

    /** property/agent_company_action submitEnquiryForm: the owner's contact, entrusted to the chosen agency companies. */
    static JsonObject entrust(Req r) {
        if (r.p("name").trim().isEmpty() || r.p("phone").trim().isEmpty()) return refuse("form_invalid", tr(r, "Please give your name and mobile phone."));
        if (!r.p("phone").matches("\\d{8,}")) return refuse("form_invalid", tr(r, "The phone number is not valid."));
        if (!r.p("email").isEmpty() && !EMAIL.matcher(r.p("email")).matches()) return refuse("form_invalid", tr(r, "The email is not valid."));
        List<String> plans = Arrays.asList(r.p("plan_ids").split(","));
        for (String id : plans) {
            JsonObject m = find(MEMBERS, "user_id", id);
            if (m == null || !m.get("is_agent").getAsBoolean()) return refuse("no_agency", "No such agency company: " + id);
        }
        keep(r, "entrust", "plan_ids", "name", "phone", "email", "message");
        return okMsg(String.format(tr(r, "Your property has been entrusted to %d agency companies."), plans.size()), null);
    }
}
