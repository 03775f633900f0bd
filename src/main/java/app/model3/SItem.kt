/*
 * Holds one scheme record read from JSON, each property bound to its snake_case key by
 * SerializedName. The parcelize plugin generates the Parcelable code from the primary constructor,
 * writing and reading the properties in declaration order. Most values stay strings, including
 * dates, discount and price text; only unitPrice is an Int and detailDefaultSelected a Boolean.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Only detailBonus and detailTerms are nullable, so code reading them must handle null. Several
 * texts come in pairs with an Eng counterpart, such as name and nameEng. As a data class, equals,
 * hashCode and copy cover all 25 properties.
 */
@Parcelize
data class SchemeItem(
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("desc")
    val desc: String,
    @SerializedName("desc_eng")
    val descEng: String,
    @SerializedName("detail_bonus")
    val detailBonus: List<DetailBonus>?,
    @SerializedName("detail_desc")
    val detailDesc: String,
    @SerializedName("detail_desc_percentage_only")
    val detailDescPercentageOnly: String,
    @SerializedName("detail_limitation")
    val detailLimitation: String,
    @SerializedName("detail_price")
    val detailPrice: String,
    @SerializedName("detail_terms")
    val detailTerms: List<DetailTerm>?,
    @SerializedName("detail_title")
    val detailTitle: String,
    @SerializedName("discount")
    val discount: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("limitation")
    val limitation: String,
    @SerializedName("limitation_eng")
    val limitationEng: String,
    @SerializedName("modified_date")
    val modifiedDate: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_eng")
    val nameEng: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("original_desc")
    val originalDesc: String,
    @SerializedName("scheme_pri_id")
    val schemePriId: String,
    @SerializedName("scheme_sub_id")
    val schemeSubId: String,
    @SerializedName("show")
    val show: String,
    @SerializedName("terms")
    val terms: String,
    @SerializedName("unit_price")
    val unitPrice: Int,
    @SerializedName("detail_default_selected")
    val detailDefaultSelected: Boolean
): Parcelable
