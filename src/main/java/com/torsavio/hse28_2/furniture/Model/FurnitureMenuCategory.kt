/*
 * Represents one node of a furniture category tree, built recursively from a Klaxon JsonObject.
 * Each entry in the "children" array becomes a nested FurnitureMenuCategory through the same
 * constructor, so the whole subtree is parsed when the root is built. Equality and hashing depend
 * only on catid, so instances can be matched in sets and maps regardless of their other fields.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class FurnitureMenuCategory(

        //region Property
        private var catid: String? = null,
        private var parentid: String? = null,
        private var catname: String? = null,
        private var catseq: Int? = null,
        private var catcount: String? = null,
        private var cat_allow_post: Boolean? = null,
        private var children: MutableList<FurnitureMenuCategory>? = null
//endregion

) {


    constructor(data: JsonObject?) : this() {
        if (data != null && !data!!.isEmpty()) {
            this.catid = jsonValueAsString(data!!, "catid")
            this.parentid = jsonValueAsString(data!!, "parentid")
            this.catname = jsonValueAsString(data!!, "catname")
            // A missing catseq gives null. A value that is not an integer string throws
            // NumberFormatException and stops construction.
            this.catseq = jsonValueAsString(data!!, "catseq")?.toInt()
            this.catcount = jsonValueAsString(data!!, "catcount")
            this.cat_allow_post = jsonValueAsString(data!!, "cat_allow_post") == "1"

            // children ends up null when the key is absent and an empty list when the array is
            // present but empty.
            this.children = null

            data!!.array<JsonObject>("children")?.let {
                this.children = ArrayList()
                for (child in it) {
                    this.children!!.add(FurnitureMenuCategory(child))
                }
            }

        }

    }


    fun getCatcount(): String? {
        return catcount
    }


    fun getCatid(): String? {
        return catid
    }


    fun getCatname(): String? {
        return catname
    }


        fun getChildren(): MutableList<FurnitureMenuCategory>? {
            return children
        }

    //region Component
    override fun equals(obj: Any?): Boolean {
        // Two categories are equal when their catid matches, whatever the other fields hold; two
        // categories with null catid are also equal. hashCode is derived from catid to match.
        return if (obj != null && obj is FurnitureMenuCategory) {
            this.catid.equals(obj.catid)
        } else {
            false
        }

    }

    override fun hashCode(): Int {
        // Uses 0 for a null catid, so it stays consistent with equals, which also treats two null
        // ids as equal.
        return catid?.hashCode() ?: 0
    }

    /**
     * children is printed through each child's own toString, so the output contains the entire
     * subtree.
     */
    override fun toString(): String {
        return "FurnitureMenu_Category(catid=$catid, parentid=$parentid, catname=$catname, catseq=$catseq" +
                ", catcount=$catcount, cat_allow_post=$cat_allow_post, children=$children)"
    }
    //endregion
}
