/*
 * Maps a price-list page response onto one Parcelable value: Gson fills each property from the
 * JSON key named in its SerializedName, and Parcelize generates the code that writes it to and
 * reads it back from a Parcel.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Only items, newestPricelist, newestPricelists and pricelistFirstAlph are declared nullable, but
 * Gson sets fields by reflection and does not enforce Kotlin nullability, so a missing key can
 * still leave a non-null field null.
 */
@Parcelize
data class PriceLists(
    @SerializedName("hidePagination")
    val hidePagination: Boolean,
    @SerializedName("Items")
    val items: List<PItem>?,
    @SerializedName("metaPageDesc")
    val metaPageDesc: String,
    @SerializedName("metaPageTitle")
    val metaPageTitle: String,
    @SerializedName("newestPricelist")
    val newestPricelist: NewestPricelist?,
    @SerializedName("newestPricelists")
    val newestPricelists: List<NewestPricelist>?,
    @SerializedName("pageLimit")
    val pageLimit: String,
    @SerializedName("Pricelist_FirstAlph")
    val pricelistFirstAlph: List<NewestPricelist>?,
    @SerializedName("pricelistHiddenRowStart")
    val pricelistHiddenRowStart: Int,
    @SerializedName("searchDesc")
    val searchDesc: String,
    @SerializedName("SearchForm")
    val searchForm: SearchForm,
    @SerializedName("SearchPair")
    val searchPair: SearchPair,
    @SerializedName("setForceMobilePagination")
    val setForceMobilePagination: Boolean
) : Parcelable
