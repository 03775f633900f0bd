/*
 * Gson model for one new-property list entry with its search render, detail render and pictures.
 */
package agent

import com.google.gson.annotations.SerializedName

/**
 * Only detailRender is var and nullable, so it can be set after parsing.
 */
data class NewPropertiesListItem(
        @SerializedName("search_render")
        val searchRender: SearchRender2,
        @SerializedName("detail_render")
        var detailRender: DetailRender2?,
        @SerializedName("pics")
        val pics: List<PicsItem>
) {
        override fun toString(): String {
                return "NewPropertiesListItem(searchRender=$searchRender, detailRender=$detailRender, pics=$pics)"
        }
}
