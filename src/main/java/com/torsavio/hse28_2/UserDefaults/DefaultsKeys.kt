/*
 * Takes one snapshot of the app's stored settings from AppPreferences, all at construction time.
 * Every constructor parameter's default expression reads its own key. Plain values are read
 * directly. Structured values are parsed from JSON text with Klaxon, Gson or org.json into model
 * objects or lists. newInstance is the usual entry point; each call re-reads every key, so a
 * snapshot never changes when preferences change later. Only a newly built instance reflects
 * values stored afterwards.
 */
package com.torsavio.hse28_2.UserDefaults

import com.beust.klaxon.JsonObject
import com.beust.klaxon.Klaxon
import com.google.gson.Gson
import com.torsavio.hse28_2.UserDefaults.Model.BankPayment.BankPayment
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.SERVER_NAME
import com.torsavio.hse28_2.basic.model.isJson
import com.torsavio.hse28_2.furniture.Model.FurnitureNotes
import com.torsavio.hse28_2.property.model.PropertyFormMainContentNotes
import com.torsavio.hse28_2.property.model.PropertyFormTypeNotes
import com.torsavio.hse28_2.serviceapartment.Model.SyroLioMenu_Currency
import contact.ContactInfo
import org.json.JSONObject
import prefs.AppPreferences
import java.io.StringReader

/**
 * Defaults run in parameter order whenever the matching argument is omitted, so DefaultsKeys()
 * performs every preference read and JSON parse listed here. Passing an argument skips that read.
 * Only appLang and appLinkData are var; they can be reassigned on the snapshot, and nothing shown
 * here stores the new value back to preferences.
 */
data class DefaultsKeys(
        var appLang:String = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang),
        val isInSafeIP: Boolean=AppPreferences.getBoolean("isInSafeIP",false),
        val emulateNotSafeIp: Boolean=AppPreferences.getBoolean("emulate_not_safe_ip",false),
        val serverName: String = AppPreferences.getString("serverName", SERVER_NAME.Default.server_name),
        val domainName: String = AppPreferences.getString("domainName","https://www.property-site.example"),
        val isRevampSvr: Boolean = AppPreferences.getBoolean("isRevampSvr",false),
        val selectedSer: String = AppPreferences.getString("selectedSer",""),
        val dataEncrypted: Boolean = AppPreferences.getBoolean("dataEncrypted",true),
        val fakeBanner: Boolean=AppPreferences.getBoolean("APP_USE_FAKE_BANNERADS",false),

        val sessionID: String = AppPreferences.getString("session_id",""),
        val sessionIDInfo: String = AppPreferences.getString("session_id_info",""),

        val syroLio_CurrencyKey: String = AppPreferences.getString("syroLio_CurrencyKey","hkd"),
        val delayMS: String = AppPreferences.getString("DelayMS",""),

        val aboutUs: String = AppPreferences.getString("about_us",""),
        val contactUs: String = AppPreferences.getString("contactUs",""),
        val deviceID: String = AppPreferences.getString("deviceID",""),
        val isUseShortAgentName: Boolean = AppPreferences.getBoolean("isUseShortAgentName",false),
        val sortByName: Boolean = AppPreferences.getBoolean("sortByName",false),
        val squarefootMode: Boolean = AppPreferences.getBoolean("squarefootMode",false),
        val resendSmsTimer: String = AppPreferences.getString("resendSmsTimer",""),
        val genEasySessionID: Boolean = AppPreferences.getBoolean("genEasySessionID",false),

        var appLinkData: String = AppPreferences.getString("appLinkData",""),

        val debugUserID: String = AppPreferences.getString("debugUserID",""),
        val mockupUserID: String = AppPreferences.getString("mockupUserID",""),
        val mockupUserFavsWrite: Boolean = AppPreferences.getBoolean("mockupUserFavsWrite",false),
        val furnitureDetail_htmlJsonChange: Boolean = AppPreferences.getBoolean("furnitureDetail_htmlJsonChange",false),
        val propertyDetail_htmlJsonChange: Boolean = AppPreferences.getBoolean("propertyDetail_htmlJsonChange",false),

        val app_html_viewcontainner: String = AppPreferences.getString("app_html_viewcontainner",""),
        val PaymentDebugMode: Boolean = AppPreferences.getBoolean("debug_payment", false),

        val contact28Hse_general: ContactInfo? = {
                val tmp = AppPreferences.getString("contact28Hse_general", "")
                if (tmp != null) {
                    // A non-null value that isJson rejects, such as the empty default, still
                    // yields an empty ContactInfo() rather than null, so callers only see null
                    // when getString itself returns null.
                    var tmp1 = ContactInfo()
                    if (isJson(tmp)) {
                        // The stored text is read as one JSON object and handed whole to
                        // ContactInfo's JSON constructor.
                        val json = Klaxon().parseJsonObject(StringReader(tmp))
                        tmp1 = ContactInfo(json)
                    }
                    tmp1
                } else {
                    null
                }
            }(),
        val contact28Hse_sales: MutableList<ContactInfo>? = {
            val tmp = AppPreferences.getString("contact28Hse_sales", "")
            if (tmp != null) {
                // The list starts empty and stays empty when the stored text is not JSON, so
                // "missing" and "no sales contacts" look the same to callers.
                var tmp1 = mutableListOf<ContactInfo>()
                if (isJson(tmp)) {
                    val json1 = Klaxon().parseJsonArray(StringReader(tmp))
                    for(json2 in json1) {
                        // Array elements that are not objects are skipped silently; for example,
                        // [{...}, 5, "x"] yields a list of one ContactInfo.
                        if(json2 is JsonObject) {
                            tmp1.add((ContactInfo(json2)))
                        }
                    }
                }
                // The list is returned even if every element was skipped.
                tmp1
            } else {
                null
            }
        }(),

        val bankPayment: BankPayment? = {
            val tmp = AppPreferences.getString("bank_payment", "")
            if(tmp != null){
                // Unlike its neighbours, this value has no isJson guard and is parsed with Gson
                // instead of Klaxon; Gson returns null for an empty string, so an unset key gives
                // a null bankPayment.
                Gson().fromJson(tmp, BankPayment::class.java)
            }else {
                null
            }
        }(),

        val furniture_visited:MutableList<HistoryItem>?= {
            val tmp = AppPreferences.getString("furniture_visited", "")
            if (tmp != null) {
                // Visited items, favourites and search history for furniture share this parse:
                // read a JSON array, then wrap each object element in a HistoryItem. Each field
                // gets its own list, so changing one does not affect another.
                var tmp1 = mutableListOf<HistoryItem>()
                if (isJson(tmp)) {
                    val json1 = Klaxon().parseJsonArray(StringReader(tmp))
                    for(i in json1) {
                        if(i is JsonObject) {
                            tmp1.add(HistoryItem(i))
                        }
                    }
                }
                // An unset or non-JSON value gives an empty list here, not null.
                tmp1
            } else {
                null
            }
        }(),

        val furniture_fav:MutableList<HistoryItem>?= {
            val tmp = AppPreferences.getString("furniture_fav", "")
            if (tmp != null) {
                // The favourites list is parsed independently of the visited list above, even when
                // both keys hold the same text.
                var tmp1 = mutableListOf<HistoryItem>()
                if (isJson(tmp)) {
                    val json1 = Klaxon().parseJsonArray(StringReader(tmp))
                    for(i in json1) {
                        if(i is JsonObject) {
                            tmp1.add(HistoryItem(i))
                        }
                    }
                }
                tmp1
            } else {
                null
            }
        }(),

        val furniture_search_history:MutableList<HistoryItem>?= {
            val tmp = AppPreferences.getString("furniture_search_history", "")
            if (tmp != null) {
                // Search history keeps the stored array order, so any newest-first or oldest-first
                // meaning comes from whoever wrote the key.
                var tmp1 = mutableListOf<HistoryItem>()
                if (isJson(tmp)) {
                    val json1 = Klaxon().parseJsonArray(StringReader(tmp))
                    for(i in json1) {
                        if(i is JsonObject) {
                            tmp1.add(HistoryItem(i))
                        }
                    }
                }
                tmp1
            } else {
                null
            }
        }(),

        val furniture_search_history_myItem: HistoryItem?= {
            val tmp: String? = AppPreferences.getString("furniture_search_history_myItem", "")
            if (tmp != null) {
                // Single-object fields return null when the text is not JSON, unlike the list
                // fields above, which fall back to an empty list.
                if (isJson(tmp)) {
                    // The whole stored object becomes one HistoryItem; nested content is left to
                    // HistoryItem's constructor.
                    HistoryItem(Klaxon().parseJsonObject(StringReader(tmp)))
                }else{
                    null
                }
            }else{
                null
            }
        }(),
        val furnitureMenu_NotesForDetail: FurnitureNotes? = {
                val tmp: String? = AppPreferences.getString("furnitureMenu_NotesForDetail", "")
                if (tmp != null) {
                    // Same single-object pattern: null unless isJson accepts the text, then
                    // FurnitureNotes is built from the parsed Klaxon object.
                    if (isJson(tmp)) {
                        FurnitureNotes(Klaxon().parseJsonObject(StringReader(tmp)))
                    }else{
                        null
                    }
                }else{
                    null
                }
            }(),

        val syroLioMenu_CurrencyList:MutableList<SyroLioMenu_Currency>?= {
            val tmp: String? = AppPreferences.getString("syroLioMenu_CurrencyList", "")
            if (tmp != null) {
                // Currency entries keep the stored array order; non-object elements are dropped as
                // in the other list fields.
                var tmp1 = mutableListOf<SyroLioMenu_Currency>()
                if (isJson(tmp)) {
                    val json1 = Klaxon().parseJsonArray(StringReader(tmp))
                    for(i in json1) {
                        if(i is JsonObject) {
                            // Each element is wrapped in SyroLioMenu_Currency through its JSON
                            // constructor; the selected currency itself is read separately from
                            // syroLio_CurrencyKey, whose default is "hkd".
                            tmp1.add(SyroLioMenu_Currency(i))
                        }
                    }
                }
                tmp1
            } else {
                null
            }
        }(),
        val propertyFormTypeNotes: PropertyFormTypeNotes? = {
            val tmp: String? = AppPreferences.getString("PropertyFormTypeNotes", "")
            if (tmp != null) {
                // The stored key name is capitalised differently from this property's name, so the
                // key string here must match whatever code writes it.
                if (isJson(tmp)) {
                    PropertyFormTypeNotes(Klaxon().parseJsonObject(StringReader(tmp)))
                }else{
                    null
                }
            }else{
                null
            }
        }(),
        val propertyFormMainContentNotes: PropertyFormMainContentNotes? = {
            val tmp: String? = AppPreferences.getString("PropertyFormMainContentNotes", "")
            if (tmp != null) {
                // Handled like the type notes above: a non-JSON value gives null rather than an
                // empty notes object.
                if (isJson(tmp)) {
                    PropertyFormMainContentNotes(Klaxon().parseJsonObject(StringReader(tmp)))
                }else{
                    null
                }
            }else{
                null
            }
        }(),
        val propertyRentVisited: MutableList<HistoryItem>? = loadHistory("propertyRent_visited"),
        val propertyRentFav: MutableList<HistoryItem>? = loadHistory("propertyRent_fav"),
        val propertyRentSearchHistory: MutableList<HistoryItem>? = loadHistory("propertyRent_search_history"),
        val propertyBuyVisited: MutableList<HistoryItem>? = loadHistory("propertyBuy_visited"),
        val propertyBuyFav: MutableList<HistoryItem>? = loadHistory("propertyBuy_fav"),
        val propertyBuySearchHistory: MutableList<HistoryItem>? = loadHistory("propertyBuy_search_history"),
        val syroLio_search_history: MutableList<HistoryItem>? = loadHistory("syroLio_search_history"),
        val new_properties_fav: MutableList<HistoryItem>? = loadHistory("newProperties_fav"),
        val new_offices_fav: MutableList<HistoryItem>? = loadHistory("newPropertiesOffice_fav"),
        val new_properties_follow_fav: MutableList<HistoryItem>? = loadHistory("newPropertiesFollow_fav"),
        val jsonInit: JSONObject? = {
            val tmp: String? = AppPreferences.getString("json_init", "")
            if (tmp != null) {
                // This field uses org.json's JSONObject, not Klaxon, so callers get an org.json
                // object they can query by key and modify.
                if (isJson(tmp)) {
                    // The constructor re-parses the raw text; isJson has already been applied to
                    // the same string.
                    JSONObject(tmp)
                }else{
                    null
                }
            }else{
                null
            }
        }(),
        val transDataSearchHistory: MutableList<HistoryItem>? = loadHistory("transData_search_history"),
        val propertyOwnerVisited: MutableList<HistoryItem>? = loadHistory("owner_visited"),
        // Buy favourites followed by rent favourites in one list
        val propertyBuyRentFav: MutableList<HistoryItem>? =
            (loadHistory("propertyBuy_fav").orEmpty() + loadHistory("propertyRent_fav").orEmpty()).toMutableList(),
        val propertyOwnerHistory: MutableList<HistoryItem>? = loadHistory("owner_search_history"),
        val newsStringSizeStatus: Float = AppPreferences.getFloat("news_string_status",5.0f),
        val webViewStringSizeStatus: String = AppPreferences.getString("webView_string_status","5")
) {
    // The companion only provides a factory; no state is shared between instances.
    companion object {
        @JvmStatic
        fun newInstance():DefaultsKeys{
            // The no-argument call evaluates every default above, so each call costs a full read
            // of all keys and a parse of every JSON value.
            return DefaultsKeys()
        }
    }
}
