/*
 * Holds one purchasable package as nullable strings plus an Android availability flag and an
 * optional AndroidPack, all filled from a Klaxon JsonObject by the secondary constructor. Equality
 * and hashing go by id alone, so a set or map of packages keeps one entry per id even when the
 * other fields differ.
 */
package com.torsavio.hse28_2.property.model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

public data class PropertyPackage (
    var id : String? = null,
    var name : String? = null,
    var hkd : String? = null,
    var garvinex : String? = null,
    var duration_day : String? = null,
    var rerank_count_allowed : String? = null,

    var description : String? = null,
    var remark : String? = null,
    var isAndroidAble : Boolean = true,
    var androidPack : AndroidPack? = null,
){
    /**
     * A null or empty object leaves every field at its default: the strings null, isAndroidAble
     * true and androidPack null. Otherwise each string field is read with jsonValueAsString under
     * its snake_case key.
     */
    constructor(data: JsonObject?) : this() {
        if(data != null && !data.isEmpty()){
            id = data.jsonValueAsString("id")
            name = data.jsonValueAsString("name")
            hkd = data.jsonValueAsString("hkd")
            garvinex = data.jsonValueAsString("garvinex")
            duration_day = data.jsonValueAsString("duration_day")
            rerank_count_allowed = data.jsonValueAsString("rerank_count_allowed")
            description = data.jsonValueAsString("description")
            remark = data.jsonValueAsString("remark")

            // A missing or null isAndroidAble key leaves the package marked available.
            isAndroidAble = data.boolean("isAndroidAble") ?: true

            // androidPack is built only when the key holds a nested object; otherwise it stays
            // null.
            val androidPackJsonObj = data.obj("androidPack")
            if(androidPackJsonObj!= null){
                androidPack = AndroidPack(androidPackJsonObj) ?: null
            }
        } else {
            PropertyPackage()
        }
    }

    /**
     * Two packages are equal when their ids match, and the other fields are ignored. hashCode
     * uses only the id as well, so equal packages hash the same.
     */
    override fun equals(other: Any?): Boolean {
        return other is PropertyPackage && id == other.id
    }

    override fun hashCode(): Int {
        return id?.hashCode() ?: 0
    }

    // The package step's names for the same fields
    val packageId: String? get() = id
    val packageName: String? get() = name
    val packageDescription: String? get() = description
    val hkdPrice: String? get() = hkd
    val garvinexPrice: String? get() = garvinex
    val durationDay: String? get() = duration_day
    val rerankCountAllowed: String? get() = rerank_count_allowed
    val packageRemark: String? get() = remark
}
