/*
 * Holds one ad-package option read from a Klaxon JsonObject, keeping most values as strings and
 * two flags as booleans, all exposed through getters. The secondary constructor maps server keys
 * to fields. A null or empty object leaves every field null.
 */
package com.torsavio.hse28_2.furniture.Model

import com.beust.klaxon.JsonObject
import com.torsavio.hse28_2.basic.model.jsonValueAsString

data class FurnitureMenuAdsType(

    //region Property
    private var id: String? = null,
    private var title: String? = null,
    private var garviNex: String? = null,
    private var duration: String? = null,
    private var regCompanyOnly: Boolean? = null,
    private var noteTitle: String? = null,
    private var noteDesc: String? = null,
    private var enabled: Boolean? = null,
    private var newExpiryDate: String? = null
    //endregion

) {

    //region Init
    constructor(data: JsonObject?) : this() {
        // Each flag is true only when its key's value equals "1". For example, "active":"1" gives
        // enabled true, while "0" or a missing key gives false. So for a non-empty object both
        // flags are set and never null.
        if (data != null && !data!!.isEmpty()) {
            this.id = jsonValueAsString(data!!, "pid")
            this.title = jsonValueAsString(data!!, "pname")
            this.garviNex = jsonValueAsString(data!!, "phsemoney")
            this.duration = jsonValueAsString(data!!, "pduration")
            this.regCompanyOnly = jsonValueAsString(data!!, "pcompany") == "1"
            this.noteTitle = jsonValueAsString(data!!, "notes_vip_title")
            this.noteDesc = jsonValueAsString(data!!, "notes_vip_desc")
            this.enabled = jsonValueAsString(data!!, "active") == "1"
            this.newExpiryDate = jsonValueAsString(data!!, "expiredtime_new")

        }

    }
    //endregion

        fun getId(): String? {
            return id
        }

        fun getEnabled(): Boolean? {
            return enabled
        }

        fun getGarviNex(): String? {
            return garviNex
        }

        fun getDuration(): String? {
            return duration
        }

        fun getNewExpiryDate(): String? {
            return newExpiryDate
        }

        fun getNoteDesc(): String? {
            return noteDesc
        }

        fun getNoteTitle(): String? {
            return noteTitle
        }

        fun getRegCompanyOnly(): Boolean? {
            return regCompanyOnly
        }


        fun getTitle(): String? {
            return title
        }

    /**
     * All nine fields are printed, including nulls, under the label FurnitureMenu_AdsType.
     */
    override fun toString(): String {
        return "FurnitureMenu_AdsType(id=$id, title=$title, garviNex=$garviNex, duration=$duration" +
                ", regCompanyOnly=$regCompanyOnly, noteTitle=$noteTitle, noteDesc=$noteDesc, enabled=$enabled" +
                ", newExpiryDate=$newExpiryDate)"
    }
}
