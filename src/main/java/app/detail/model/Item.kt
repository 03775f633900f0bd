/*
 * Maps one district: its code and name plus the district's rows, read from the case-sensitive key
 * Items.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class Item(
    @SerializedName("detail_district_code")
    var detailDistrictCode: String?,
    @SerializedName("detail_district_name")
    var detailDistrictName: String?,
    @SerializedName("Items")
    var items: List<DetailDistrictItem>?
)
