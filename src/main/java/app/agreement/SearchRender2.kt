/*
 * Describes one agreement's summary as Gson maps it from JSON: text fields, Boolean status and
 * button flags, and two form URLs. @Parcelize lets it pass between Android components as a
 * Parcelable. As a data class, its equality and hashing cover every property, and
 * AgreementListItem relies on that when it compares and hashes its searchRender field.
 */
package app.agreement

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * contractSubTerms is the only property declared nullable, so a missing sub-terms key is a normal
 * case. ContractSubTerm must itself be Parcelable or another type Parcelize supports, or this
 * class cannot be parcelled.
 */
@Parcelize
data class SearchRender2(
    @SerializedName("contract_address")
    val contractAddress: String,
    @SerializedName("contract_end")
    val contractEnd: String,
    @SerializedName("contract_id")
    val contractId: String,
    @SerializedName("contract_price")
    val contractPrice: String,
    @SerializedName("contract_start")
    val contractStart: String,
    @SerializedName("contract_status")
    val contractStatus: String,
    @SerializedName("contract_SubTerms")
    val contractSubTerms: List<ContractSubTerm>?,
    @SerializedName("contract_SubTerms_attach_maxPics")
    val contractSubTermsAttachMaxPics: Int,
    @SerializedName("contract_type")
    val contractType: String,
    @SerializedName("copy_status")
    val copyStatus: Boolean,
    @SerializedName("edit_status")
    val editStatus: Boolean,
    @SerializedName("landlordSign_status")
    val landlordSignStatus: Boolean,
    @SerializedName("newSubTerm_status")
    val newSubTermStatus: Boolean,
    @SerializedName("tenantSign_status")
    val tenantSignStatus: Boolean,
    @SerializedName("delete_status")
    val deleteStatus: Boolean,
    @SerializedName("show_ar2_download_form_btn")
    val showAr2DownloadFormBtn: Boolean,
    @SerializedName("show_next_tenant_rent_form_btn")
    val showNextTenantRentFormBtn: Boolean,
    @SerializedName("download_ar2_form_url")
    val downloadAr2FormUrl: String,
    @SerializedName("next_tenant_rent_form_url")
    val nextTenantRentFormUrl: String,
    @SerializedName("isFirstTermTenancyAgreement")
    val isFirstTermTenancyAgreement: Boolean,
    @SerializedName("isSecondTermTenancyAgreement")
    val isSecondTermTenancyAgreement: Boolean
):Parcelable
