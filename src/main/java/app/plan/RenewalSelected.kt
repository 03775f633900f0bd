/*
 * Carries one renewal option, parsed from JSON by Gson and parcelable for passing between Android
 * components.
 */
package app.plan

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Mirrors RenewalOptionsArr key for key, but the two types are unrelated, so converting one to the
 * other copies each field.
 */
@Parcelize
data class RenewalSelected(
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
    val wholeDescTcEn: String
) : Parcelable
