/*
 * Gson model whose single list carries menu_select_cat_ids values as strings.
 */
package news.category

import com.google.gson.annotations.SerializedName

data class SearchForm(
    @SerializedName("menu_select_cat_ids")
    val menuSelectCatIds: List<String>
)
