package app.member

import com.google.gson.annotations.SerializedName

/**
 * 會員資訊主要資料模型
 * 包含會員關於帳戶、方案、房產數量等資訊的欄位。
 */
data class MemberInfo(
    @SerializedName("PriceTableHtml")
    val priceTableHtml: String,
    @SerializedName("isShowPropertyChangeLog")
    val isShowPropertyChangeLog: String,
    @SerializedName("showHtml")
    val showHtml: Any?,
    @SerializedName("TablePairArr")
    val tablePairArr: List<TablePairArr>,
    @SerializedName("TablePairHtml")
    val tablePairHtml: String,
    @SerializedName("total_furniture_count")
    val totalFurnitureCount: String,
    @SerializedName("total_property_count")
    val totalPropertyCount: String,
    @SerializedName("total_property_self_contact_count")
    val totalPropertySelfContactCount: String?,
    @SerializedName("total_property_agreement_count")
    val totalPropertyAgreementCount: String,
    @SerializedName("waitingForPlanConnectionId")
    val waitingForPlanConnectionId: String,
    @SerializedName("isPlanSubUser")
    val isPlanSubUser: Boolean,
    @SerializedName("planId")
    val planId: String,
    @SerializedName("planIdsWithAdminRole")
    val planIdsWithAdminRole: List<String>?,
    @SerializedName("canPurchaseCashCoupon")
    val canPurchaseCashCoupon: Boolean,
    @SerializedName("canTranserCashCoupon")
    val canTranserCashCoupon: Boolean,
    @SerializedName("canViewCashCouponUsage")
    val canViewCashCouponUsage: Boolean,
    @SerializedName("canAddTrans")
    val canAddTrans: Boolean,
    @SerializedName("canAddTransWord")
    val canAddTransWord: String,
    @SerializedName("show_purchase")
    val showPurchase: String,
    @SerializedName("member_message")
    val memberMessage: List<MemberMessage>?,
    @SerializedName("show_fraud_phone_list")
    val showFraudPhoneList: Boolean,
    @SerializedName("isRealNameApproved")
    val isRealNameApproved: Boolean,
    @SerializedName("show_real_name_authn")
    val showRealNameAuthn: Boolean
)
