/*
 * Carries one school record that Gson decodes from JSON and that is passed as a Parcelable. All
 * six properties are private and no accessor is declared.
 */
package app.model3

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Data-class equality and hashCode still compare all six values, so records differing in any one
 * code are distinct.
 */
@Parcelize
data class School(
    @SerializedName("pri_id")
    private val priId: String,
    @SerializedName("school_code_pri")
    private val schoolCodePri: String,
    @SerializedName("school_code_sec")
    private val schoolCodeSec: String,
    @SerializedName("school_district")
    private val schoolDistrict: String,
    @SerializedName("school_word_str")
    private val schoolWordStr: String,
    @SerializedName("sec_id")
    private val secId: String
) : Parcelable
