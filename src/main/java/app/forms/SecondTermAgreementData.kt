/*
 * Carries second-term agreement values mapped from JSON; every field, the rent price and
 * percentage included, is typed String, so any arithmetic needs parsing first.
 */
package app.forms

import com.google.gson.annotations.SerializedName

data class SecondTermAgreementData(
    @SerializedName("agreement_id")
    var agreementId: String,
    @SerializedName("id")
    var id: String,
    @SerializedName("previous_ar2_form_number_1")
    var previousAr2FormNumber1: String,
    @SerializedName("previous_ar2_form_number_2")
    var previousAr2FormNumber2: String,
    @SerializedName("second_term_add_sub_percentage")
    var secondTermAddSubPercentage: String,
    @SerializedName("second_term_rent_price")
    var secondTermRentPrice: String
)
