package ocr

import com.google.gson.annotations.SerializedName

/**
 * Gson maps each snake_case JSON key onto its camelCase property; the property names themselves
 * are never read from JSON.
 */
data class cardResult (
    @SerializedName("idcard_number")
    val idcardNumber: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("name_eng")
    val nameEng: String,
    @SerializedName("ocr_usedtime")
    val ocrUsedtime: List<String>,
    @SerializedName("text")
    val text: String
)
