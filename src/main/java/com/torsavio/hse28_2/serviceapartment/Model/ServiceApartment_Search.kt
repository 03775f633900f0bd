/*
 * Holds one service apartment search result as nullable strings plus an optional nested rooms
 * table, and can be built from either a Klaxon JsonObject or an org.json JSONObject. Each JSON key
 * maps to the property of the same name. Equality and hashing look only at id, so collections
 * treat two results with the same id as one entry. referentialEquals is the separate check for
 * whether any shown field differs.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import org.json.JSONObject

/**
 * Every property defaults to null, so the no-argument primary constructor gives an empty result
 * that both secondary constructors start from.
 */
data class ServiceApartment_Search(var id:String?=null,
                             var name_1:String?=null,
                             var name_2:String?=null,
                             var address:String?=null,
                             var cat_name:String?=null,
                             var cat_fathername:String?=null,
                             var price_str:String?=null,
                             var size_str:String?=null,
                             var rooms_table: ServiceApartment_rooms_table?=null,
                             var detail_url:String?=null,
                             var modified_time_str:String?=null,
                             var modified_timestamp:String?=null,
                             var min_day_stay:String?=null,
                             var top_right_label_word:String?=null,
                             var hasYoutube:String?=null
) {
    /**
     * When data is null or has no keys, no assignment runs, so every property keeps its null
     * default.
     */
    constructor(data: JsonObject?):this() {
        if ((data == null) || (data?.isEmpty() == true)){
            ServiceApartment_Search()
        }else {
            // Each key is read through the jsonValueAsString extension; what it returns for an
            // absent key depends on that helper.
            id= data?.jsonValueAsString("id")
            name_1= data?.jsonValueAsString("name_1")
            name_2= data?.jsonValueAsString("name_2")
            address= data?.jsonValueAsString("address")
            cat_name= data?.jsonValueAsString("cat_name")
            cat_fathername= data?.jsonValueAsString("cat_fathername")
            price_str= data?.jsonValueAsString("price_str")
            size_str= data?.jsonValueAsString("size_str")
            detail_url= data?.jsonValueAsString("detail_url")
            modified_time_str= data?.jsonValueAsString("modified_time_str")
            modified_timestamp= data?.jsonValueAsString("modified_timestamp")
            min_day_stay= data?.jsonValueAsString("min_day_stay")
            top_right_label_word= data?.jsonValueAsString("top_right_label_word")
            hasYoutube= data?.jsonValueAsString("hasYoutube")
           // rooms_table is only assigned when the "rooms_table" value is a JSON object, and
           // otherwise stays null.
           data?.obj("rooms_table")?.apply{
                rooms_table=ServiceApartment_rooms_table(this)
            }
        }
    }

    /**
     * Only null input skips parsing. An empty JSONObject still runs every assignment below.
     */
    constructor(data: JSONObject?):this() {
        if (data == null){
            ServiceApartment_Search()
        }else{
            // optString gives an empty string rather than null for an absent key. Results built
            // from a JSONObject can therefore hold "" where the JsonObject constructor leaves
            // null, which makes referentialEquals report them as different.
            id= data?.optString("id")
            name_1= data?.optString("name_1")
            name_2= data?.optString("name_2")
            address= data?.optString("address")
            cat_name= data?.optString("cat_name")
            cat_fathername= data?.optString("cat_fathername")
            price_str= data?.optString("price_str")
            size_str= data?.optString("size_str")
            detail_url= data?.optString("detail_url")
            modified_time_str= data?.optString("modified_time_str")
            modified_timestamp= data?.optString("modified_timestamp")
            min_day_stay= data?.optString("min_day_stay")
            top_right_label_word= data?.optString("top_right_label_word")
            hasYoutube= data?.optString("hasYoutube")
            data?.optJSONObject("rooms_table")?.apply{
                rooms_table=ServiceApartment_rooms_table(this)
            }
        }
    }

    /**
     * Only id is compared, so ids "5" and "5" with different prices are equal. Two results whose
     * ids are both null are also equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other != null && other is ServiceApartment_Search ) {

            return this.id == other.id
        }
        return false
    }
    /**
     * The returned hash comes from id alone, so that entries equal by id share a hash code.
     */
    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }
    /**
     * Compares every field, unlike equals, which compares only id. Two null rooms_table values
     * count as matching.
     */
    fun referentialEquals(other: Any?): Boolean {
        if (other != null && other is ServiceApartment_Search ) { //確認類型沒問題
            // For rooms_table, a non-null value on this side is handed to its own
            // referentialEquals. A null on this side matches only when the other side is null too,
            // so null against a table gives false.
            return (
                    (this.id == other.id)
                            && (this.name_1 == other.name_1)
                            && (this.name_2 == other.name_2)
                            && (this.address == other.address)
                            && (this.cat_name == other.cat_name)
                            && (this.cat_fathername == other.cat_fathername)
                            && (this.price_str == other.price_str)
                            && (this.size_str == other.size_str)
                            && (this.detail_url == other.detail_url)
                            && (this.modified_time_str == other.modified_time_str)
                            && (this.modified_timestamp == other.modified_timestamp)
                            && (this.min_day_stay == other.min_day_stay)
                            && (this.top_right_label_word == other.top_right_label_word)
                            && (this.rooms_table?.referentialEquals(other.rooms_table) ?: (other.rooms_table == null))

                            && (this.hasYoutube == other.hasYoutube)
                    )
        }
        // Reached for a null argument or for any object that is not a ServiceApartment_Search.
        return false
    }

}
