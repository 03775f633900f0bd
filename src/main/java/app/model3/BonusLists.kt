/*
 * Holds one page of bonus entries decoded by Gson, with @SerializedName binding each property to
 * its exact, case-sensitive JSON key (such as "Items" or "SearchForm"), while @Parcelize writes
 * and reads every field to a Parcel in declaration order.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only items is nullable, so a missing "Items" key is allowed. Gson fills the non-null properties
 * reflectively, so missing keys still leave them null at runtime.
 */
@Parcelize
data class BonusList(

    @SerializedName("hidePagination")
    val hidePagination: Boolean,
    @SerializedName("Items")
    val items: List<BonusItem>?,
    @SerializedName("metaPageDesc")
    val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    val metaPageTitle: String,
    @SerializedName("pageLimit")
    val pageLimit: String,
    @SerializedName("paymentBonusHiddenRowStart")
    val paymentBonusHiddenRowStart: Int,
    @SerializedName("searchDesc")
    val searchDesc: String,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("selectPaymentBonusDiscountTotal")
    val selectPaymentBonusDiscountTotal: String,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean
): Parcelable
