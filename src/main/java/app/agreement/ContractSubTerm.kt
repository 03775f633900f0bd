/*
 * Describes one contract sub-term, with its status, sign-form lists and an embedded attachment
 * form, parsed from JSON by Gson and passed between components as a Parcelable.
 */
package app.agreement

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * Parcelling writes the nested AttachmentForm in full, so that class must stay Parcelable. Dates
 * and ids stay raw strings, and only showHtml is nullable.
 */
@Parcelize
data class ContractSubTerm(
    @SerializedName("attachmentForm")
    val attachmentForm: AttachmentForm,
    @SerializedName("edit_status")
    val editStatus: Boolean,
    @SerializedName("showHtml")
    val showHtml: String?,
    @SerializedName("SignFormAs")
    val signFormAs: List<String>,
    @SerializedName("SignFormBs")
    val signFormBs: List<String>,
    @SerializedName("specificTerms")
    val specificTerms: List<String>,
    @SerializedName("statusDesc")
    val statusDesc: String,
    @SerializedName("term_agreement_id")
    val termAgreementId: String,
    @SerializedName("term_date")
    val termDate: String,
    @SerializedName("term_desc_arr")
    val termDescArr: String,
    @SerializedName("term_id")
    val termId: String,
    @SerializedName("term_signedA")
    val termSignedA: String,
    @SerializedName("term_signedB")
    val termSignedB: String
) : Parcelable
