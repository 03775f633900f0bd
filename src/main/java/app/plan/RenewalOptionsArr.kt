package app.plan

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelable so an option can travel in a Bundle or Intent. Price, garvinex and duration_days are
 * strings and must be parsed before any calculation.
 */
@Parcelize
data class RenewalOptionsArr(
    @SerializedName("duration_days")
    val durationDays: String,
    @SerializedName("garvinex")
    val garvinex: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("price")
    val price: String,
    @SerializedName("whole_desc")
    val wholeDesc: String,
    @SerializedName("whole_desc_tc_en")
    val wholeDescTcEn: String,
) : Parcelable
