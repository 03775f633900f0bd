package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class FurnitureMenu_District(
        var did: String? = null,
        var did_fatherid: String? = null,
        var name: String? = null,
        var children: MutableList<FurnitureMenu_District>? = null) {

    // Districts are considered equal when their ids match
    override fun equals(other: Any?): Boolean {
        if (other != null && other is FurnitureMenu_District) {
            // Only did is compared, so two districts with the same id but different names or
            // children are equal; hashCode likewise uses only did.
            return this.did == other.did
        }
        return false
    }

    override fun hashCode(): Int {
        return did?.hashCode() ?: 0
    }

    constructor(data: JsonObject?) : this() {
        data?.let { it ->
            if (it.isNotEmpty()) {
                this.did = it.jsonValueAsString("did")
                this.did_fatherid = it.jsonValueAsString("parentid")
                this.name = it.jsonValueAsString("name")

                // Null means the JSON had no "children" array, while an empty list means the array
                // was present but empty.
                this.children = null
                it.array<JsonObject>("children")?.let {
                    this.children = mutableListOf()
                    it.forEach {
                        // Builds child districts recursively to any depth the JSON nests.
                        this.children!!.add(FurnitureMenu_District(it))
                    }
                }
            }
        }
    }
}

typealias FurnitureMenuDistrict = FurnitureMenu_District
