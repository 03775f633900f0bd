/*
 * Describes a property package read from JSON by Gson, mapping the raw keys onto Kotlin property
 * names through SerializedName. Every field is a String, so any numeric conversion is left to the
 * code that reads them.
 */
package app.purchase

import com.google.gson.annotations.SerializedName

/**
 * A Kotlin property here can be renamed while its SerializedName keeps the JSON key, but changing
 * the annotation changes which key fills it.
 */
data class PropertyPackage(
	@SerializedName("p_allow_ordersync") val pAllowOrdersync: String,
	@SerializedName("papplication") val papplication: String,
	@SerializedName("pcompany") val pcompany: String,
	@SerializedName("pduration") val pduration: String,
	@SerializedName("pduration_max") val pdurationMax: String,
	@SerializedName("phsemoney") val phsemoney: String,
	@SerializedName("pid") val pid: String,
	@SerializedName("pios_id") val piosId: String,
	@SerializedName("pname") val pname: String,
	@SerializedName("pname_eng") val pnameEng: String,
	@SerializedName("pname_rendered") val pnameRendered: String,
	@SerializedName("pp_buyrent") val ppBuyrent: String,
	@SerializedName("pp_catid") val ppCatid: String,
	@SerializedName("pp_grade") val ppGrade: String,
	@SerializedName("pp_homepage") val ppHomepage: String,
	@SerializedName("pp_newlots") val ppNewlots: String,
	@SerializedName("pp_rerank_no") val ppRerankNo: String,
	@SerializedName("pp_typeid") val ppTypeid: String,
	@SerializedName("ppersonal") val ppersonal: String,
	@SerializedName("pplan") val pplan: String,
	@SerializedName("pprice") val pprice: String,
	@SerializedName("pqb_code") val pqbCode: String,
	@SerializedName("pstatus") val pstatus: String
)
