/*
 * Models one listing entry in the paged results as Gson decodes it from JSON. Each property is
 * bound to the exact JSON key in its SerializedName annotation, so a Kotlin name can change but
 * the key must still match the response. The cover picture and the search tags decode into their
 * own nested types.
 */
package app.listing.model

import app.search.HeaderNavigationsItem
import image.SearchTag2
import com.google.gson.annotations.SerializedName

/**
 * Every property except headerNavigations is nullable, so each must be null-checked before use.
 * picCount and the id fields arrive as strings, and the Any-typed fields keep whatever generic
 * structure Gson builds.
 */
data class AgencyCompany(
    @SerializedName("CoverPic")
    val coverPic: CoverPic?,
    @SerializedName("appCodeString")
    val appCodeString: String?,
    @SerializedName("company_id_final")
    val companyIdFinal: String?,
    @SerializedName("header_navigations")
    val headerNavigations: List<HeaderNavigationsItem>,
    @SerializedName("htmlDataStructures")
    val htmlDataStructures: List<Any>?,
    @SerializedName("id")
    val id: String?,
    @SerializedName("isClassListingTraitSearch")
    val isClassListingTraitSearch: Boolean?,
    @SerializedName("picCount")
    val picCount: String?,
    @SerializedName("plan_id_final")
    val planIdFinal: String?,
    @SerializedName("search_agentcompany_type")
    val searchAgentcompanyType: String?,
    @SerializedName("search_agentcompany_url")
    val searchAgentcompanyUrl: String?,
    @SerializedName("search_district")
    val searchDistrict: String?,
    @SerializedName("search_name")
    val searchName: String?,
    @SerializedName("SearchPics")
    val searchPics: List<Any>?,
    @SerializedName("SearchPicsJson")
    val searchPicsJson: Any?,
    @SerializedName("search_plan_id")
    val searchPlanId: String?,
    @SerializedName("search_privatemode")
    val searchPrivatemode: String?,
    @SerializedName("search_religion")
    val searchReligion: String?,
    @SerializedName("userid_final")
    val useridFinal: String?,
    @SerializedName("search_tags")
    val searchTags: List<SearchTag2>?
)
