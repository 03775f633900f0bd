package app.listing3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * One unit of a room type's Units list, as the room-unit table shows it.
 */
@Parcelize
data class Unit2(
    @SerializedName("unit_id")
    val unitId: String,
    @SerializedName("saleStatus")
    val saleStatus: String,
    @SerializedName("floor")
    val floor: String,
    @SerializedName("saleableArea")
    val saleableArea: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("pricePerFt")
    val pricePerFt: String,
    @SerializedName("soldPrice")
    val soldPrice: String,
    @SerializedName("soldPricePerFt")
    val soldPricePerFt: String
) : Parcelable
