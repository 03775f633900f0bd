/*
 * Holds one recent-transaction record that Gson reads from or writes to JSON. Each @SerializedName
 * annotation ties a property to its wire key, so renaming a Kotlin property leaves the mapping
 * intact, while editing an annotation string changes which key is read and written. Every value
 * stays a nullable String, including prices, areas, dates and percentages. Any arithmetic, sorting
 * or date handling must therefore parse the text first and cope with null or malformed input. The
 * only nested structure is the list of DetailLabel items at the end.
 */
package app.transaction2

import app.detail.DetailLabel
import com.google.gson.annotations.SerializedName

/**
 * Every constructor parameter has a default, so Kotlin also generates a no-argument constructor.
 * Gson can use it to build an instance and then set only the fields present in the JSON, leaving
 * absent keys null. The generated equals, hashCode and copy cover every property, so two records
 * compare equal only when all fields match, including the label list. A missing or null
 * detail_labels key gives a null list, not an empty one, so callers must handle both cases.
 */
data class RecentTransaction(

    @SerializedName("appCodeString")
    val appCodeString: String? = null,
    @SerializedName("bedroom")
    val bedroom: String? = null,
    @SerializedName("block")
    val block: String? = null,
    @SerializedName("block_eng")
    val blockEng: String? = null,
    @SerializedName("build_area")
    val buildArea: String? = null,
    @SerializedName("build_sqprice")
    val buildSqprice: String? = null,
    @SerializedName("buy_rent")
    val buyRent: String? = null,
    @SerializedName("carpark_num")
    val carparkNum: String? = null,
    @SerializedName("cat_id")
    val catId: String? = null,
    @SerializedName("deleted")
    val deleted: String? = null,
    @SerializedName("detail_address")
    val detailAddress: String? = null,
    @SerializedName("detail_area")
    val detailArea: String? = null,
    @SerializedName("detail_catname")
    val detailCatname: String? = null,
    @SerializedName("detail_date")
    val detailDate: String? = null,
    @SerializedName("detail_price")
    val detailPrice: String? = null,
    @SerializedName("detail_unit_price")
    val detailUnitPrice: String? = null,
    @SerializedName("detail_valued_hsb_price")
    val detailValuedHsbPrice: String? = null,
    @SerializedName("detail_valued_hsb_price_diff")
    val detailValuedHsbPriceDiff: String? = null,
    @SerializedName("detail_valued_price")
    val detailValuedPrice: String? = null,
    @SerializedName("detail_valued_price_diff")
    val detailValuedPriceDiff: String? = null,
    @SerializedName("direction")
    val direction: String? = null,
    @SerializedName("district_id")
    val districtId: String? = null,
    @SerializedName("feature_json")
    val featureJson: String? = null,
    @SerializedName("floor_height")
    val floorHeight: String? = null,
    @SerializedName("floor_no")
    val floorNo: String? = null,
    @SerializedName("house_type")
    val houseType: String? = null,
    @SerializedName("hsb_valued")
    val hsbValued: String? = null,
    @SerializedName("id")
    val id: String? = null,
    @SerializedName("matched_id")
    val matchedId: String? = null,
    @SerializedName("other_features")
    val otherFeatures: String? = null,
    @SerializedName("other_features_eng")
    val otherFeaturesEng: String? = null,
    @SerializedName("phase")
    val phase: String? = null,
    @SerializedName("phase_eng")
    val phaseEng: String? = null,
    @SerializedName("price")
    val price: String? = null,
    @SerializedName("profit_loss")
    val profitLoss: String? = null,
    @SerializedName("profit_loss_percent")
    val profitLossPercent: String? = null,
    @SerializedName("property_type")
    val propertyType: String? = null,
    @SerializedName("ref_id_agency")
    val refIdAgency: String? = null,
    @SerializedName("ref_id_land")
    val refIdLand: String? = null,
    @SerializedName("ref_id_prefix")
    val refIdPrefix: String? = null,
    @SerializedName("remark_admin")
    val remarkAdmin: String? = null,
    @SerializedName("saleable_area")
    val saleableArea: String? = null,
    @SerializedName("saleable_sqprice")
    val saleableSqprice: String? = null,
    @SerializedName("source")
    val source: String? = null,
    @SerializedName("state_no")
    val stateNo: String? = null,
    @SerializedName("transaction_date")
    val transactionDate: String? = null,
    @SerializedName("unit")
    val unit: String? = null,
    @SerializedName("unit_id")
    val unitId: String? = null,
    @SerializedName("update_time")
    val updateTime: String? = null,
    @SerializedName("valued")
    val valued: String? = null,
    @SerializedName("detail_labels")
    val detailLabels: List<DetailLabel>? = null

)
