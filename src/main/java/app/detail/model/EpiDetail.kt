/*
 * Groups the five detail sections of one response; Gson fills each from the key in its
 * SerializedName, so property names such as detailEdpiChart can change freely.
 */
package app.detail.model

import com.google.gson.annotations.SerializedName

data class EpiDetail(
    @SerializedName("detail_chart")
    var detailEdpiChart: DetailChart?,

    @SerializedName("detail_constituent_estates")
    var detailConstituentEstates: DetailConstituentEstates?,

    @SerializedName("detail_introduction")
    var detailIntroduction: DetailIntroduction?,

    @SerializedName("detail_latest_transaction")
    var detailLatestTransaction: DetailLatestTransaction?,

    @SerializedName("detail_report")
    var detailReport: DetailReport?,

)
