/*
 * Gson model of a category response: a list of CatId trees, plus optional HTML and search form.
 */
package news.category

import com.google.gson.annotations.SerializedName

data class Results2(
    @SerializedName("cat_ids")
    val catIds: List<CatId>,
    @SerializedName("showHtml")
    val showHtml: String?,
    @SerializedName("SearchForm")
    val searchForm: SearchForm?
)
