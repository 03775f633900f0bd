/*
 * Holds the parsed detail record of one service apartment and builds it from either a Klaxon
 * JsonObject or an org.json JSONObject. Every nested type offers the same pair of constructors.
 * The top-level constructors read the scalar fields, then pass each nested object to the matching
 * nested constructor, which builds its own children, so parsing runs down the tree. The two paths
 * mirror each other but differ on missing data: the org.json path fills in empty strings, 0 and
 * false, while the Klaxon path keeps what its getters yield and builds empty lists for phone, show
 * and more. Equality is by id, and the referentialEquals methods at each level compare content for
 * callers that need it.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import app.picture.SliderPictures
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.getStringValue
import org.json.JSONArray
import org.json.JSONObject

/**
 * Every field defaults to null, or to false for the two flags, so an object built from null or
 * empty input stays in this default state. photo_cat_info holds (source key, (key, name)) triples
 * as nested Pairs. The outer string is the object property name, or the literal photo_cat_info for
 * array input.
 */
data class ServiceApartment_Detail(

    var detail_table: SA_detail_table? = null,

    var enquiry_table: SA_enquiry_table? = null,

    var share_msgs: SA_share_msgs? = null,

    var photo_cat_info: List<Pair<String, Pair<String, String>>>? = null,

    var location: SA_location? = null,

    var brochure: Brochure? = null,

    var id: String? = null,
    var name_1: String? = null,
    var name_2: String? = null,
    var address: String? = null,
    var cat_name: String? = null,
    var cat_fathername: String? = null,

    var share_msg_title_raw: String? = null,
    var share_msg_desc_raw: String? = null,


    var map_lang: String? = null,
    var price_str: String? = null,
    var size_str: String? = null,


    var youtube_id: String? = null,
    var modified_time_str: String? = null,
    var modified_timestamp: String? = null,

    var hasYoutubeLink: Int? = null,
    var detail_youtube_count: Int? = null,
    var service_apartment_discount: String? = null,
    var isShowWord: Boolean = false,
    var showWord: String? = null,
    var isHideEnquiryForm: Boolean = false,


    var sliderPictures: SliderPictures? = null
) {

    /**
     * Groups the six sections of the detail table. Unlike the outer class, every section here is
     * non-null and starts as an empty instance, so referentialEquals and callers can use the
     * sections without null checks even when the input lacks one.
     */
    data class SA_detail_table(
        var about_information: about_information = about_information(),

        var rooms_table: rooms_table = rooms_table(),

        var introduction: introduction = introduction(),
        var facilities_services_extrafee: facilities_services_extrafee = facilities_services_extrafee(),
        var features_and_facilities: features_and_facilities = features_and_facilities(),
        var logo: logo = logo()
    ) {
        /**
         * A section is replaced only when its key holds an object. Otherwise the empty instance
         * created by this() stays. An empty map is treated like null and leaves all six defaults.
         */
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                data.obj("about_information")?.let {
                    about_information = about_information(it)
                }
                data.obj("rooms_table")?.let {
                    rooms_table = rooms_table(it)
                }

                data.obj("introduction")?.let {
                    introduction = introduction(it)
                }
                data.obj("facilities_services_extrafee")?.let {
                    facilities_services_extrafee = facilities_services_extrafee(it)
                }
                data.obj("features_and_facilities")?.let {
                    features_and_facilities = features_and_facilities(it)
                }
                data.obj("logo")?.let {
                    logo = logo(it)
                }
            }
        }

        /**
         * optJSONObject yields null for a missing key or a non-object value, so such sections keep
         * their empty defaults. An empty JSONObject is not special-cased, but it ends the same way
         * because every lookup misses.
         */
        constructor(data: JSONObject?): this() {
            if (data != null) {
                data.optJSONObject("about_information")?.let {
                    about_information = about_information(it)
                }
                data.optJSONObject("rooms_table")?.let {
                    rooms_table = rooms_table(it)
                }

                data.optJSONObject("introduction")?.let {
                    introduction = introduction(it)
                }
                data.optJSONObject("facilities_services_extrafee")?.let {
                    facilities_services_extrafee = facilities_services_extrafee(it)
                }
                data.optJSONObject("features_and_facilities")?.let {
                    features_and_facilities = features_and_facilities(it)
                }
                data.optJSONObject("logo")?.let {
                    logo = logo(it)
                }
            }
        }

        /**
         * Calls each section's own referentialEquals in a fixed order and stops at the first
         * mismatch through &&. Any other type, null included, gives false.
         */
        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is SA_detail_table -> {
                    return this.about_information.referentialEquals(other.about_information) &&
                      this.rooms_table.referentialEquals(other.rooms_table) &&
                      this.introduction.referentialEquals(other.introduction) &&
                      this.facilities_services_extrafee.referentialEquals(other.facilities_services_extrafee) &&
                      this.features_and_facilities.referentialEquals(other.features_and_facilities) &&
                      this.logo.referentialEquals(other.logo)
                }
                else -> return false
            }
        }
    }

    data class SA_enquiry_table (
        var name: String? = null,
        var key: String? = null,
        var enquiry_string: String? = null,

        var value: enquiry_table_value? = null
    ) {
        /**
         * The nested value is built only when the value key holds an object. Otherwise it stays
         * null, which referentialEquals treats as its own case.
         */
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                enquiry_string = data.getStringValue("enquiry_string")
                data.obj("value")?.let { valueData ->
                    value = enquiry_table_value(valueData)
                }
            }
        }

        /**
         * optString returns an empty string for a missing key, so after this constructor name, key
         * and enquiry_string are never null. After the Klaxon constructor they hold whatever
         * getStringValue returns.
         */
        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")
                enquiry_string = data.optString("enquiry_string")
                data.optJSONObject("value")?.let { valueData ->
                    value = enquiry_table_value(valueData)
                }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is SA_enquiry_table -> {
                    // A null value on this side equals only a null value on the other.
                    return this.name == other.name &&
                      this.key == other.key &&
                      this.enquiry_string == other.enquiry_string &&
                      this.value?.referentialEquals(other.value) ?: (other.value == null)
                }
                else -> return false
            }
        }

        data class enquiry_table_value(
            var name: String? = null,
            var phone: List<String>? = null,
            var captcha: String? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    name = data.getStringValue("name")
                    captcha = data.getStringValue("captcha")
                    // phone always ends up as a list here. A missing phone key gives an empty list
                    // rather than null, so the two constructors disagree on absent phones.
                    phone = ArrayList<String>().apply { data.array<String>("phone")?.forEach { add(it) } }
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    name = data.optString("name")
                    captcha = data.optString("captcha")
                    // get is reached only after opt has found a value, so it cannot throw for a
                    // missing key. A phone value that is not an array leaves phone null.
                    if (data.opt("phone") != null && data.get("phone") is JSONArray) {
                        phone = ArrayList<String>().apply {
                            // The array is looked up again on each pass. optString(i) turns a
                            // non-string element into its string form, so every element is kept.
                            // For example, [123, "abc"] gives ["123", "abc"].
                            for (i in 0 until (data.optJSONArray("phone")?.length() ?: 0)) {
                                data.optJSONArray("phone")?.optString(i)?.let { add(it) }
                            }
                        }
                    }
                }
            }

            /**
             * The phone lists must match in length and content; a null list equals only another
             * null list.
             */
            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is enquiry_table_value -> {
                        var equal =  this.name == other.name &&
                          this.captcha == other.captcha
                        if (equal) equal = this.phone == other.phone
                        return equal
                    }
                    else -> return false
                }
            }
        }
    }

    data class SA_share_msgs (
        var whatsapp: String? = null,
        var facebook: String? = null,
        var email: String? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                whatsapp = data.getStringValue("whatsapp")
                facebook = data.getStringValue("facebook")
                email = data.getStringValue("email")
            }
        }
        /**
         * Each missing key reads as an empty string here. The Klaxon constructor above takes
         * getStringValue's result for the same key instead.
         */
        constructor(data: JSONObject?): this() {
            if (data != null) {
                whatsapp = data.optString("whatsapp")
                facebook = data.optString("facebook")
                email = data.optString("email")
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is SA_share_msgs -> {
                    return this.whatsapp == other.whatsapp &&
                      this.facebook == other.facebook &&
                      this.email == other.email
                }
                else -> return false
            }
        }
    }

    /**
     * Location arrives either as one object or as an array of objects. value and valueList hold
     * the two shapes, and each constructor sets at most one of them.
     */
    data class SA_location (
        var key: String? = null,

        var valueList: List<location_value>? = null,
        var value: location_value? = null,

        var url: String? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                key = data.getStringValue("key")
                url = data.getStringValue("url")

                // The shape of the value entry picks the branch. An array fills valueList, an
                // object fills value, and any other type or a missing key leaves both null.
                if (data["value"] is JsonArray<*>)
                    valueList = data.array<JsonObject>("value")?.let {array ->
                        ArrayList<location_value>().apply {
                            array.forEach {
                                add(location_value(it))
                            }
                        }
                    }
                else if (data["value"] is JsonObject)
                    value = data.obj("value")?.let {
                        location_value(it)
                    }
            }
        }
        constructor(data: JSONObject?): this() {
            if (data != null) {
                key = data.optString("key")
                url = data.optString("url")
                // A missing value key skips the whole block. Inside it, the when ignores every
                // type other than JSONObject and JSONArray.
                data.opt("value")?.let {
                    when {
                        it is JSONObject -> {
                            value = location_value(it)
                        }
                        it is JSONArray -> {
                            valueList = ArrayList<location_value>().apply {
                                for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                                    // getJSONObject throws a JSONException when an element is not
                                    // an object. Nothing here catches it, so one such element
                                    // aborts the whole parse instead of being skipped.
                                    data.optJSONArray("value")?.getJSONObject(i)?.let {
                                        add(location_value(it)) }
                                }
                            }
                        }
                    }
                }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is SA_location -> {
                    // value is compared with the data-class ==, which checks the same five
                    // properties as location_value.referentialEquals. Two null values count as
                    // equal.
                    var equal = this.key == other.key &&
                            this.url == other.url &&
                            this.value == other.value
                    // The lists are compared only when both are non-null, and must match in
                    // length and item by item.
                    if (equal) other.valueList?.let { otherList -> this.valueList?.apply { equal = size == otherList.size; forEachIndexed { index, i -> equal = equal && i.referentialEquals(otherList[index]) } } }
                    return equal
                }
                else -> return false
            }
        }

        data class location_value (
            var latitude: String? = null,
            var longitude: String? = null,
            var staticMapUrl: String? = null,
            var modalMapHtml: String? = null,
            var label: String? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    latitude = data.getStringValue("latitude")
                    longitude = data.getStringValue("longitude")
                    staticMapUrl = data.getStringValue("staticMapUrl")
                    modalMapHtml = data.getStringValue("modalMapHtml")
                    label = data.getStringValue("label")
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    latitude = data.optString("latitude")
                    longitude = data.optString("longitude")
                    staticMapUrl = data.optString("staticMapUrl")
                    modalMapHtml = data.optString("modalMapHtml")
                    label = data.optString("label")
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is location_value -> {
                        return this.latitude == other.latitude &&
                                this.longitude == other.longitude &&
                                this.staticMapUrl == other.staticMapUrl &&
                                this.modalMapHtml == other.modalMapHtml &&
                                this.label == other.label
                    }
                    else -> return false
                }
            }
        }
    }

    data class Brochure(
        var name: String? = null,
        var key: String? = null,
        var value: String? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                value = data.getStringValue("value")
            }
        }
        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")
                value = data.optString("value")
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is Brochure -> {
                    return this.name == other.name &&
                      this.key == other.key &&
                      this.value == other.value
                }
                else -> return false
            }
        }
    }

    data class about_information (
        var name: String? = null,
        var key: String? = null,

        var value: List<about_information_value>? = null
    ) {
        /**
         * value is set only when the value key is an array. Each element goes to
         * about_information_value, which handles a string or an array in its own value field.
         */
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                if (data["value"] is JsonArray<*>)
                    value = data.array<JsonObject>("value")?.let { array ->
                        ArrayList<about_information_value>().apply {
                            array.forEach {
                                add(about_information_value(it))
                            }
                        }
                    }
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")

                // get runs only after opt has found the key, so it cannot throw. A value that is
                // not an array leaves value null.
                if (data.opt("value") != null && data.get("value") is JSONArray)
                    value = ArrayList<about_information_value>().apply {
                        for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                            data.optJSONArray("value")?.getJSONObject(i)?.let { add(about_information_value(it)) }
                        }
                    }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is about_information -> {
                    var equal = this.name == other.name &&
                            this.key == other.key
                    // Items are compared position by position only when both lists are non-null,
                    // and lists of different lengths are unequal.
                    if (equal) other.value?.let { otherList -> this.value?.apply { equal = size == otherList.size; forEachIndexed { index, i -> equal = equal && i.referentialEquals(otherList[index]) } } }
                    return equal
                }
                else -> return false
            }
        }

        /**
         * A labelled entry whose value may arrive as one string or as a list of strings. Both
         * shapes are normalised into the value list.
         */
        data class about_information_value (
            var name: String? = null,
            var key: String? = null,

            var value: List<String>? = null,
            var subValue: String? = null,
            var subValues: String? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    name = data.getStringValue("name")
                    key = data.getStringValue("key")
                    subValue = data.getStringValue("subValue")
                    subValues = data.getStringValue("subValues")
                    // Any non-array value, a missing key included, becomes a one-element list
                    // holding what getStringValue returns for value. So after this constructor
                    // value is never null.
                    if (data["value"] is JsonArray<*>)
                        value = ArrayList<String>().apply {
                            data.array<String>("value")?.forEach { add(it) }
                        }
                    else
                        value = ArrayList<String>().apply { add(data.getStringValue("value")) }
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    name = data.optString("name")
                    key = data.optString("key")
                    subValue = data.optString("subValue")
                    subValues = data.optString("subValues")
                    // A string becomes a one-element list and an array becomes a list of its
                    // elements as strings. Any other type, such as a number, or a missing key
                    // leaves value null. For example, "value": 5 gives null here but a one-element
                    // list through the Klaxon constructor.
                    data.opt("value")?.let {
                        if (it is String)
                            value = ArrayList<String>().apply { add(it) }
                        else if (it is JSONArray)
                            value = ArrayList<String>().apply {
                                for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                                    data.optJSONArray("value")?.optString(i)?.let { add(it) }
                                }
                            }
                    }
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is about_information_value -> {
                        var equal = this.name == other.name &&
                                this.key == other.key &&
                                this.subValue == other.subValue &&
                                this.subValues == other.subValues
                        // The value lists must match in length and content; a null list equals
                        // only another null list.
                        if (equal) equal = this.value == other.value
                        return equal
                    }
                    else -> return false
                }
            }
        }
    }

    data class rooms_table (
        var name: String? = null,
        var key: String? = null,
        var limit: String? = null,

        var value: List<rooms_table_value>? = null
    ) {
        /**
         * limit is stored as the raw string. Nothing here parses it as a number.
         */
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                limit = data.getStringValue("limit")

                if (data["value"] is JsonArray<*>)
                    value = data.array<JsonObject>("value")?.let { array ->
                        ArrayList<rooms_table_value>().apply {
                            array.forEach {
                                add(rooms_table_value(it))
                            }
                        }
                    }
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")
                limit = data.optString("limit")

                if (data.opt("value") != null && data.get("value") is JSONArray)
                    value = ArrayList<rooms_table_value>().apply {
                        for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                            // Non-object elements make getJSONObject throw, as in the location
                            // parser, so the table fails as a whole rather than dropping the bad
                            // row.
                            data.optJSONArray("value")?.getJSONObject(i)?.let { add(rooms_table_value(it)) }
                        }
                    }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is rooms_table -> {
                    var equal = this.name == other.name &&
                            this.key == other.key &&
                            this.limit == other.limit
                    // Same positional comparison as the other tables: when both lists exist, they
                    // must have the same length and match item by item.
                    if (equal) other.value?.let { otherList -> this.value?.apply { equal = size == otherList.size; forEachIndexed { index, i -> equal = equal && i.referentialEquals(otherList[index]) } } }
                    return equal
                }
                else -> return false
            }
        }

        data class rooms_table_value (
            var id: String? = null,
            var name: String? = null,
            var size_str: String? = null,
            var price_str: String? = null,
            var rooms_match_search_condition: Boolean? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    id = data.getStringValue("id")
                    name = data.getStringValue("name")
                    size_str = data.getStringValue("size_str")
                    price_str = data.getStringValue("price_str")
                    // Only the exact string 1 gives true. 0, an empty string or any other text
                    // gives false, so the flag is never null after parsing despite its nullable
                    // type.
                    rooms_match_search_condition = data.getStringValue("rooms_match_search_condition")=="1"
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    id = data.optString("id")
                    name = data.optString("name")
                    size_str = data.optString("size_str")
                    price_str = data.optString("price_str")
                    // optString yields an empty string for a missing key, so an absent flag gives
                    // false here.
                    rooms_match_search_condition = data.optString("rooms_match_search_condition")=="1"
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is rooms_table_value -> {
                        return this.id == other.id &&
                                this.name == other.name &&
                                this.size_str == other.size_str &&
                                this.price_str == other.price_str &&
                                this.rooms_match_search_condition == other.rooms_match_search_condition
                    }
                    else -> return false
                }
            }
        }
    }

    data class introduction (
        var name: String? = null,
        var key: String? = null,
        var value: introduction_value? = null

    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                // The value is built only when value holds an object. A string or an array there
                // leaves it null.
                data.obj("value")?.let {
                    value = introduction_value(it)
                }
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")
                data.optJSONObject("value")?.let {
                    value = introduction_value(it)
                }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is introduction -> {
                    // Worked cases: both values null gives true, and this null with other set
                    // gives false. When this.value is set, the nested comparison decides, and it
                    // returns false when handed null.
                    return this.name == other.name &&
                      this.key == other.key &&
                      this.value?.referentialEquals(other.value) ?: (other.value == null)
                }
                else -> return false
            }
        }

        data class introduction_value (
            var show: String? = null,
            var more: String? = null,
            var has_hidden_word: Boolean? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    show = data.getStringValue("show")
                    more = data.getStringValue("more")
                    // Same 1-only rule as the other flags: anything else, a missing key included,
                    // gives false.
                    has_hidden_word = data.getStringValue("has_hidden_word")=="1"
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    show = data.optString("show")
                    more = data.optString("more")
                    has_hidden_word = data.optString("has_hidden_word")=="1"
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is introduction_value -> {
                        return this.show == other.show &&
                                this.more == other.more &&
                                this.has_hidden_word == other.has_hidden_word
                    }
                    else -> return false
                }
            }
        }
    }

    data class facilities_services_extrafee (
        var name: String? = null,
        var key: String? = null,

        var value: List<facilities_services_extrafee_value>? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                if (data["value"] is JsonArray<*>)
                    value = data.array<JsonObject>("value")?.let { array ->
                        ArrayList<facilities_services_extrafee_value>().apply {
                            array.forEach {
                                add(facilities_services_extrafee_value(it))
                            }
                        }
                    }
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")

                if (data.opt("value") != null && data.get("value") is JSONArray)
                    value = ArrayList<facilities_services_extrafee_value>().apply {
                        for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                            data.optJSONArray("value")?.getJSONObject(i)?.let { add(facilities_services_extrafee_value(it)) }
                        }
                    }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is facilities_services_extrafee -> {
                    var equal = this.name == other.name &&
                            this.key == other.key
                    // Each step ANDs with the previous result, so once any item differs, equal
                    // stays false for the rest of the loop. The loop still visits every remaining
                    // item.
                    if (equal) other.value?.let { otherList -> this.value?.apply { equal = size == otherList.size; forEachIndexed { index, i -> equal = equal && i.referentialEquals(otherList[index]) } } }
                    return equal
                }
                else -> return false
            }
        }

        /**
         * default_show is a single string, while show and more are string lists. has_hidden_word
         * follows the 1-only flag rule.
         */
        data class facilities_services_extrafee_value (
            var key: String? = null,
            var name: String? = null,
            var default_show: String? = null,
            var show: List<String>? = null,
            var more: List<String>? = null,

            var has_hidden_word: Boolean? = null
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    key = data.getStringValue("key")
                    name = data.getStringValue("name")
                    default_show = data.getStringValue("default_show")
                    // The flag is derived before the lists and does not depend on them. A missing
                    // has_hidden_word gives false.
                    has_hidden_word = data.getStringValue("has_hidden_word")=="1"
                    // show and more are always lists here, empty when the key is missing.
                    show = ArrayList<String>().apply {
                        data.array<String>("show")?.forEach { this.add(it) }
                    }
                    more = ArrayList<String>().apply {
                        data.array<String>("more")?.forEach { this.add(it) }
                    }
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    key = data.optString("key")
                    name = data.optString("name")
                    default_show = data.optString("default_show")
                    has_hidden_word = data.optString("has_hidden_word")=="1"

                    // Unlike the JsonObject constructor, a missing or non-array key leaves show
                    // and more null.
                    if (data.opt("show") != null && data.get("show") is JSONArray)
                        // optString(i) stringifies non-string elements, so a number in show
                        // appears as its text rather than being dropped.
                        show = ArrayList<String>().apply {
                            for (i in 0 until (data.optJSONArray("show")?.length() ?: 0)) {
                                data.optJSONArray("show")?.optString(i)?.let { add(it) }
                            }
                        }

                    if (data.opt("more") != null && data.get("more") is JSONArray)
                        more = ArrayList<String>().apply {
                            for (i in 0 until (data.optJSONArray("more")?.length() ?: 0)) {
                                data.optJSONArray("more")?.optString(i)?.let { add(it) }
                            }
                        }
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is facilities_services_extrafee_value -> {
                        var equal = this.key == other.key &&
                                this.name == other.name &&
                                this.has_hidden_word == other.has_hidden_word
                        // default_show is not compared; show and more must match in length and
                        // content, and a null list equals only another null list.
                        if (equal) equal = this.show == other.show
                        if (equal) equal = this.more == other.more
                        return equal
                    }
                    else -> return false
                }
            }
        }
    }

    data class features_and_facilities (
        var name: String? = null,
        var key: String? = null,

        var value: List<features_and_facilities_value>? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                if (data["value"] is JsonArray<*>)
                    value = data.array<JsonObject>("value")?.let { array ->
                        ArrayList<features_and_facilities_value>().apply {
                            array.forEach {
                                add(features_and_facilities_value(it))
                            }
                        }
                    }
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                // key is read before name here, the reverse of the Klaxon constructor. Each read
                // is independent, so the order has no effect on the result.
                key = data.optString("key")
                name = data.optString("name")

                if (data.opt("value") != null && data.get("value") is JSONArray)
                    value = ArrayList<features_and_facilities_value>().apply {
                        for (i in 0 until (data.optJSONArray("value")?.length() ?: 0)) {
                            data.optJSONArray("value")?.getJSONObject(i)?.let { add(features_and_facilities_value(it)) }
                        }
                    }
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is features_and_facilities -> {
                    var equal = this.name == other.name &&
                            this.key == other.key
                    // As in the other tables, the list check runs only when both lists exist. With
                    // the same name and key, a null list on either side compares equal.
                    if (equal) other.value?.let { otherList -> this.value?.apply { equal = size == otherList.size; forEachIndexed { index, i -> equal = equal && i.referentialEquals(otherList[index]) } } }
                    return equal
                }
                else -> return false
            }
        }

        /**
         * value is a non-null flag: true only for the string 1 and false otherwise, a missing key
         * included. So both constructors always set it to a definite value.
         */
        data class features_and_facilities_value (
            var name: String? = null,

            var value: Boolean = false
        ) {
            constructor(data: JsonObject?): this() {
                if (data != null && !data.isEmpty()) {
                    name = data.getStringValue("name")
                    value = data.getStringValue("value")=="1"
                }
            }

            constructor(data: JSONObject?): this() {
                if (data != null) {
                    name = data.optString("name")
                    value = data.optString("value")=="1"
                }
            }

            fun referentialEquals(other: Any?): Boolean {
                when (other) {
                    is features_and_facilities_value -> {
                        return  this.name == other.name &&
                                this.value == other.value
                    }
                    else -> return false
                }
            }
        }
    }

    data class logo(
        var name: String? = null,
        var key: String? = null,
        var value: String? = null,
        var service_provider_name: String? = null
    ) {
        constructor(data: JsonObject?): this() {
            if (data != null && !data.isEmpty()) {
                name = data.getStringValue("name")
                key = data.getStringValue("key")
                value = data.getStringValue("value")
                service_provider_name = data.getStringValue("service_provider_name")
            }
        }

        constructor(data: JSONObject?): this() {
            if (data != null) {
                name = data.optString("name")
                key = data.optString("key")
                value = data.optString("value")
                service_provider_name = data.optString("service_provider_name")
            }
        }

        fun referentialEquals(other: Any?): Boolean {
            when (other) {
                is logo -> {
                    return this.name == other.name &&
                            this.key == other.key &&
                            this.value == other.value &&
                            this.service_provider_name == other.service_provider_name
                }
                else -> return false
            }
        }
    }

    enum class LEAVE_MSG_STATUS {
        Enable,
        Disable,
        Hidden
    }

    /**
     * Equality and hashCode are decided by id alone; use referentialEquals when field-by-field
     * comparison is needed.
     */
    override fun equals(other: Any?): Boolean {
        when (other) {
            is ServiceApartment_Detail -> return this.id == other.id
            else -> return false
        }
    }

    /**
     * Calling hashCode on a null id uses Kotlin's nullable hashCode extension and yields 0. So
     * records without an id all hash alike, which is consistent with equals treating two null ids
     * as equal.
     */
    override fun hashCode(): Int = id.hashCode()

    /**
     * Klaxon path: an empty map is treated like null and leaves every field at its default.
     * Strings come from getStringValue, while hasYoutubeLink and detail_youtube_count use Klaxon's
     * int getter. That getter yields null for a missing key, so these two fields can stay null
     * here but not in the org.json path.
     */
    constructor(data: JsonObject?): this() {
        if (data != null && !data.isEmpty()) {
            id = data.getStringValue("id")
            name_1 = data.getStringValue("name_1")
            name_2 = data.getStringValue("name_2")
            address = data.getStringValue("address")
            cat_name = data.getStringValue("cat_name")
            cat_fathername = data.getStringValue("cat_fathername")
            share_msg_title_raw = data.getStringValue("share_msg_title_raw")
            share_msg_desc_raw = data.getStringValue("share_msg_desc_raw")
            map_lang = data.getStringValue("map_lang")
            price_str = data.getStringValue("price_str")
            size_str = data.getStringValue("size_str")
            youtube_id = data.getStringValue("youtube_id")
            modified_time_str = data.getStringValue("modified_time_str")
            modified_timestamp = data.getStringValue("modified_timestamp")
            service_apartment_discount = data.getStringValue("service_apartment_discount")
            hasYoutubeLink = data.int("hasYoutubeLink")
            detail_youtube_count = data.int("detail_youtube_count")
            // Klaxon's boolean getter yields null for a missing key. The elvis turns that into
            // false, so the non-null flag always gets a value.
            isShowWord = data.boolean("isShowWord") ?: false
            showWord = data.getStringValue("showWord")
            isHideEnquiryForm = data.boolean("isHideEnquiryForm") ?: false
            // Each nested object goes to its own Klaxon constructor only when its key is present.
            // Otherwise the outer field stays null; unlike the sections inside SA_detail_table,
            // these have no empty defaults.
            data.obj("detail_table")?.let{
                detail_table = SA_detail_table(it)
            }
            data.obj("enquiry_table")?.let {
                enquiry_table = SA_enquiry_table(it)
            }
            data.obj("share_msgs")?.let {
                share_msgs = SA_share_msgs(it)
            }
            data.obj("location")?.let {
                location = SA_location(it)
            }
            data.obj("brochure")?.let {
                brochure = Brochure(it)
            }

            // An object is keyed per category; an array is stored under the field name itself
            data.get("photo_cat_info")?.let {
                // An object gives one entry per property, an array gives one entry per element,
                // and any other type gives an empty list. A missing key leaves photo_cat_info null
                // because get returns null and the let is skipped.
                photo_cat_info = when {
                    it is JsonObject -> ArrayList<Pair<String, Pair<String, String>>>().apply {
                        it.entries.forEach {
                            // Each property value is cast to JsonObject. A value that is not an
                            // object makes the cast throw, and this constructor does not catch it,
                            // whereas the org.json path skips such properties. Example:
                            // {"a":{"key":"k","name":"n"}} yields ("a", ("k", "n")).
                            val data2 = it.value as JsonObject
                            add(Pair(it.key, Pair(data2.getStringValue("key"), data2.getStringValue("name"))))
                        }
                    }
                    it is JsonArray<*> -> ArrayList<Pair<String, Pair<String, String>>>().apply {
                        // The array is fetched again through data.array instead of reusing it,
                        // with each element expected to be an object.
                        data.array<JsonObject>("photo_cat_info")?.forEach {
                            add(Pair("photo_cat_info", Pair(it.getStringValue("key"), it.getStringValue("name"))))
                        }
                    }
                    else -> ArrayList<Pair<String, Pair<String, String>>>()
                }
            }
            // Any exception while converting SliderPictures is swallowed, leaving sliderPictures
            // null. The map is serialised back to JSON text with toJsonString and parsed by Gson
            // into SliderPictures.
            try {
                val sliderData = data.obj("SliderPictures")
                // gson is declared at the end of the class, but its lazy delegate is created by
                // the primary constructor. this() runs that constructor before this body, so the
                // delegate is ready here.
                sliderData?.also { sliderPictures = gson.fromJson(it.toJsonString(), SliderPictures::class.java) }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * org.json path: for missing keys optString gives an empty string, optInt gives 0 and
     * optBoolean gives false. So for any non-null input these fields are never null, even when the
     * JSONObject is empty.
     */
    constructor(data: JSONObject?): this() {
        if (data != null) {
            id = data.optString("id")
            name_1 = data.optString("name_1")
            name_2 = data.optString("name_2")
            address = data.optString("address")
            cat_name = data.optString("cat_name")
            cat_fathername = data.optString("cat_fathername")
            share_msg_title_raw = data.optString("share_msg_title_raw")
            share_msg_desc_raw = data.optString("share_msg_desc_raw")
            map_lang = data.optString("map_lang")
            price_str = data.optString("price_str")
            size_str = data.optString("size_str")
            youtube_id = data.optString("youtube_id")
            modified_time_str = data.optString("modified_time_str")
            modified_timestamp = data.optString("modified_timestamp")
            service_apartment_discount = data.optString("service_apartment_discount")
            // Example: input without hasYoutubeLink gives 0 here but null through the Klaxon
            // constructor. The two paths therefore produce different values for the same missing
            // key.
            hasYoutubeLink = data.optInt("hasYoutubeLink")
            detail_youtube_count = data.optInt("detail_youtube_count")
            isShowWord = data.optBoolean("isShowWord")
            showWord = data.optString("showWord")
            isHideEnquiryForm = data.optBoolean("isHideEnquiryForm")

            data.optJSONObject("detail_table")?.let{
                detail_table = SA_detail_table(it)
            }
            data.optJSONObject("enquiry_table")?.let {
                enquiry_table = SA_enquiry_table(it)
            }
            data.optJSONObject("share_msgs")?.let {
                share_msgs = SA_share_msgs(it)
            }
            data.optJSONObject("location")?.let {
                location = SA_location(it)
            }
            data.optJSONObject("brochure")?.let {
                brochure = Brochure(it)
            }
            // Failures are swallowed as in the Klaxon path, leaving sliderPictures null. toString
            // renders the object as JSON text for Gson.
            try {
                val sliderData = data.optJSONObject("SliderPictures")
                sliderData?.also { sliderPictures = gson.fromJson(it.toString(), SliderPictures::class.java) }
            } catch (e: Exception) {
            }


            // Properties whose value is not an object are skipped by the optJSONObject null check,
            // where the Klaxon path would throw. Keys are visited through the keys() iterator.
            data.opt("photo_cat_info")?.let {
                photo_cat_info = when {
                    it is JSONObject -> ArrayList<Pair<String, Pair<String, String>>>().apply {
                        val keys = it.keys()
                        while (keys.hasNext()) {
                            val key = keys.next()
                            val data2 = it.optJSONObject(key)
                            if (data2!=null)
                                add(Pair(key, Pair(data2.optString("key")?: "", data2.optString("name")?: "")))
                        }
                    }
                    it is JSONArray -> ArrayList<Pair<String, Pair<String, String>>>().apply {
                        for (i in 0 until (data.optJSONArray("photo_cat_info")?.length() ?: 0)) {
                            // getJSONObject throws for a non-object element, so one such element
                            // in the array aborts this constructor.
                            val it = data.optJSONArray("photo_cat_info")?.getJSONObject(i)
                            if (it!=null)
                                add(Pair("photo_cat_info", Pair(it.optString("key"),it.optString("name"))))
                        }
                    }
                    else -> ArrayList<Pair<String, Pair<String, String>>>()
                }
            }
        }
    }


    /**
     * Compares the outer scalar fields and sliderPictures in one && chain, with sliderPictures
     * using its own equals. share_msg_desc_raw, photo_cat_info and the nested objects
     * (detail_table, enquiry_table, share_msgs, location, brochure) are not part of it. So two
     * records that differ only there compare equal.
     */
    fun referentialEquals(other: Any?): Boolean {
        when (other) {
            is ServiceApartment_Detail -> {
                return this.id == other.id&&
                        this.name_1 == other.name_1&&
                        this.name_2 == other.name_2&&
                        this.address == other.address&&
                        this.cat_name == other.cat_name&&
                        this.cat_fathername == other.cat_fathername&&
                        this.share_msg_title_raw == other.share_msg_title_raw&&
                        this.map_lang == other.map_lang&&
                        this.price_str == other.price_str&&
                        this.size_str == other.size_str&&
                        this.youtube_id == other.youtube_id&&
                        this.modified_time_str == other.modified_time_str&&
                        this.modified_timestamp == other.modified_timestamp&&
                        this.hasYoutubeLink == other.hasYoutubeLink&&
                        this.detail_youtube_count == other.detail_youtube_count&&
                        this.service_apartment_discount == other.service_apartment_discount&&
                        this.isShowWord == other.isShowWord&&
                        this.showWord == other.showWord&&
                        this.isHideEnquiryForm == other.isHideEnquiryForm&&
                        this.sliderPictures == other.sliderPictures
            }
            else -> return false
        }
    }


    /**
     * Created on first use. It is private and outside the primary constructor, so it takes no part
     * in equals, hashCode, toString or copy.
     */
    private val gson: Gson by lazy { Gson() }
}
