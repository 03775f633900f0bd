package estate.model

import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import android.os.Parcelable

/**
 * this class is used to describe districts information info
 * like district code etc.
 */
@Parcelize
data class Item(

    @SerializedName("detail_district_code")
    val detailDistrictCode: String?,

    @SerializedName("detail_district_name")
    val detailDistrictName: String?,

    @SerializedName("Items")
    val items: List<DetailDistrictItem>?

) : Parcelable
