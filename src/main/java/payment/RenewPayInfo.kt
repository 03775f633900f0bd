package payment

import com.google.gson.annotations.SerializedName

/**
 * A renewal's payment terms (form_action get_renewPaymentInfo: results.payInfo): the message the
 * renew form shows above its packages, and how the renewal is paid ("cart" pays through the
 * shopping cart, otherwise it is deducted from the member's credit).
 */
data class RenewPayInfo(
    @SerializedName("message") val message: String? = null,
    @SerializedName("payment_method") val paymentMethod: String? = null,
)
