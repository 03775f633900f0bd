/*
 * Carries a property valuation read from JSON by Gson: block, floor and unit, explanatory texts,
 * terms, a chart with notes, recent transactions and bank reference links, with nothing computed
 * here.
 */
package app.valuation

import app.chart.Chart
import app.transaction2.RecentTransaction
import com.google.gson.annotations.SerializedName

/**
 * Keys mix camelCase, snake_case and PascalCase, so each name must match the JSON key exactly, and
 * Gson builds the untyped headerNavigations entries as maps or primitives.
 */
data class Valuation(
    @SerializedName("bankReferenceLinks")
    val bankReferenceLinks: List<BankReferenceLink>?,
    @SerializedName("recentTransactionDisplayDetails")
    val recentTransactionDisplayDetails: List<RecentTransaction?>?,
    @SerializedName("block_no")
    val blockNo: String?,
    @SerializedName("CatBase")
    val catBase: String?,
    @SerializedName("cat_id")
    val catId: String?,
    @SerializedName("debug")
    val debug: Int?,
    @SerializedName("floor")
    val floor: String?,
    @SerializedName("header_navigations")
    val headerNavigations: List<Any?>?,
    @SerializedName("title_desc")
    val titleDesc: String?,
    @SerializedName("unit")
    val unit: String?,
    @SerializedName("UnitItem")
    val unitItem: String?,
    @SerializedName("valuation_explain")
    val valuationExplain: String?,
    @SerializedName("valuation_professional")
    val valuationProfessional: String?,
    @SerializedName("terms")
    val terms: String?,
    @SerializedName("Chart")
    val chart: Chart?,
    @SerializedName("chart_notes")
    val chartNotes: String?
)
