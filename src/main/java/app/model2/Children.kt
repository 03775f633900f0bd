/*
 * Holds one group node of a location tree parsed by Gson, with each field filled from the JSON key
 * named in its annotation and the group's districts nested as GroupDistrict records.
 */
package app.model2

import com.google.gson.annotations.SerializedName

/**
 * The camelCase and snake_case keys for group id and name map to separate fields, so either
 * spelling is captured, and Matches elements come back as untyped Gson values.
 */
data class Children(
    @SerializedName("groupDistricts")
    val groupDistricts: List<GroupDistrict>?,
    @SerializedName("groupId")
    val groupId: Int,
    @SerializedName("group_id")
    val group_Id: Int,
    @SerializedName("group_location_id")
    val groupLocationId: Int,
    @SerializedName("groupName")
    val groupName: String,
    @SerializedName("group_name")
    val group_Name: String,
    @SerializedName("group_name_eng")
    val groupNameEng: String,
    @SerializedName("group_order")
    val groupOrder: Int,
    @SerializedName("Matches")
    val matches: List<Any>,
    @SerializedName("url")
    val url: String
)
