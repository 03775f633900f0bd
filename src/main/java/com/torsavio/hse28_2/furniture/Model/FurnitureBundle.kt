/*
 * Builds a furniture bundle from a JSON object, filling the picture list and the search, detail,
 * owner and user parts from "pics", "search_render", "detail_render", "owner" and "user". A part
 * stays null when its key is missing or holds the wrong type. deepEquals compares two bundles part
 * by part, using each part's own comparison method.
 */
package com.torsavio.hse28_2.furniture.Model

import org.json.JSONArray
import org.json.JSONObject

data class FurnitureBundle(
    var pics: List<FurniturePic>? = null,
    var search: FurnitureSearch? = null,
    var detail: Furniture_Detail? = null,
    var owner: FurnitureOwner? = null,
    var user: FurnitureUser? = null
) {
    /**
     * A null object leaves every part at its null default.
     */
    constructor(_dic: JSONObject?) : this() {
        if (_dic == null) { return }
        // The list is built only when "pics" holds an array; getJSONObject throws on a non-object
        // element, so one bad entry makes the whole constructor throw instead of being skipped.
        if (_dic.opt("pics") != null && _dic.get("pics") is JSONArray) {
            this.pics = _dic.optJSONArray("pics")?.length()?.let {
                val objs: MutableList<FurniturePic> = mutableListOf()
                for (i in 0 until  it) {
                    val pic = _dic.optJSONArray("pics")?.getJSONObject(i)?.let { FurniturePic(it)}
                    if(pic != null) {objs.add(pic)}
                }
                objs
            }
        }
        if (_dic.optJSONObject("search_render") != null) { this.search = _dic.optJSONObject("search_render")?.let { FurnitureSearch(it)} }
        if (_dic.optJSONObject("detail_render") != null) { this.detail = _dic.optJSONObject("detail_render")?.let { Furniture_Detail(it)} }
        if (_dic.optJSONObject("owner") != null) { this.owner = _dic.optJSONObject("owner")?.let { FurnitureOwner(it)} }
        if (_dic.optJSONObject("user") != null) { this.user = _dic.optJSONObject("user")?.let { FurnitureUser(it)} }
    }

    fun deepEquals(another: Any?): Boolean{
        if (another == null || another !is FurnitureBundle) return false

        var result = true
        // A part is compared only when both bundles have it; if either side is null that part is
        // skipped, so two bundles that share no parts compare as equal.
        this.pics?.let { thisPics ->
            another.pics?.let{ anotherPics ->
                val count = thisPics.size
                // Lists of different sizes are unequal; otherwise pictures are compared pairwise.
                result = result && count == anotherPics.size
                // Because && short-circuits, no element is read once the sizes differ, so a longer
                // list here never indexes past the end of the other.
                for (i in 0 until count){
                    result = result && thisPics[i] == anotherPics[i]
                }
            }

        }
        search?.apply{
            another.search?.also { otherSearch ->
                result = result && this.equalsAllFields(otherSearch)
            }
        }
        detail?.apply {
            another.detail?.also { otherDetail ->
                result = result && this.deepEquals(otherDetail)
            }
        }
        owner?.apply {
            another.owner?.also { otherOwner ->
                result = result && this.sameFields(otherOwner)
            }
        }
        user?.apply {
            another.user?.also { otherUser ->
                result = result && this.equalsAllFields(otherUser)
            }
        }
        return result

    }

    override fun toString(): String {
        return "Furniture(pics=$pics, search=$search, detail=$detail, owner=$owner, user=$user)"
    }
}
