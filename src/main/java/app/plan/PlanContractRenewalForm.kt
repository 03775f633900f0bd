/*
 * Carries the renewal offer for a plan contract from the Gson-parsed JSON into a Parcelable, so it
 * can be put in a Bundle.
 */
package app.plan

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlinx.parcelize.RawValue

@Parcelize
data class PlanContractRenewalForm(
    @SerializedName("earlyBirdBonusMsg")
    val earlyBirdBonusMsg: String,
    @SerializedName("earlyBirdGarvinex")
    val earlyBirdGarvinex: String,
    @SerializedName("earlyBirdGarvinexDate")
    val earlyBirdGarvinexDate: String,
    @SerializedName("email_replace_words")
    val emailReplaceWords: EmailReplaceWords,
    @SerializedName("isSigned")
    val isSigned: Boolean,
    @SerializedName("previousContract_endDate")
    val previousContractEndDate: String,
    @SerializedName("remarks")
    val remarks: @RawValue Any?,
    @SerializedName("renewalContractId")
    val renewalContractId: String,
    @SerializedName("renewalOptions_arr")
    val renewalOptionsArr: List<RenewalOptionsArr>,
    @SerializedName("renewalSelected")
    val renewalSelected: RenewalSelected?,
    @SerializedName("sales_follow")
    val salesFollow: SalesFollow,
    @SerializedName("unPaidRenewalInvoice")
    val unPaidRenewalInvoice: Boolean,
    @SerializedName("unPaidRenewalInvoiceId")
    val unPaidRenewalInvoiceId: String
):Parcelable
