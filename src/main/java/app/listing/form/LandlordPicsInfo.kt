package app.listing.form

import com.google.gson.annotations.SerializedName

/**
 * The landlord's address-proof upload block of the listing form: picker layout and the files
 * already uploaded.
 */
data class LandlordPicsInfo(
    @SerializedName("columnCount")
    val columnCount: Int,
    @SerializedName("singleChoice")
    val singleChoice: Boolean,
    @SerializedName("allowAdd")
    val allowAdd: Boolean,
    @SerializedName("pics")
    val pics: List<PicFormItem>
)
