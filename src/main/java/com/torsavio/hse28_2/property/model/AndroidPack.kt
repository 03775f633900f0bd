/*
 * Holds a pack record read from a Klaxon JsonObject, with each field stored as a string through
 * jsonValueAsString. An optional nested pack is built recursively from the withPremiumPack object.
 * Identity rests on id alone, so sets and maps treat packs with the same id as one entry.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

class AndroidPack(
    var id: String? = null,
    var name: String? = null,
    var name_eng: String? = null,
    var service_charge: String? = null,
    var product_id: String? = null,
    var parent_id: String? = null,
    var description: String? = null,
    var withPremiumPack: AndroidPack? = null
) {
    constructor(data: JsonObject?) : this() {
        // A null or empty object leaves every field null, the same as the no-argument constructor.
        if (data == null || data.isEmpty()) return

        this.id = jsonValueAsString(data, "id")
        this.name = jsonValueAsString(data, "name")
        this.name_eng = jsonValueAsString(data, "name_eng")
        this.service_charge = jsonValueAsString(data, "service_charge")
        this.product_id = jsonValueAsString(data, "product_id")
        this.parent_id = jsonValueAsString(data, "parent_id")
        this.description = jsonValueAsString(data, "description")
        // The nested pack is parsed only when that key holds an object, and its own
        // withPremiumPack is followed the same way.
        data.obj("withPremiumPack")?.let {
            this.withPremiumPack = AndroidPack(it)
        }
    }

    /**
     * Equality compares id only, and hashCode uses id only too, with 0 for null.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is AndroidPack) return false

        return this.id == other.id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    override fun toString(): String {
        // The nested pack is printed through its own toString.
        return "AndroidPack(id=$id, name=$name, name_eng=$name_eng, service_charge=$service_charge, product_id=$product_id, parent_id=$parent_id, description=$description, withPremiumPack=$withPremiumPack)"
    }
}
