/*
 * Holds one ad group record that Gson parses from JSON, binding each property to its JSON key
 * through SerializedName. Parcelize makes it Parcelable, so a whole group can travel through
 * Android Intents or Bundles, including its nested PropertyCompany list.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Dates, order, show and percentage stay raw strings, and isExpired is an Int rather than a
 * Boolean. With no no-arg constructor, Gson leaves any key missing from the JSON as null despite
 * the non-null Kotlin types.
 */
@Parcelize
data class AdGroup(
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("custom_script_file")
    val customScriptFile: String,
    @SerializedName("custom_template_file")
    val customTemplateFile: String,
    @SerializedName("detail_agent_limit")
    val detailAgentLimit: Int,
    @SerializedName("detail_company_license")
    val detailCompanyLicense: String,
    @SerializedName("detail_company_logo_path")
    val detailCompanyLogoPath: String,
    @SerializedName("detail_company_name")
    val detailCompanyName: String,
    @SerializedName("end_date")
    val endDate: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("is_expired")
    val isExpired: Int,
    @SerializedName("master_ad_group_email")
    val masterAdGroupEmail: String,
    @SerializedName("modified_date")
    val modifiedDate: String,
    @SerializedName("newproperty_id")
    val newpropertyId: String,
    @SerializedName("order")
    val order: String,
    @SerializedName("PropertyCompany")
    val propertyCompany: List<PropertyCompany>,
    @SerializedName("random")
    val random: String,
    @SerializedName("show")
    val show: String,
    @SerializedName("showMaxAgentStartup")
    val showMaxAgentStartup: Int,
    @SerializedName("show_percentage")
    val showPercentage: String,
    @SerializedName("start_date")
    val startDate: String,
    @SerializedName("user_id")
    val userId: String
): Parcelable
