/*
 * One school search result read by Gson: its search fields, two tag lists and, under the
 * capitalized key "Detail", the nested SchoolDetail.
 */
package app.school

import com.google.gson.annotations.SerializedName
import image.SearchTag2

/**
 * Every property is nullable, so a key absent from the JSON leaves that property null.
 */
data class SchoolNet(
    @SerializedName("id") val id: String?,
    @SerializedName("search_name") val searchName: String?,
    @SerializedName("search_district") val searchDistrict: String?,
    @SerializedName("search_privatemode") val searchPrivatemode: String?,
    @SerializedName("search_sex") val searchSex: String?,
    @SerializedName("search_school_type") val searchSchoolType: String?,
    @SerializedName("search_school_url") val searchSchoolUrl: String?,
    @SerializedName("search_tags") val searchTags: List<SearchTag2>?,
    @SerializedName("component_tags") val componentTags: List<ComponentTag>?,
    @SerializedName("Detail") val detail: SchoolDetail?
)
