/*
 * Describes one row of historical data, keyed by date_yearweek, with its overall index value and
 * one value per region or size column, all read by Gson as nullable strings.
 */
package historical.data

import com.google.gson.annotations.SerializedName

/**
 * The keys "small" and "large" map to smallIndexValue and largeIndexValue, so renaming these
 * properties leaves the JSON keys unchanged.
 */
data class Item (

    @SerializedName("date_yearweek" ) var dateYearweek  : String? = null,
    @SerializedName("index_value"   ) var indexValue    : String? = null,
    @SerializedName("ALL_HK"        ) var allHk         : String? = null,
    @SerializedName("HK"            ) var hk            : String? = null,
    @SerializedName("KLN"           ) var kln           : String? = null,
    @SerializedName("NT_E"          ) var ntE           : String? = null,
    @SerializedName("NT_W"          ) var ntW           : String? = null,
    @SerializedName("small"         ) var smallIndexValue      : String? = null,
    @SerializedName("large"         ) var largeIndexValue      : String? = null
)
