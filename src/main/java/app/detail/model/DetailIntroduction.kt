/*
 * Gson model for an introduction section: titles and description text, a chart, two buttons, two
 * DetailIndex summaries under separate keys, and a news item, all nullable so any absent key
 * decodes to null.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName
import app.detail2.NewsItem

/**
 * Only detailSubTitle is private, so the three numbered sub-titles are the readable ones;
 * NewsDetailSearch is the one key not written in snake_case.
 */
data class DetailIntroduction(
    @SerializedName("detail_chart") val detailChart: DetailChart?,
    @SerializedName("detail_epi_definition_desc") val detailEpiDefinitionDesc: String?,
    @SerializedName("detail_epi_definition_logo") val detailEpiDefinitionLogo: String?,
    @SerializedName("detail_epi_desc") val detailEpiDesc: String?,
    @SerializedName("detail_epi_historical_data_btn") val detailEpiHistoricalDataBtn: ChartButton?,
    @SerializedName("detail_epi_index") val detailEpiIndex: DetailIndex?,
    @SerializedName("detail_epi_learn_more_btn") val detailEpiLearnMoreBtn: ChartButton?,
    @SerializedName("detail_eri_index") val detailEriIndex: DetailIndex?,
    @SerializedName("detail_title") val detailTitle: String?,
    @SerializedName("detail_sub_title") private val detailSubTitle: String?,
    @SerializedName("detail_sub_title_1") val detailSubTitle1: String?,
    @SerializedName("detail_sub_title_2") val detailSubTitle2: String?,
    @SerializedName("detail_sub_title_3") val detailSubTitle3: String?,
    @SerializedName("NewsDetailSearch") val newsDetailSearch: NewsItem?
)
