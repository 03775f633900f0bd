/*
 * Holds one historical index response as read by Gson, with each property filled from the JSON key
 * named in its SerializedName annotation rather than from its own name. Every property is nullable
 * and defaults to null, so a key absent from the JSON leaves null. Items carries the rows, and
 * selectIndex carries the chosen index option.
 */
package historical.data

import com.google.gson.annotations.SerializedName

/**
 * Key casing is mixed ("Items" and "selectIndex" beside snake_case), and each annotation must
 * match it exactly. Dates and labels stay raw strings. The elements of headerNavigations have no
 * declared type.
 */
data class HistoricalData (

    @SerializedName("download_excel_button"               ) var downloadExcelButton              : String?     = null,
    @SerializedName("download_excel_button_url"           ) var downloadExcelButtonUrl           : String?     = null,
    @SerializedName("download_excel_date_yearweek_word"   ) var downloadExcelDateYearweekWord    : String?     = null,
    @SerializedName("download_excel_index_value_word"     ) var downloadExcelIndexValueWord      : String?     = null,
    @SerializedName("epi_index"                           ) var epiIndex                         : String?     = null,
    @SerializedName("eri_index"                           ) var eriIndex                         : String?     = null,
    @SerializedName("header_navigations"                  ) var headerNavigations                : List<Any>?  = null,
    @SerializedName("historical_title"                    ) var historicalTitle                  : String?     = null,
    @SerializedName("Items"                               ) var items                            : List<Item>?    = null,
    @SerializedName("max_end_date"                        ) var maxEndDate                       : String?     = null,
    @SerializedName("min_start_date"                      ) var minStartDate                     : String?     = null,
    @SerializedName("search_button"                       ) var searchButton                     : String?     = null,
    @SerializedName("search_button_url"                   ) var searchButtonUrl                  : String?     = null,
    @SerializedName("selectIndex"                         ) var selectIndex                      : SelectIndex? = null
)
