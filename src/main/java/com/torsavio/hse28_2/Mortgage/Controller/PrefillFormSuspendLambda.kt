/*
 * Fills the calculator form from one of four sources, checked in priority order: preserveInfo
 * first, then mortgageCalMap, then mortgageCalResult, and otherwise the form data is cleared.
 * Every branch writes through controller.dataModel. The map and result branches also store their
 * source in controller.arguments. It reads and changes the controller's fields directly and keeps
 * no state of its own.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import android.util.Log
import com.torsavio.hse28_2.Mortgage.Controller.MortgageCalculatorController.FormTag
import com.torsavio.hse28_2.basic.model.CallbackFormField

// Fills the calculator form from preserved input, a passed-in map, a calculation result, or defaults.
internal class PrefillFormSuspendLambda(private val controller: MortgageCalculatorController) {
    suspend fun invokeSuspend() {
        if (controller.preserveInfo) {
            val result = controller.mortgageCalResult
            if (result != null) {
                val price = result.price10k
                if (price != null && price.length > 0) {
                    // Drops any earlier price entry before the new one is added.
                    controller.formData.removeIf { it.first == "mortgage_price" }
                    controller.formData.add(Pair(FormTag.mortgage_price.value, controller.mortgageCalResult?.price10k ?: ""))
                }
            }
            if (controller.mortgageCalResult != null) {
                // The old property type is removed whenever a result exists, but it is added back
                // only when non-empty, so an empty buildingType removes the entry.
                controller.formData.removeIf { it.first == "mortgage_property_type" }
                val buildingType = controller.mortgageCalResult?.buildingType
                if (buildingType != null && buildingType.length > 0) {
                    controller.formData.add(Pair(FormTag.mortgage_property_type.value, controller.mortgageCalResult?.buildingType ?: ""))
                }
            }
            controller.dataModel.updateData(controller.formData)
            // Counts the filled-in optional fields shown under "more options".
            var count = 0
            for ((key, value) in controller.formData) {
                // Counts only the five optional keys, and only when their values are non-empty.
                // Example: insurance "1", ssd "" and loan rate "3" give a count of 1.
                if (key != FormTag.mortgage_insurance_pay.value && key != FormTag.mortgage_property_type.value && key != FormTag.mortgage_ssd.value && key != FormTag.mortgage_monthly_income.value && key != FormTag.mortgage_monthly_debt_repayment.value || value.length <= 0) {
                    continue
                }
                ++count
            }
            // Until the form is built, neither the more_option element nor selectedIndex receives
            // the count.
            if (controller.isFormBuilt) {
                (controller.formBuilder.getElement(FormTag.more_option.ordinal) as CallbackFormField).setValue(count)
                controller.selectedIndex = count
            }
        }
        else if (controller.mortgageCalMap != null) {
            val map = controller.mortgageCalMap
            if (map != null) {
                // The map is also stored in the fragment's arguments, which are kept across
                // recreation.
                controller.arguments?.putSerializable("mortgageCalMap", controller.mortgageCalMap)
                // The map's keys differ from the form tags, so, for example, mortgage_ratio fills
                // the loan ratio. First-time buyer and BSD are set to fixed values.
                controller.dataModel.updateData(mutableListOf(
                    Pair(FormTag.mortgage_price.value, map["mortgage_price"] ?: ""),
                    Pair(FormTag.mortgage_loan_ratio.value, map["mortgage_ratio"] ?: ""),
                    Pair(FormTag.mortgage_loan_rate.value, map["mortgage_rate"] ?: ""),
                    Pair(FormTag.mortgage_loan_year.value, map["mortgage_year"] ?: ""),
                    Pair(FormTag.first_time_buyer.value, "1"),
                    Pair(FormTag.mortgage_bsd.value, "on")
                ))
            }
        }
        else if (controller.mortgageCalResult != null) {
            val result = controller.mortgageCalResult
            if (result != null) {
                val buildingType = result.buildingType
                // Only these two building types open the extra options.
                if (buildingType == "residential" || buildingType == "commercial") {
                    controller.moreOptionsAction?.invoke()
                }
                controller.arguments?.putString("mortgageCal", controller.gson.toJson(result))
                // The affordability value is multiplied by 100 before it becomes a string.
                // Example: 0.5 gives "50.0".
                controller.dataModel.updateData(mutableListOf(
                    Pair(FormTag.mortgage_price.value, result.price10k),
                    Pair(FormTag.mortgage_loan_ratio.value, (result.affordabilityResult * 100).toString()),
                    Pair(FormTag.mortgage_loan_rate.value, result.interestRate),
                    Pair(FormTag.mortgage_loan_year.value, result.year),
                    Pair(FormTag.first_time_buyer.value, "1"),
                    Pair(FormTag.mortgage_bsd.value, "on")
                ))
            }
        }
        else {
            // With nothing to restore, the form is reset.
            controller.dataModel.clearFormData()
        }
        Log.i(controller.logTag, "appLang: " + controller.appLang)
    }
}
