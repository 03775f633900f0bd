/*
 * Binds a JSON object that holds lists of Big4, CountryCode and PropertyCompany entries, plus
 * notes, flags and a numeric limit.
 */
package app.approval.model

import app.contact.Notes2
import app.model3.PropertyCompany
import com.google.gson.annotations.SerializedName

/**
 * showHtml is the only nullable property. Keys mix camelCase and snake_case, as in
 * user_max_company_limit, and each must match the payload exactly.
 */
data class Company(
    @SerializedName("big4")
    val big4: List<Big4>,
    @SerializedName("countryCodes")
    val countryCodes: List<CountryCode>,
    @SerializedName("isAllowAddNew")
    val isAllowAddNew: Boolean,
    @SerializedName("items")
    val items: List<PropertyCompany>,
    @SerializedName("notes")
    val notes: Notes2,
    @SerializedName("showHtml")
    val showHtml: String?,
    @SerializedName("user_max_company_limit")
    val userMaxCompanyLimit: Int
)
