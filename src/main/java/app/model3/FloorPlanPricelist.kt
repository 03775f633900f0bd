/*
 * Holds one floor-plan price list record whose JSON keys are given by the @SerializedName tags,
 * with its image and PDF paths.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * hasFloorPlanPricelist is typed Int, not Boolean, so Gson needs a numeric JSON value for that
 * key.
 */
@Parcelize
data class FloorPlanPricelist(
    @SerializedName("hasFloorPlanPricelist")
    val hasFloorPlanPricelist: Int,
    @SerializedName("jpgPath")
    val jpgPath: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("pdfPath")
    val pdfPath: String,
    @SerializedName("updateDate")
    val updateDate: String
) : Parcelable
