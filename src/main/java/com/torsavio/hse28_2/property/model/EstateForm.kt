/*
 * Models one estate option read from an org.json JSONObject. The constructor fills the text fields
 * and the flag, builds a nested PropertyCategory when cat is an object, and copies a string array
 * of search tag ids. Equality and text form are overridden below.
 */
package com.torsavio.hse28_2.property.model

import org.json.JSONArray
import org.json.JSONObject

data class EstateForm (
    var value: String? = null,
    var text: String? = null,
    var name: String? = null,

    var auto_select_searchtagIds: MutableList<String>? = null,

    var isNeedGreenWhiteForm: Boolean? = null,

    var cat: PropertyCategory? = null,

    var disabled: Boolean? = null

) {
    constructor(data: JSONObject?) : this() {

        if (data == null) {
            return
        }
        // optString and optBoolean never return null, so for any non-null input a missing key
        // becomes an empty string or false rather than staying null. disabled is not read here and
        // stays null unless a caller sets it.
        this.value = data.optString("value")
        this.text = data.optString("text")
        this.name = data.optString("name")
        this.isNeedGreenWhiteForm = data.optBoolean("isNeedGreenWhiteForm")

        data.optJSONObject("cat")?.let { json ->
            this.cat = PropertyCategory(json)
        }

        // The list is created only for a non-empty array. Both an empty array and a non-array
        // value leave auto_select_searchtagIds null.
        if (data.opt("auto_select_searchtagIds") is JSONArray) {
            data.optJSONArray("auto_select_searchtagIds")?.let { json ->
                if (json.length() > 0) {
                    this.auto_select_searchtagIds = mutableListOf()
                    for (i in 0 until json.length()) {
                        // Each element is cast to String, so a number or object in the array makes
                        // the cast throw out of the constructor.
                        this.auto_select_searchtagIds?.add(json[i] as String)
                    }
                }
            }

        }
    }

    /**
     * Equality uses value alone; hashCode is derived from value as well.
     */
    override fun equals(other: Any?): Boolean {
        if (other is EstateForm) {
            return this.value == other.value
        }
        return false
    }

    override fun hashCode(): Int {
        // A null value hashes to 0, which keeps hashCode consistent with equals for
        // default-constructed forms whose values are both null.
        return value?.hashCode() ?: 0
    }

    // Text form uses the form's type name
    override fun toString(): String {
        return "PropertyForm_Estate(value=$value, text=$text, name=$name, auto_select_searchtagIds=$auto_select_searchtagIds" +
                ", isNeedGreenWhiteForm=$isNeedGreenWhiteForm, cat=$cat, disabled=$disabled)"
    }
}
