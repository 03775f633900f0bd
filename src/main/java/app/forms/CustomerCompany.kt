/*
 * A Gson model for one customer company record, with its address, emails, fax, licence, accounting
 * sync fields and contact list. Unlike Contact, it is not Parcelable.
 */
package app.forms

import com.google.gson.annotations.SerializedName

/**
 * Every field is a private val with a non-null type and no default, so every value must be passed
 * at construction. customerCompanyContacts is typed List<Any>, so Gson turns each JSON object in
 * it into a generic map rather than a typed contact.
 */
data class CustomerCompany(

    @SerializedName("autosentinvoice")
    private val autosentinvoice: Boolean,
    @SerializedName("company_internal_remark")
    private val companyInternalRemark: String,
    @SerializedName("company_qb_sync_require")
    private val companyQbSyncRequire: Int,
    @SerializedName("company_qbaccount_id")
    private val companyQbaccountId: String,
    @SerializedName("company_qbagent_temp")
    private val companyQbagentTemp: Int,
    @SerializedName("companyaddress")
    private val companyaddress: String,
    @SerializedName("companyeaa")
    private val companyeaa: String,
    @SerializedName("companyemails")
    private val companyemails: String,
    @SerializedName("companyfax")
    private val companyfax: String,
    @SerializedName("companylicense_personal")
    private val companylicensePersonal: String,
    @SerializedName("companyname")
    private val companyname: String,
    @SerializedName("CustomerCompanyContacts")
    private val customerCompanyContacts: List<Any>,
    @SerializedName("customer_companyid")
    private val customerCompanyid: Int
)
