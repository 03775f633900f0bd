/*
 * Holds search fields that Gson maps to and from JSON by the key in each annotation, so renaming a
 * property leaves its JSON key unchanged.
 */
package app.detail2

import com.google.gson.annotations.SerializedName

/**
 * Every property is a mutable var; page is a String while the ids are Int, and only showHtml may
 * be null.
 */
data class SearchForm(
    @SerializedName("cat_ids")
    var catIds: String,
    @SerializedName("keyword")
    var keyword: String,
    @SerializedName("news_cat_ids_arr")
    var newsCatIdsArr: List<Any>,
    @SerializedName("news_data_start_date")
    var newsDataStartDate: String,
    @SerializedName("news_days_load")
    var newsDaysLoad: Int,
    @SerializedName("news_end_date")
    var newsEndDate: String,
    @SerializedName("news_id")
    var newsId: Int,
    @SerializedName("news_start_date")
    var newsStartDate: String,
    @SerializedName("page")
    var page: String,
    @SerializedName("show_all_news")
    var showAllNews: Int,
    @SerializedName("showHtml")
    var showHtml: Any?,
    @SerializedName("user_id")
    var userId: Int
)
