/*
 * Models one bonus record deserialized by Gson, with each property bound to the JSON key in its
 * annotation, and made Parcelable so it can travel in a Bundle or Intent. Most values arrive as
 * strings, including dates and prices; only isActive, isExpired and originalPrice are integers,
 * and the two selection flags are booleans.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates writeToParcel and the CREATOR from the primary constructor, so a property
 * added there is carried across a parcel without further code. Gson fills the same properties by
 * key, and a key missing from the JSON can leave a non-null String holding null at runtime.
 */
@Parcelize
data class DetailBonus(
    @SerializedName("attract") val attract: String,
    @SerializedName("bonus_pri_id") val bonusPriId: String,
    @SerializedName("bonus_sub_id") val bonusSubId: String,
    @SerializedName("created_date") val createdDate: String,
    @SerializedName("desc") val desc: String,
    @SerializedName("desc_eng") val descEng: String,
    @SerializedName("detail_desc") val detailDesc: String,
    @SerializedName("detail_discount_price") val detailDiscountPrice: String,
    @SerializedName("detail_limitation") val detailLimitation: String,
    @SerializedName("detail_percentage_word") val detailPercentageWord: String,
    @SerializedName("detail_percentage_word_only") val detailPercentageWordOnly: String,
    @SerializedName("detail_title") val detailTitle: String,
    @SerializedName("discount") val discount: String,
    @SerializedName("end_date") val endDate: String,
    @SerializedName("exclusion") val exclusion: String,
    @SerializedName("id") val id: String,
    @SerializedName("isActive") val isActive: Int,
    @SerializedName("isExpired") val isExpired: Int,
    @SerializedName("limitation") val limitation: String,
    @SerializedName("limitation_eng") val limitationEng: String,
    @SerializedName("modified_date") val modifiedDate: String,
    @SerializedName("name") val name: String,
    @SerializedName("name_eng") val nameEng: String,
    @SerializedName("newproperty_id") val newpropertyId: String,
    @SerializedName("original_desc") val originalDesc: String,
    @SerializedName("original_price") val originalPrice: Int,
    @SerializedName("show") val show: String,
    @SerializedName("show_scheme_id") val showSchemeId: String,
    @SerializedName("start_date") val startDate: String,
    @SerializedName("detail_default_selected") val detailDefaultSelected: Boolean,
    @SerializedName("default_selected") val defaultSelected: Boolean
) : Parcelable
{
    // Replaces the generated data-class text with an explicit one that still lists all 31
    // properties in declaration order.
    override fun toString(): String
    {
        // A property added to the constructor must also be appended here, or it will be missing
        // from log output.
        return "DetailBonu(attract=$attract, bonusPriId=$bonusPriId, bonusSubId=$bonusSubId, createdDate=$createdDate, desc=$desc, " +
                "descEng=$descEng, detailDesc=$detailDesc, detailDiscountPrice=$detailDiscountPrice, detailLimitation=$detailLimitation, " +
                "detailPercentageWord=$detailPercentageWord, detailPercentageWordOnly=$detailPercentageWordOnly, detailTitle=$detailTitle, " +
                "discount=$discount, endDate=$endDate, exclusion=$exclusion, id=$id, isActive=$isActive, isExpired=$isExpired, " +
                "limitation=$limitation, limitationEng=$limitationEng, modifiedDate=$modifiedDate, name=$name, nameEng=$nameEng, " +
                "newpropertyId=$newpropertyId, originalDesc=$originalDesc, originalPrice=$originalPrice, show=$show, showSchemeId=$showSchemeId, " +
                "startDate=$startDate, detailDefaultSelected=$detailDefaultSelected, defaultSelected=$defaultSelected)"
    }

}
