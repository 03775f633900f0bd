/*
 * Bundles two index summaries, epi and eri, each with a title, a value, a percentage difference
 * and an Int sign flag. It also holds an optional list of items, and is decoded by Gson and made
 * parcelable by Parcelize.
 */
package estate.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class EpiDistrictsResult(
    @SerializedName("epi_title")
    val epiTitle: String,
    @SerializedName("epi_index_value")
    val epiIndexValue: String,
    @SerializedName("epi_diff_percentage")
    val epiDiffPercentage: String,
    @SerializedName("epi_diff_positive_flag")
    val epiDiffPositiveFlag: Int,
    @SerializedName("eri_title")
    val eriTitle: String,
    @SerializedName("eri_index_value")
    val eriIndexValue: String,
    @SerializedName("eri_diff_percentage")
    val eriDiffPercentage: String,
    @SerializedName("eri_diff_positive_flag")
    val eriDiffPositiveFlag: Int,
    @SerializedName("epi_districts_saleable_sqprice_title")
    val epiDistrictsSaleableSqpriceTitle: String,
    @SerializedName("Items")
    val items: List<Item>?
) : Parcelable
