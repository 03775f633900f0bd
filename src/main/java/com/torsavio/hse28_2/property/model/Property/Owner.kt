/*
 * Holds one ad's owner-side record as Gson reads it from JSON, with each property bound to the
 * JSON key named in its @SerializedName, so renaming a Kotlin property leaves the wire format
 * unchanged. The Boolean flags with "Able" names, alongside the status fields, describe which
 * actions and states apply to the ad. Being Parcelable, a whole instance can travel in a Bundle or
 * Intent and be rebuilt on the other side. The two nested objects are nullable and default to
 * null, so readers must handle their absence.
 */
package com.torsavio.hse28_2.property.model.Property

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class Owner(

    @SerializedName("adId")
    val adId : String,

    @SerializedName("agentAdNo")
    val agentAdNo : String,

    @SerializedName("ownerName")
    val ownerName : String,

    @SerializedName("buyRent")
    val buyRent : String,

    @SerializedName("fromSearchPage")
    val fromSearchPage : Boolean,

    @SerializedName("internalRemarkDesc")
    val internalRemarkDesc : String,

    @SerializedName("isAdminOnhold")
    val isAdminOnhold : Boolean,

    @SerializedName("isPremiumHomeAds")
    val isPremiumHomeAds : Boolean,

    @SerializedName("isCopyAble")
    val isCopyAble : Boolean,

    @SerializedName("isCheckRankAble")
    val isCheckRankAble : Boolean,

    @SerializedName("isDeleteAble")
    val isDeleteAble : Boolean,

    @SerializedName("isTransferAble")
    val isTransferAble : Boolean,

    @SerializedName("isEditable")
    val isEditable : Boolean,

    @SerializedName("isExpired")
    val isExpired : Boolean,

    @SerializedName("isHiddenAble")
    val isHiddenAble : Boolean,

    @SerializedName("isHoldAble")
    val isHoldAble : Boolean,

    @SerializedName("isPushAble")
    val isPushAble : Boolean,

    @SerializedName("isRenewAble")
    val isRenewAble : Boolean,

    @SerializedName("isRentedAble")
    val isRentedAble : Boolean,

    @SerializedName("isSoldAble")
    val isSoldAble : Boolean,

    @SerializedName("istransferAbleToNewsTransaction")
    val istransferAbleToNewsTransaction : Boolean = false,

    @SerializedName("postDate")
    val postDate : String,

    @SerializedName("expiryDate")
    val expiryDate : String,

    @SerializedName("modifiedDate")
    val modifiedDate : String,

    @SerializedName("premiumHomeAdsPostDate")
    val premiumHomeAdsPostDate : String,

    @SerializedName("premiumHomeAdsExpiryDate")
    val premiumHomeAdsExpiryDate : String,

    @SerializedName("statusPremiumHomeAds")
    val statusPremiumHomeAds : String,

    @SerializedName("showHtml")
    val showHtml : String,

    @SerializedName("statusDesc")
    var statusDesc : String,

    @SerializedName("statusDistrictRanking")
    var statusDistrictRanking : String,

    @SerializedName("statusGrade")
    var statusGrade : String,

    @SerializedName("statusHidden")
    var statusHidden : Boolean,

    @SerializedName("statusHoldbyUser")
    var statusHoldbyUser : Boolean,

    @SerializedName("statusPushStr")
    var statusPushStr : String,

    @SerializedName("statusRent")
    var statusRent : Boolean,

    @SerializedName("statusSold")
    var statusSold : Boolean,

    @SerializedName("statusViewCount")
    var statusViewCount : String,

    @SerializedName("statusApprovalAlert")
    var statusApprovalAlert : Boolean,

    @SerializedName("approvalMessage")
    var approvalMessage : String,

    @SerializedName("isNormal")
    val isNormal : String,

    @SerializedName("transferToNewsTransactionBtn")
    val transferToNewsTransactionBtn : TransferToNewsTransactionBtn? = null,

    @SerializedName("trustBase")
    val trustBase : TrustBase? = null
): Parcelable
