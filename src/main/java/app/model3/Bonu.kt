/*
 * Models one bonus or discount offer that Gson decodes from JSON and that is carried between
 * screens as a Parcelable. A few fields are public properties. Others are private and read through
 * explicit getter functions, and several have no accessor at all.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Gson fills the fields by reflection, so a key missing from the JSON can leave a non-null String
 * property holding null. Unlike the String fields, isActive, isExpired and originalPrice are Ints
 * and detailDefaultSelected is a Boolean.
 */
@Parcelize
data class Bonus(
    @SerializedName("attract")
    private val attract: String,
    @SerializedName("bonus_pri_id")
    private val bonusPriId: String,
    @SerializedName("bonus_sub_id")
    private val bonusSubId: String,
    @SerializedName("created_date")
    private val createdDate: String,
    @SerializedName("desc")
    private val desc: String,
    @SerializedName("desc_eng")
    private val descEng: String,
    @SerializedName("detail_desc")
    val detailDesc: String,
    @SerializedName("detail_discount_price")
    private val detailDiscountPrice: String,
    @SerializedName("detail_limitation")
    private val detailLimitation: String,
    @SerializedName("detail_percentage_word")
    private val detailPercentageWord: String,
    @SerializedName("detail_percentage_word_only")
    val detailPercentageWordOnly: String,
    @SerializedName("detail_title")
    private val detailTitle: String,
    @SerializedName("discount")
    val discount: String,
    @SerializedName("end_date")
    private val endDate: String,
    @SerializedName("exclusion")
    private val exclusion: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("isActive")
    private val isActive: Int,
    @SerializedName("isExpired")
    private val isExpired: Int,
    @SerializedName("limitation")
    private val limitation: String,
    @SerializedName("limitation_eng")
    private val limitationEng: String,
    @SerializedName("modified_date")
    private val modifiedDate: String,
    @SerializedName("name")
    private val name: String,
    @SerializedName("name_eng")
    private val nameEng: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("original_desc")
    private val originalDesc: String,
    @SerializedName("original_price")
    private val originalPrice: Int,
    @SerializedName("show")
    private val show: String,
    @SerializedName("show_scheme_id")
    private val showSchemeId: String,
    @SerializedName("start_date")
    private val startDate: String,
    @SerializedName("detail_default_selected")
    private val detailDefaultSelected: Boolean

): Parcelable {
    /** The bonus's record id, as the payment option lists send it back. */
    val recordId: String get() = id
    // Each getter returns its private property unchanged. The property must stay private, because
    // a public one would generate a JVM getter with this same signature and clash with the
    // function.
    fun getDesc() = desc

    // When the JSON omits detail_default_selected, Gson leaves the primitive Boolean at false, so
    // this returns false.
    fun isDetailDefaultSelected() = detailDefaultSelected

    fun getDetailLimitation() = detailLimitation

    fun getDetailTitle() = detailTitle

    // Returns the plain limitation text; the detail variant comes from getDetailLimitation, and
    // limitationEng has no accessor.
    fun getLimitation() = limitation

    fun getName() = name

}
