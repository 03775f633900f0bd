/*
 * Holds a chosen payment scheme and bonuses, which Gson reads under the serialized keys.
 * @Parcelize generates its Parcelable code, so it can travel in an Intent or Bundle.
 */
package image

import android.os.Parcelable
import app.model3.BonusExclusionsList
import app.model3.BonusList
import app.model3.SchemeLists
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * The exclusions and selected bonus ids are nullable and may be absent, while the scheme and
 * newproperty ids are single strings.
 */
@Parcelize
data class PaymentBonusScheme(
    @SerializedName("BonusSearch")
    val bonusLists: BonusList,
    @SerializedName("SchemesSearch")
    val schemeLists: SchemeLists,
    @SerializedName("BonusExclusion")
    val bonusExclusions: BonusExclusionsList?,
    @SerializedName("selecting_scheme_id")
    val selectingSchemeId:String,
    @SerializedName("selecting_bonus_ids")
    val selectingBonusIds: List<String>?,
    @SerializedName("newproperty_id")
    val newpropertyId:String
):Parcelable
