/*
 * Holds the search form settings that travel as JSON and are carried in a Parcel.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class SearchForm(
    @SerializedName("newproperty_id")
    private val newpropertyId: String,
    @SerializedName("no_check_scheme")
    private val noCheckScheme: Int,
    @SerializedName("payment_bonus_ids")
    private val paymentBonusIds: List<@RawValue Any>?,
    @SerializedName("payment_scheme_ids")
    private val paymentSchemeIds: List<@RawValue Any>?,
    @SerializedName("payment_scheme_id")
    private val paymentSchemeId: Int,
    @SerializedName("show_only")
    private val showOnly: Int,
    @SerializedName("valid_date_only")
    private val validDateOnly: Int
) : Parcelable
