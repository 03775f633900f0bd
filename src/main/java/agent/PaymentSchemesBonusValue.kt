/*
 * Gson model for one bonus offer attached to a property record, carrying its names, descriptions,
 * limits, dates and show flags.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Every field is a String, including percentage and the dates, so any numeric or date parsing
 * falls to callers. Only desc, id, limitation, name and percentage are public, and none of the
 * English variants are. Gson can still leave a field null when its key is missing.
 */
data class PaymentSchemesBonusValue(
    @SerializedName("bonus_pri_id")
    private val bonusPriId: String,
    @SerializedName("bonus_sub_id")
    private val bonusSubId: String,
    @SerializedName("created_date")
    private val createdDate: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("desc_eng")
    private val descEng: String,
    @SerializedName("end_date")
    private val endDate: String,
    @SerializedName("exclusion")
    private val exclusion: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("limitation")
    val limitation: String,
    @SerializedName("limitation_eng")
    private val limitationEng: String,
    @SerializedName("modified_date")
    private val modifiedDate: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_eng")
    private val nameEng: String,
    @SerializedName("newproperty_id")
    private val newpropertyId: String,
    @SerializedName("original_desc")
    private val originalDesc: String,
    @SerializedName("percentage")
    val percentage: String,
    @SerializedName("show")
    private val show: String,
    @SerializedName("show_scheme_id")
    private val showSchemeId: String,
    @SerializedName("start_date")
    private val startDate: String
)
