/*
 * Holds one facility record parsed by Gson; each annotated key maps a snake_case JSON name to a
 * property, and a key absent from the JSON leaves its property null.
 */
package com.torsavio.hse28_2.serviceaptment.model.syrolio

import com.google.gson.annotations.SerializedName

/**
 * show_at_other_search and show_search_label are read as Int but their detail_ counterparts as
 * Boolean, so a JSON true under an Int key makes Gson throw rather than give null.
 */
data class DetailFacility(

	@field:SerializedName("amenity_feature_alias")
	val amenityFeatureAlias: String? = null,

	@field:SerializedName("default_selected")
	val defaultSelected: Boolean? = null,

	@field:SerializedName("description")
	val description: String? = null,

	@field:SerializedName("description_eng")
	val descriptionEng: String? = null,

	@field:SerializedName("detail_description")
	val detailDescription: String? = null,

	@field:SerializedName("detail_name")
	val detailName: String? = null,

	@field:SerializedName("detail_search_label_name")
	val detailSearchLabelName: String? = null,

	@field:SerializedName("detail_show_at_other_search")
	val detailShowAtOtherSearch: Boolean? = null,

	@field:SerializedName("detail_show_search_label")
	val detailShowSearchLabel: Boolean? = null,

	@field:SerializedName("id")
	val id: Int? = null,

	@field:SerializedName("name")
	val name: String? = null,

	@field:SerializedName("name_eng")
	val nameEng: String? = null,

	@field:SerializedName("show_at_other_search")
	val showAtOtherSearch: Int? = null,

	@field:SerializedName("show_search_label")
	val showSearchLabel: Int? = null
)
