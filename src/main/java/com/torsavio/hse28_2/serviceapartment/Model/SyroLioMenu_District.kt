/*
 * Builds a tree of district menu entries from a Klaxon JsonObject, with each node parsing its own
 * "children" array by calling the same constructor again. Equality and hashing look only at
 * cat_id, so nodes with the same id count as equal in sets and maps even when other fields differ.
 * referentialEquals is the stricter check: it compares every field and requires each child to be
 * the identical instance.
 */
package com.torsavio.hse28_2.serviceapartment.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString
import com.torsavio.hse28_2.furniture.Model.applyIfBothNonNull

data class SyroLioMenu_District (
        var cat_id:String? = null,
        var cat_fatherid:String? = null,
        var cat_name:String? = null,
        var cat_seq:Int? = null,
        var cat_total:String? = null,
        var cat_allow_ads:Boolean? = null,
        var cat_svcapt_number:String?=null,

        var children:List<SyroLioMenu_District>? = null
){
        constructor(data: JsonObject?): this() {
                // A null or empty object leaves every field at its null default.
                if (data != null && !data.isEmpty()) {
                        cat_id = data.jsonValueAsString("cat_id")
                        cat_fatherid = data.jsonValueAsString("cat_fatherid")
                        cat_name = data.jsonValueAsString("cat_name")
                        cat_seq = data.jsonValueAsString("cat_seq").toInt()
                        cat_total = data.jsonValueAsString("cat_total")
                        cat_svcapt_number = data.jsonValueAsString("cat_svcapt_number")
                        // Only the exact string "1" gives true; any other value gives false.
                        cat_allow_ads = data.jsonValueAsString("cat_allow_ads") == "1"
                        // A missing "children" array leaves children null rather than an empty
                        // list, which matters to the size check in referentialEquals.
                        children = data.array<JsonObject>("children")?.map{SyroLioMenu_District(it)}
                }
        }

        /**
         * Only cat_id is compared, so two nodes whose cat_id is null are equal to each other.
         */
        override fun equals(other: Any?): Boolean {
                return if (other!=null&& other is SyroLioMenu_District) {
                        this.cat_id == other.cat_id
                } else {
                        false
                }
        }

        /**
         * Matches equals by hashing cat_id alone; a null id hashes to 0.
         */
        override fun hashCode(): Int {
                return cat_id?.hashCode() ?: 0
        }

        // Compares every field; children must be the very same instances
        fun referentialEquals(other :Any?):Boolean{
                if (other!=null&&other is SyroLioMenu_District) {
                        var result = true
                        // Comparing sizes with safe calls means null and an empty list differ,
                        // since null is not equal to 0, while two null lists match.
                        result =
                                this.cat_id == other.cat_id &&
                                        this.cat_fatherid == other.cat_fatherid &&
                                        this.cat_name == other.cat_name &&
                                        this.cat_seq == other.cat_seq &&
                                        this.cat_total == other.cat_total &&
                                        this.cat_allow_ads == other.cat_allow_ads &&
                                        this.cat_svcapt_number == other.cat_svcapt_number &&
                                        this.children?.size == other.children?.size
                        if (result) {
                                // The lengths already matched, so indexing otherList by thisList's
                                // indices stays in range.
                                applyIfBothNonNull(this.children, other.children) {
                                                thisList, otherList ->
                                        thisList.indices.forEach {
                                                index ->
                                                result = result && thisList[index] === otherList[index]
                                        }
                                }
                        }
                        return result
                }

                return false
        }
}
