/*
 * Describes one bonus-exclusion entry that Gson reads from JSON and that Android components pass
 * to each other as a Parcelable. Each @SerializedName key maps a JSON field to a constructor
 * property, including a nested list of Bonus.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Gson sets fields by reflection, so private properties are still filled from JSON, but other code
 * can read only bonus, detailName and id. Both lists are nullable, so a missing key leaves them
 * null.
 */
@Parcelize
data class BonusExclusionsItem(
    @SerializedName("Bonus")
    val bonus: List<Bonus>?,
    @SerializedName("detail_desc")
    private val detailDesc: String,
    @SerializedName("detail_limitation")
    private val detailLimitation: String,
    @SerializedName("detail_name")
    val detailName: String,
    @SerializedName("group_desc")
    private val groupDesc: String,
    @SerializedName("group_desc_eng")
    private val groupDescEng: String,
    @SerializedName("group_limitation")
    private val groupLimitation: String,
    @SerializedName("group_limitation_eng")
    private val groupLimitationEng: String,
    @SerializedName("group_name")
    private val groupName: String,
    @SerializedName("group_name_eng")
    private val groupNameEng: String,
    @SerializedName("group_type")
    private val groupType: String,
    @SerializedName("group_value")
    private val groupValue: String,
    @SerializedName("groupValueArr")
    private val groupValueArr: List<String>?,
    @SerializedName("id")
    val id: String
) : Parcelable
