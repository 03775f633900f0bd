/*
 * Models the mortgage calculation response as Gson parses it. Each property is filled from the
 * JSON key named in its SerializedName annotation, so a property can be renamed freely, but
 * changing an annotation string changes which key is read. Amounts, rates, years and flags arrive
 * as strings, not numbers. Nested results are held in MortgageCalResult, DsrResult, SsdMenuItems
 * and lists of Item and TablePairsArr. Several results come twice: once as ready-made HTML and
 * once as table pair lists.
 */
package mortgage

import com.google.gson.annotations.SerializedName

/**
 * The affordability pair list is the only property typed as nullable, so callers must handle its
 * absence. The stressed and plain debt servicing ratio results share the DsrResult shape.
 */
data class Mortgage(
    @SerializedName("bsd_notes")
    val bsdNotes: String,
    @SerializedName("CalResult")
    val calResult: MortgageCalResult,
    @SerializedName("mortgage_insurance_pay")
    val mortgageInsurancePay: String,
    @SerializedName("mortgage_property_type")
    val mortgagePropertyType: String,
    @SerializedName("mortgage_bsd")
    val mortgageBsd: String,
    @SerializedName("mortgage_ssd")
    val mortgageSsd: String,
    @SerializedName("mortgage_first_home_buyer")
    val mortgageFirstHomeBuyer: String,
    @SerializedName("mortgage_loan_amount")
    val mortgageLoanAmount: String,
    @SerializedName("mortgage_loan_rate")
    val mortgageLoanRate: String,
    @SerializedName("mortgage_loan_ratio")
    val mortgageLoanRatio: String,
    @SerializedName("mortgage_loan_year")
    val mortgageLoanYear: String,
    @SerializedName("mortgage_price")
    val mortgagePrice: String,
    @SerializedName("non_first_home_buyer_items")
    val nonFirstHomeBuyerItems: List<Item>,
    @SerializedName("non_first_home_buyer_note")
    val nonFirstHomeBuyerNote: String,
    @SerializedName("note_mortgage_insurance")
    val noteMortgageInsurance: String,
    @SerializedName("result_monthly_repay_rate_matix_html")
    val resultMonthlyRepayRateMatixHtml: String,
    @SerializedName("result_other_expense_tableHtml")
    val resultOtherExpenseTableHtml: String,
    @SerializedName("result_other_expense_table_pairs_arr")
    val resultOtherExpenseTablePairsArr: List<TablePairsArr>,
    @SerializedName("result_affordability_table_pairs_arr")
    val result_affordability_table_pairs_arr: List<TablePairsArr>?,
    @SerializedName("result_tableHtml")
    val resultTableHtml: String,
    @SerializedName("result_estimated_upfront_cost_table_pairs_arr")
    val result_estimated_upfront_cost_table_pairs_arr: List<TablePairsArr>,
    @SerializedName("ssd_menu_items")
    val ssdMenuItems: SsdMenuItems,
    @SerializedName("StressedDSRResult")
    val stressedDSRResult: DsrResult,
    @SerializedName("DebtServicingRatioResult")
    val debtServicingRatioResult: DsrResult,
    @SerializedName("monthly_income")
    val monthlyIncome: String,
    @SerializedName("monthly_debt_repayment")
    val monthlyDebtRepayment: String
)
