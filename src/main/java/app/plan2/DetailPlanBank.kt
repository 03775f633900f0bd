/*
 * Gson model for the bank record nested in a plan item, mapping each snake_case JSON key to a
 * nullable String. Absent keys leave fields null. Rate, interest and phone values arrive as text
 * that callers must parse themselves. Several keys come in pairs whose second member has an _eng
 * suffix.
 */
package app.plan2

import com.google.gson.annotations.SerializedName

/**
 * Data class equality and hash cover every var, so mutating an instance kept in a hash set breaks
 * lookup.
 */
data class DetailPlanBank(
        @SerializedName("bank_hibor")
        var bankHibor: String?,
        @SerializedName("bank_hibor_from_hkab")
        var bankHiborFromHkab: String?,
        @SerializedName("bank_id")
        var bankId: String?,
        @SerializedName("bank_img_url")
        var bankImgUrl: String?,
        @SerializedName("bank_interest")
        var bankInterest: String?,
        @SerializedName("bank_key")
        var bankKey: String?,
        @SerializedName("bank_name")
        var bankName: String?,
        @SerializedName("bank_name_eng")
        var bankNameEng: String?,
        @SerializedName("bank_offer")
        var bankOffer: String?,
        @SerializedName("bank_offer_eng")
        var bankOfferEng: String?,
        @SerializedName("bank_penalty")
        var bankPenalty: String?,
        @SerializedName("bank_phone")
        var bankPhone: String?,
        @SerializedName("bank_primerate")
        var bankPrimerate: String?,
        @SerializedName("bank_refund")
        var bankRefund: String?,
        @SerializedName("bank_shortname")
        var bankShortname: String?,
        @SerializedName("bank_update")
        var bankUpdate: String?,
        @SerializedName("detail_bank_name")
        var detailBankName: String?,
        @SerializedName("detail_bank_offer")
        var detailBankOffer: String?
)
