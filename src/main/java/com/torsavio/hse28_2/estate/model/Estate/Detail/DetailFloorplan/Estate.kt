/*
 * Holds one estate record decoded by Gson from JSON, with each Kotlin property bound to its
 * snake_case JSON key through @SerializedName, so renaming a property is safe but changing an
 * annotation string breaks the mapping. Every figure, including the area, price, volume, date and
 * coordinate values, is typed as String, so Gson keeps JSON numbers as text and any arithmetic
 * needs the caller to parse it first. Most descriptive texts come in pairs, with the second read
 * from the key ending in _eng.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.DetailFloorplan

import com.google.gson.annotations.SerializedName

/**
 * Gson builds this class without running its constructor when there is no no-argument constructor,
 * which is the case here because no parameter has a default. So a key missing from the JSON, or
 * sent as null, leaves the matching property null even though its type says String. The failure
 * then surfaces only later, where Kotlin code uses that value as non-null. The developer property
 * is typed Any?, so Gson fills it with whatever shape the JSON holds: a map for an object, a list
 * for an array, a Double for a number, or a String or Boolean. Being a data class, equals,
 * hashCode, toString and copy cover all of these properties.
 */
data class Estate(
    @SerializedName("Developer")
    val developer: Any?,
    @SerializedName("diff_between_2months_saleable")
    val diffBetween2monthsSaleable: String,
    @SerializedName("estate_3months_build_area_advsqprice")
    val estate3monthsBuildAreaAdvsqprice: String,
    @SerializedName("estate_3months_saleable_area_advsqprice")
    val estate3monthsSaleableAreaAdvsqprice: String,
    @SerializedName("estate_3months_volume")
    val estate3monthsVolume: String,
    @SerializedName("estate_3months_volume_advprice")
    val estate3monthsVolumeAdvprice: String,
    @SerializedName("estate_3months_volume_totalprice")
    val estate3monthsVolumeTotalprice: String,
    @SerializedName("estate_build_area_max")
    val estateBuildAreaMax: String,
    @SerializedName("estate_build_area_min")
    val estateBuildAreaMin: String,
    @SerializedName("estate_buildtype")
    val estateBuildtype: String,
    @SerializedName("estate_cansearch")
    val estateCansearch: String,
    @SerializedName("estate_centanet_code")
    val estateCentanetCode: String,
    @SerializedName("estate_club_desc")
    val estateClubDesc: String,
    @SerializedName("estate_club_desc_eng")
    val estateClubDescEng: String,
    @SerializedName("estate_createdate")
    val estateCreatedate: String,
    @SerializedName("estate_developer_id")
    val estateDeveloperId: String,
    @SerializedName("estate_editdate")
    val estateEditdate: String,
    @SerializedName("estate_entrance_date")
    val estateEntranceDate: String,
    @SerializedName("estate_env_desc")
    val estateEnvDesc: String,
    @SerializedName("estate_env_desc_eng")
    val estateEnvDescEng: String,
    @SerializedName("estate_feature")
    val estateFeature: String,
    @SerializedName("estate_feature_eng")
    val estateFeatureEng: String,
    @SerializedName("estate_flat_per_floor")
    val estateFlatPerFloor: String,
    @SerializedName("estate_flat_per_floor_eng")
    val estateFlatPerFloorEng: String,
    @SerializedName("estate_floor_height")
    val estateFloorHeight: String,
    @SerializedName("estate_floor_height_eng")
    val estateFloorHeightEng: String,
    @SerializedName("estate_floor_plan")
    val estateFloorPlan: String,
    @SerializedName("estate_floor_plan_simple")
    val estateFloorPlanSimple: String,
    @SerializedName("estate_floor_plan_simple_show")
    val estateFloorPlanSimpleShow: String,
    @SerializedName("estate_geoaddr")
    val estateGeoaddr: String,
    @SerializedName("estate_geoaddr_eng")
    val estateGeoaddrEng: String,
    @SerializedName("estate_geox")
    val estateGeox: String,
    @SerializedName("estate_geoy")
    val estateGeoy: String,
    @SerializedName("estate_id")
    val estateId: String,
    @SerializedName("estate_intro")
    val estateIntro: String,
    @SerializedName("estate_intro_eng")
    val estateIntroEng: String,
    @SerializedName("estate_maintype")
    val estateMaintype: String,
    @SerializedName("estate_mangement_company")
    val estateMangementCompany: String,
    @SerializedName("estate_mangement_company_eng")
    val estateMangementCompanyEng: String,
    @SerializedName("estate_mangement_fee")
    val estateMangementFee: String,
    @SerializedName("estate_midland_code")
    val estateMidlandCode: String,
    @SerializedName("estate_name")
    val estateName: String,
    @SerializedName("estate_name_alt")
    val estateNameAlt: String,
    @SerializedName("estate_name_eng")
    val estateNameEng: String,
    @SerializedName("estate_primary_sch_id")
    val estatePrimarySchId: String,
    @SerializedName("estate_root_estateid")
    val estateRootEstateid: String,
    @SerializedName("estate_saleable_area_max")
    val estateSaleableAreaMax: String,
    @SerializedName("estate_saleable_area_min")
    val estateSaleableAreaMin: String,
    @SerializedName("estate_sec_sch_id")
    val estateSecSchId: String,
    @SerializedName("estate_top_floor_desc")
    val estateTopFloorDesc: String,
    @SerializedName("estate_top_floor_desc_eng")
    val estateTopFloorDescEng: String,
    @SerializedName("estate_total_block_desc")
    val estateTotalBlockDesc: String,
    @SerializedName("estate_total_block_desc_eng")
    val estateTotalBlockDescEng: String,
    @SerializedName("estate_total_car_desc")
    val estateTotalCarDesc: String,
    @SerializedName("estate_total_car_desc_eng")
    val estateTotalCarDescEng: String,
    @SerializedName("estate_total_flat_desc")
    val estateTotalFlatDesc: String,
    @SerializedName("estate_total_flat_desc_eng")
    val estateTotalFlatDescEng: String,
    @SerializedName("estate_traffic")
    val estateTraffic: String,
    @SerializedName("estate_traffic_eng")
    val estateTrafficEng: String,
    @SerializedName("estate_unitplan_desc")
    val estateUnitplanDesc: String,
    @SerializedName("estate_unitplan_desc_eng")
    val estateUnitplanDescEng: String,
    @SerializedName("estate_website")
    val estateWebsite: String,
    @SerializedName("latest_30days_build_sqprice")
    val latest30daysBuildSqprice: String,
    @SerializedName("latest_30days_saleable_sqprice")
    val latest30daysSaleableSqprice: String,
    @SerializedName("latest_30days_total_price")
    val latest30daysTotalPrice: String,
    @SerializedName("latest_30days_volume")
    val latest30daysVolume: String
)
