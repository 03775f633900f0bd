/*
 * Parcelable holder for three private String values that Gson reads from the contract_bonus_end,
 * contract_end and free_garvinex keys.
 */
package app.plan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailReplaceWords(
    @SerializedName("contract_bonus_end")
    private val contractBonusEnd: String,
    @SerializedName("contract_end")
    private val contractEnd: String,
    @SerializedName("free_garvinex")
    private val freeGarvinex: String
) : Parcelable
