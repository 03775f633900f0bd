package ocr

import com.google.gson.annotations.SerializedName

/** What the ID-card scan (property_agreement.apiUrls.ocr, action=scan_icard) read from the card: data.results.card_result. */
data class CardResult(
    @SerializedName("name") val name: String? = null,
    @SerializedName("name_eng") val nameEng: String? = null,
    @SerializedName("idcard_number") val idcardNumber: String? = null,
    /** All the text read from the card. */
    @SerializedName("text") val text: String? = null
)
