/*
 * Models one furniture listing read from a JSON object, with its nested contacts, detail-table
 * rows and tags. The JSON constructor fills each scalar field and turns "1" strings into booleans.
 * It maps a numeric code to a leave-message status, then builds the lists element by element,
 * using the Contact2 and DetailTable JSON constructors for nested objects. equals and hashCode
 * rest on fid alone, so sets and maps treat two listings with the same fid as one. deepEquals is
 * the separate, full comparison that walks every field and every list element in order.
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONArray
import org.json.JSONObject

/**
 * All fields are nullable and mutable. The no-argument form leaves them null, and the JSON
 * constructor overwrites them in place.
 */
class Furniture_Detail(
        var fid: String? = null,
        var chair_id: String? = null,
        var modifiedtime_stamp: String? = null,
        var ownerid: String? = null,
        var title: String? = null,
        var desc: String? = null,
        var vip: Boolean? = null,
        var priceMsg: String? = null,
        var kindMsg: String? = null,
        var is_sold: Boolean? = null,
        var is_hidden: Boolean? = null,
        var companyname: String? = null,
        var noofcomment_text: String? = null,
        var is_leave_message: LEAVE_MSG_STATUS? = null,
        var is_leave_message_err_msg: String? = null,
        var share_msg_title: String? = null,
        var share_msg_desc: String? = null,
        var tags: List<String>? = null,
        var contacts: List<Contact2>? = null,
        var detail_table: List<DetailTable>? = null,
        var whatsapp_reminder: String? = null
) {

    /**
     * Three states for whether a message can be left. Parsing maps any code other than "0" or "1"
     * to Hidden.
     */
    enum class LEAVE_MSG_STATUS {
        Enable,
        Disable,
        Hidden
    }

    /**
     * Two listings are equal when their fid strings match, whatever their other fields hold, and
     * two listings with null fid are equal to each other. For example, a listing fetched again
     * with a new title still equals the old one; only deepEquals tells them apart.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is Furniture_Detail) {
            return false
        }
        val o = other as Furniture_Detail?
        return fid == o!!.fid

    }

    override fun hashCode(): Int {
        // The returned hash rests on `fid` alone, matching `equals`; a null `fid` gives 0.
        var result = fid?.hashCode() ?: 0
        result = 31 * result + (chair_id?.hashCode() ?: 0)
        result = 31 * result + (modifiedtime_stamp?.hashCode() ?: 0)
        result = 31 * result + (ownerid?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (desc?.hashCode() ?: 0)
        result = 31 * result + (vip?.hashCode() ?: 0)
        result = 31 * result + (priceMsg?.hashCode() ?: 0)
        result = 31 * result + (kindMsg?.hashCode() ?: 0)
        result = 31 * result + (is_sold?.hashCode() ?: 0)
        result = 31 * result + (is_hidden?.hashCode() ?: 0)
        result = 31 * result + (companyname?.hashCode() ?: 0)
        result = 31 * result + (noofcomment_text?.hashCode() ?: 0)
        result = 31 * result + (is_leave_message?.hashCode() ?: 0)
        result = 31 * result + (is_leave_message_err_msg?.hashCode() ?: 0)
        result = 31 * result + (share_msg_title?.hashCode() ?: 0)
        result = 31 * result + (share_msg_desc?.hashCode() ?: 0)
        result = 31 * result + (tags?.hashCode() ?: 0)
        result = 31 * result + (contacts?.hashCode() ?: 0)
        result = 31 * result + (detail_table?.hashCode() ?: 0)
        result = 31 * result + (whatsapp_reminder?.hashCode() ?: 0)
        return fid?.hashCode() ?: 0
    }

    /**
     * Returns true only when fid matches and every other field matches too. It checks scalars
     * first, then list sizes, then list elements position by position, and returns false at the
     * first difference. Order inside lists matters: the same tags in a different order compare as
     * unequal.
     */
    fun deepEquals(other: Any?): Boolean {
        if (other == null || other !is Furniture_Detail) {
            return false
        }
        val o = other as Furniture_Detail?
        val equals = fid == o!!.fid
        if (equals) {
            if (chair_id != o.chair_id) {
                return false
            }
            if (modifiedtime_stamp != o.modifiedtime_stamp) {
                return false
            }
            if (ownerid != o.ownerid) {
                return false
            }
            if (title != o.title) {
                return false
            }
            if (desc != o.desc) {
                return false
            }
            if (vip != o.vip) {
                return false
            }
            if (priceMsg != o.priceMsg) {
                return false
            }
            if (kindMsg != o.kindMsg) {
                return false
            }
            if (is_sold != o.is_sold) {
                return false
            }
            if (is_hidden != o.is_hidden) {
                return false
            }
            if (companyname != o.companyname) {
                return false
            }
            if (noofcomment_text != o.noofcomment_text) {
                return false
            }
            if (is_leave_message != o.is_leave_message) {
                return false
            }
            if (is_leave_message_err_msg != o.is_leave_message_err_msg) {
                return false
            }
            if (share_msg_title != o.share_msg_title) {
                return false
            }
            if (share_msg_desc != o.share_msg_desc) {
                return false
            }
            if (whatsapp_reminder != o.whatsapp_reminder) {
                return false
            }
            // A null list and an empty list differ in size here (null versus 0), so they compare
            // as unequal, while two null lists pass. Checking sizes first also keeps the indexed
            // loops below within both lists' bounds.
            if(contacts?.size != o.contacts?.size){
                return false
            }
            if(detail_table?.size != o.detail_table?.size){
                return false
            }

            if (contacts != null && o.contacts != null) {
                for(i in contacts!!.indices){
                    // Contacts are compared with equalsContent, which checks all six contact
                    // fields.
                    var result = contacts!![i].equalsContent(o.contacts!![i])
                    if(result == false){
                        return false
                    }
                }
            }

            if (detail_table != null && o.detail_table != null) {
                for(i in detail_table!!.indices){
                    // Rows are compared field by field through the nullable String equals
                    // extension, which treats two nulls as equal, so this gives the same result as
                    // DetailTable.equals.
                    var result = detail_table!![i].key.equals(o.detail_table!![i].key)
                            && detail_table!![i].name.equals(o.detail_table!![i].name)
                            && detail_table!![i].value.equals(o.detail_table!![i].value)
                    if(result == false){
                        return false
                    }
                }
            }

            // Tags follow the same null-versus-empty size rule as the lists above, then a
            // positional string comparison.
            if(tags?.size!=o.tags?.size){
                return false
            }
            if (tags != null && o.tags != null) {
                for(i in tags!!.indices){
                    if(tags!![i]!= o.tags!![i]){
                        return false
                    }
                }
            }


            return true

        }
        return false
    }

    override fun toString(): String {
        return "Furniture_Detail(" +
                "fid=$fid, " +
                "chair_id=$chair_id, " +
                "modifiedtime_stamp=$modifiedtime_stamp, " +
                "ownerid=$ownerid, " +
                "title=$title, " +
                "desc=$desc, " +
                "vip=$vip, " +
                "priceMsg=$priceMsg, " +
                "kindMsg=$kindMsg, " +
                "is_sold=$is_sold, " +
                "is_hidden=$is_hidden, " +
                "companyname=$companyname, " +
                "noofcomment_text=$noofcomment_text, " +
                "is_leave_message=$is_leave_message, " +
                "is_leave_message_err_msg=$is_leave_message_err_msg, " +
                "share_msg_title=$share_msg_title, " +
                "share_msg_desc=$share_msg_desc, " +
                "tags=$tags, " +
                "contacts=$contacts, " +
                "detail_table=$detail_table, " +
                "whatsapp_reminder=$whatsapp_reminder" +
                ")"
    }

    /**
     * Reads scalar fields with optString, which gives a string rather than null for a missing key,
     * so after parsing a non-null object those string fields are non-null. A null object leaves
     * every field null.
     */
    constructor(data: JSONObject?) : this() {
        if (data != null) {
            fid = data.optString("fid")
            chair_id = data.optString("chair_id")
            modifiedtime_stamp = data.optString("modifiedtime_stamp")
            ownerid = data.optString("ownerid")
            title = data.optString("title")
            desc = data.optString("desc")
            // A flag is true only for the exact string "1". For example, "0", a missing key or a
            // JSON boolean true (read back as "true") all give false, so these three flags are
            // never null after parsing.
            vip = data.optString("vip") == "1"
            // Here the JSON keys "price" and "kind" feed priceMsg and kindMsg, and the share
            // fields below read keys ending in "_raw", so field names and JSON keys differ.
            priceMsg = data.optString("price")
            kindMsg = data.optString("kind")
            is_sold = data.optString("is_sold") == "1"
            is_hidden = data.optString("is_hidden") == "1"
            companyname = data.optString("companyname")
            noofcomment_text = data.optString("noofcomment_text")
            whatsapp_reminder = data.optString("whatsapp_reminder")
            // A missing key falls to the else branch and gives Hidden, the same as code "2".
            is_leave_message = when (data.optString("is_leave_message")) {
                "0" -> LEAVE_MSG_STATUS.Disable
                "1" -> LEAVE_MSG_STATUS.Enable
                "2" -> LEAVE_MSG_STATUS.Hidden
                else -> LEAVE_MSG_STATUS.Hidden

            }
            is_leave_message_err_msg = data.optString("is_leave_message_err_msg")

            share_msg_title = data.optString("share_msg_title_raw")
            share_msg_desc = data.optString("share_msg_desc_raw")


            // opt is checked first because get throws for a missing key. If contacts is absent or
            // not an array, the field stays null rather than becoming an empty list.
            if ((data.opt("contacts") != null) && (data.get("contacts") is JSONArray)) {
                contacts =
                        mutableListOf<Contact2>().apply {
                            // The array is looked up again on each pass. An element that is not an
                            // object makes getJSONObject throw, which aborts the whole
                            // constructor.
                            val contactSize = data.optJSONArray("contacts")?.length() ?: 0
                            for (i in 0 until contactSize) {
                                val contact =
                                        data.optJSONArray("contacts")?.getJSONObject(i)?.let { Contact2(it) }
                                contact?.let { add(it) }
                            }
                        }
            }

            // Same rules as contacts: with no array, detail_table stays null, and each element
            // becomes a DetailTable through its JSON constructor.
            if ((data.opt("detail_table") != null) && (data.get("detail_table") is JSONArray)) {
                detail_table =
                        mutableListOf<DetailTable>().apply {
                            val tbSize = data.optJSONArray("detail_table")?.length() ?: 0
                            for (i in 0 until tbSize) {
                                val detail =
                                        data.optJSONArray("detail_table")
                                        ?.getJSONObject(i)
                                        ?.let { DetailTable(it) }
                                detail?.let { add(it) }
                            }
                        }
            }

            // Unlike contacts and detail_table, tags always becomes a list. It is empty when the
            // key is missing or not an array, since optJSONArray then yields null and the size
            // falls back to 0.
            tags =
                    mutableListOf<String>().apply {
                        val tagSize = data.optJSONArray("tags")?.length() ?: 0
                        for (i in 0 until tagSize) {
                            val tag = data.optJSONArray("tags")?.optString(i)
                            tag?.let { add(it) }
                        }
                    }
        }
    }

    /**
     * One contact entry of a listing, with equality over all six fields.
     */
    class Contact2(
            var name: String? = null,
            var phone: String? = null,
            var phone_hidden: Boolean? = null,
            var whatsapp: Boolean? = null,
            var sms: Boolean? = null,
            var default_message: String? = null
    ) {

        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is Contact2) return false

            if (name != other.name) return false
            if (phone != other.phone) return false
            if (phone_hidden != other.phone_hidden) return false
            if (whatsapp != other.whatsapp) return false
            if (sms != other.sms) return false
            if (default_message != other.default_message) return false

            return true
        }

        /**
         * Gives the same answer as equals for any argument, only without the same-instance
         * shortcut. deepEquals relies on this method.
         */
        fun equalsContent(other: Any?): Boolean {
            if (other == null || other !is Contact2) {
                return false
            }
            if (name == other.name
                    && phone == other.phone
                    && phone_hidden == other.phone_hidden
                    && whatsapp == other.whatsapp
                    && sms == other.sms
                    && default_message == other.default_message) {
                return true
            }
            return false
        }

        /**
         * Folds the six field hashes with the factor 31, a null field counting as 0, so contacts
         * equal under equals share a hash.
         */
        override fun hashCode(): Int {
            var result = name?.hashCode() ?: 0
            result = 31 * result + (phone?.hashCode() ?: 0)
            result = 31 * result + (phone_hidden?.hashCode() ?: 0)
            result = 31 * result + (whatsapp?.hashCode() ?: 0)
            result = 31 * result + (sms?.hashCode() ?: 0)
            result = 31 * result + (default_message?.hashCode() ?: 0)
            return result
        }

        override fun toString(): String {
            return "Furniture_Detail_Contact(" +
                    "name=$name, " +
                    "phone=$phone, " +
                    "phone_hidden=$phone_hidden, " +
                    "whatsapp=$whatsapp, " +
                    "sms=$sms, " +
                    "default_message=$default_message" +
                    ")"
        }

        /**
         * Strings are read with optString, and each of the three flags is true only for the exact
         * string "1", so a missing flag reads as false.
         */
        constructor(data: JSONObject?) : this() {
            if (data != null) {
                name = data.optString("name")
                phone = data.optString("phone")
                phone_hidden = data.optString("phone_hidden") == "1"
                whatsapp = data.optString("whatsapp") == "1"
                sms = data.optString("sms") == "1"
                default_message = data.optString("default_message")
            }
        }
    }
}
