/*
 * Carries what a property valuation form shows: disclaimer, button colours and label, logo path,
 * and flags for showing it and for prior agreement.
 */
package com.torsavio.hse28_2.property.model.propertyListItem.detailRender

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Every field is nullable, so a key missing from the JSON leaves null and callers must check each
 * one.
 */
@Parcelize
data class DetailValuationForm(
    @SerializedName("ad_id")
    val adId: String?,
    @SerializedName("declaimer")
    val declaimer: String?,
    @SerializedName("is_checked_agreement_already")
    val isCheckedAgreementAlready: Boolean?,
    @SerializedName("show_valuation")
    val showValuation: Boolean?,
    @SerializedName("btn_color_code")
    val btnColorCode: String?,
    @SerializedName("btn_font_color_code")
    val btnFontColorCode: String?,
    @SerializedName("btn_str")
    val btnStr: String?,
    @SerializedName("hangseng_logopath")
    val hangsengLogopath: String?,
): Parcelable
