package estate.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * this class is used to describe popular estate module info
 * like monthly difference etc.
 */
@Parcelize
data class PopularEstates(

    @SerializedName("homePageCatResult")
    val popularEstates: List<PopularEstate>?,

    @SerializedName("weighted_average_index_number")
    val weightedAverageIndexNumberCal: WeightedAverageIndexNumberCal,

    @SerializedName("epi_districts_result")
    val epiDistrictsResult: EpiDistrictsResult?

) : Parcelable
