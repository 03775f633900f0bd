/*
 * Binds calculated loan results onto one form row built from a layout. The renderer looks up 33
 * views by id, stores them on the DetailedFormModel, and then registers three callbacks on that
 * model. onValueChanged fills the loan, repayment and fee amounts and shows or hides optional cost
 * rows based on the model's options. onTextChanged fills the two ratio rows and their pass/fail
 * badges from the model's items, and onStateChanged attaches click handlers that open dialogs with
 * text from model.state. The model is the shared state: every binder reads both views and data
 * from it, so the view fields must be assigned before any callback runs.
 */
package app.form2

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import com.github.vivchar.rendererrecyclerviewadapter.ViewRenderer
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.DetailedFormModel
import com.torsavio.hse28_2.basic.model.buildTwoColorText
import com.torsavio.hse28_2.basic.model.createRoundedButtonDrawable
import com.torsavio.hse28_2.basic.model.showMessageDialog
import com.torsavio.hse28_2.basic.model.substringBetween
import com.thejuki.kformmaster.view.BaseFormViewRenderer
import hk.com.squarefoot.app.R
import formbuilder.FormBuilder
import formbuilder.ViewFinder

/**
 * Holds the context used for strings, colors and dialogs; a null layoutID makes the renderer fall
 * back to R.layout.form_element_mortgage_result.
 */
class MortgageResultElement(
    val context: Context,
    val formBuilder: FormBuilder,
    @LayoutRes val layoutID: Int?
) : BaseFormViewRenderer() {
    /**
     * Returns a no-argument lambda that captures model, so binding happens only when that lambda
     * is invoked, each time using the model's current selection and options.
     */
    internal fun createResultBinder(model: DetailedFormModel) = { bindResult(model) }
    private fun bindResult(model: DetailedFormModel) {
        // The suffix line shows placeholder text only when it is non-empty; both null and "" hide
        // the view with GONE, so it takes no space.
        model.suffixView?.apply {
            if (model.placeholder.orEmpty().isNotEmpty()) {
                visibility = View.VISIBLE
                text = model.placeholder
            } else {
                visibility = View.GONE
            }
        }
        // With a null selection, none of the amount views, the interest-table button or the
        // optional rows below are touched, so they keep whatever they showed before.
        model.selection?.let {
            // Every amount in this block is shown as the localized unit string followed by the raw
            // result value, with no number formatting done here.
            val hkdUnit = context.getString(R.string.mortgage_calculator_hkd)
            model.mainTitleView?.text = hkdUnit + it.resultLoanAmount
            model.subtitleView?.text = hkdUnit + it.resultRepaymentInterestOnly
            model.valueView?.text = hkdUnit + it.resultTotalRepayment
            // The monthly repayment and the total upfront cost are the two figures built with
            // buildTwoColorText, which receives the unit and the value separately along with two
            // color resources and a 1.3f factor, rather than a plain concatenation.
            model.hintView?.apply {
                text =
                    buildTwoColorText(
                        context,
                        hkdUnit,
                        it.resultRepayment,
                        R.color.color_DarkGray,
                        R.color.color_hse28green,
                        1.3f
                    )
            }
            model.mainErrorView?.text = hkdUnit + it.resultInitAmount
            model.counterView?.text = hkdUnit + it.resultLawyerFee
            model.actionView?.text = hkdUnit + it.resultAgencyFee
            // detailView gets the resultDsdStamp text here but is hidden again below; it only
            // reappears, with its text replaced, when options carry a "cal_bsd" entry.
            model.detailView?.text = hkdUnit + it.resultDsdStamp
            model.leftView?.apply {
                text =
                    buildTwoColorText(
                        context,
                        hkdUnit,
                        it.resultTotalExpense,
                        R.color.color_DarkGray,
                        R.color.color_hse28green,
                        1.3f
                    )
            }
            // rightView and noteView are also written by bindRatioResults, which resets them to
            // "--" and then to ratio values, so whichever binder runs last decides what they show.
            model.rightView?.text = (hkdUnit + it.resultLoanAmount).substringBetween()
            model.noteView?.text = (hkdUnit + it.resultLoanAmount).substringBetween()
            model.extraView?.visibility = View.VISIBLE
            model.extraView?.background = createRoundedButtonDrawable(
                context,
                R.color.color_Lighthse28green,
                R.color.color_hse28green
            )
            // The handler is created anew on every bind and reads model.onClick only when clicked,
            // so a later change to onClick is picked up; a null onClick makes the click do
            // nothing.
            model.extraView?.setOnClickListener(object : ThrottledClickListener() {
                override fun onThrottledClick(v: View) {
                    model.onClick?.invoke()
                }
            })
            // Every optional row and label is hidden first and then shown again only for keys
            // present in options, so rows from an earlier selection do not linger when the new
            // options lack them.
            model.statusView?.visibility = View.GONE
            model.detailView?.visibility = View.GONE
            model.tipView?.visibility = View.GONE
            model.badgeView?.visibility = View.GONE
            model.startView?.visibility = View.GONE
            model.endView?.visibility = View.GONE
            model.middleRow?.visibility = View.GONE
            model.topRow?.visibility = View.GONE
            model.descriptionView?.visibility = View.GONE
            model.priceView?.visibility = View.GONE
            model.captionView?.visibility = View.GONE
            model.labelView?.visibility = View.GONE
            // Options are applied in list order, and several keys write the same views.
            // "insurance_pay" and "insurance_pay_first_year" share tipView and badgeView, while
            // "expense_stamp", "stamp_dsd_duty" and "cal_dsd" share descriptionView and priceView,
            // so the last matching entry's text wins. Unknown keys are ignored.
            model.options?.forEach {
                when (it.key) {
                    "insurance_pay_first_year" -> {
                        model.tipView?.visibility = View.VISIBLE
                        model.badgeView?.visibility = View.VISIBLE
                        // Option values get the literal "HK" prefix, not the unit string used for
                        // the selection amounts above.
                        model.badgeView?.text = "HK" + it.value
                        model.tipView?.text = it.name
                    }

                    "insurance_pay_first_year_later" -> {
                        model.middleRow?.visibility = View.VISIBLE
                        model.startView?.visibility = View.VISIBLE
                        model.endView?.visibility = View.VISIBLE
                        model.endView?.text = "HK" + it.value
                        model.startView?.text = it.name
                    }

                    "cal_bsd" -> {
                        // "cal_bsd" and "cal_ssd" both open topRow, so either key alone shows the
                        // row while the other key's pair of views stays hidden.
                        model.topRow?.visibility = View.VISIBLE
                        model.statusView?.visibility = View.VISIBLE
                        model.detailView?.visibility = View.VISIBLE
                        model.detailView?.text = "HK" + it.value
                        model.statusView?.text = it.name
                    }

                    "cal_ssd" -> {
                        model.topRow?.visibility = View.VISIBLE
                        model.captionView?.visibility = View.VISIBLE
                        model.labelView?.visibility = View.VISIBLE
                        model.labelView?.text = "HK" + it.value
                        model.captionView?.text = it.name
                    }

                    "expense_stamp" -> {
                        model.descriptionView?.visibility = View.VISIBLE
                        model.priceView?.visibility = View.VISIBLE
                        model.priceView?.text = "HK" + it.value
                        model.descriptionView?.text = it.name
                    }

                    "insurance_pay" -> {
                        // Unlike "insurance_pay_first_year", this key also makes middleRow
                        // visible, the same row that "insurance_pay_first_year_later" opens.
                        model.middleRow?.visibility = View.VISIBLE
                        model.tipView?.visibility = View.VISIBLE
                        model.badgeView?.visibility = View.VISIBLE
                        model.badgeView?.text = "HK" + it.value
                        model.tipView?.text = it.name
                    }

                    "stamp_dsd_duty", "cal_dsd" -> {
                        model.descriptionView?.visibility = View.VISIBLE
                        model.priceView?.visibility = View.VISIBLE
                        model.priceView?.text = "HK" + it.value
                        model.descriptionView?.text = it.name
                    }

                    else -> {
                    }

                }
            }
        }
    }

    /**
     * Returns a lambda stored as model.onStateChanged; invoking it again replaces the three click
     * listeners rather than adding more.
     */
    internal fun createClickBinder(model: DetailedFormModel) = { bindClickListeners(model) }
    private fun bindClickListeners(model: DetailedFormModel) {
        // Each container reads its text from model.state when clicked, not when bound, so the
        // dialog reflects the state at click time; a null state or a null field makes the click do
        // nothing.
        model.bottomContainer?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                model.state?.affordability?.let {
                    context.showMessageDialog(
                        hint = it,
                        acceptText = context.getString(R.string.common_confirm)
                    )
                }
            }
        })
        model.topContainer?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                model.state?.debtServicingRatio?.let {
                    context.showMessageDialog(
                        hint = it,
                        acceptText = context.getString(R.string.common_confirm)
                    )
                }
            }
        })
        model.iconContainer?.setOnClickListener(object : ThrottledClickListener() {
            override fun onThrottledClick(v: View) {
                model.state?.stressedDsr?.let {
                    context.showMessageDialog(
                        hint = it,
                        acceptText = context.getString(R.string.common_confirm)
                    )
                }
            }
        })
    }

    /**
     * Returns a lambda stored as model.onTextChanged that refreshes the ratio section from
     * model.items.
     */
    internal fun createRatioBinder(model: DetailedFormModel) = { bindRatioResults(model) }

    private fun bindRatioResults(model: DetailedFormModel) {
        // Both ratio texts start as "--" and all ratio rows and badges start hidden, so a key
        // missing from items keeps its placeholder and its row stays closed; a null items list
        // leaves everything in this reset state.
        model.noteView?.text = "--"
        model.rightView?.text = "--"
        model.actionRow?.visibility = View.GONE
        model.bottomRow?.visibility = View.GONE
        model.infoView?.visibility = View.GONE
        model.trailingView?.visibility = View.GONE
        model.sideRow?.visibility = View.GONE
        model.items?.forEach {
            when (it.key) {
                "debt_servicing_ratio" -> {
                    // sideRow opens for a non-empty value of either ratio key; an empty value
                    // leaves it as it was, which may still be visible because of the other key.
                    if (it.value.isNotEmpty()) {
                        model.sideRow?.visibility = View.VISIBLE
                    }
                    // The text is written even when empty, replacing the "--" placeholder with a
                    // blank.
                    model.rightView?.text = it.value
                    // get(0) and get(1) throw on a list shorter than two, and the catch below
                    // handles that; rightView is already set by then, so only the badge is skipped
                    // and it stays hidden.
                    try {
                        // subValues holds the label text and a pass flag ("1.0" pass, "0.0" fail)
                        if (it.subValues is List<*>) {
                            val value =it.subValues?.get(0).toString()
                            val status =it.subValues?.get(1).toString()
                            // Only the exact strings "1.0" and "0.0" select a badge. For example,
                            // subValues of ["Pass", 1.0] gives a green badge reading "Pass", while
                            // a flag of "1" or null matches neither branch and the badge stays
                            // hidden.
                            if (status == "1.0") {
                                model.trailingView?.apply {
                                    background =
                                        createRoundedButtonDrawable(
                                            this@MortgageResultElement.context,
                                            R.color.color_green,
                                            R.color.color_green
                                        )
                                    text = value
                                }
                                model.trailingView?.visibility = View.VISIBLE
                            } else if (status == "0.0") {
                                model.trailingView?.apply {
                                    background =
                                        createRoundedButtonDrawable(
                                            this@MortgageResultElement.context,
                                            R.color.color_red,
                                            R.color.color_red
                                        )
                                    text = value
                                }
                                model.trailingView?.visibility = View.VISIBLE
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "affordability_result" -> {
                    // affordability_result only opens actionRow and fills prefixView; unlike the
                    // two ratio keys it has no badge, and an empty value still opens the row.
                    model.actionRow?.visibility = View.VISIBLE
                    model.prefixView?.text = "HK" + it.value
                }
                "stressed_dsr" -> {
                    if (it.value.isNotEmpty()) {
                        model.sideRow?.visibility = View.VISIBLE
                    }
                    model.noteView?.text = it.value
                    // bottomRow follows the value directly in both directions, unlike sideRow,
                    // which this method only ever switches on.
                    model.bottomRow?.visibility = if (it.value.isNotEmpty()) View.VISIBLE else View.GONE

                    try {
                        if (it.subValues is List<*>) {
                            val value =it.subValues?.get(0).toString()
                            val status =it.subValues?.get(1).toString()

                            // The same pass/fail rule applies as above, but here the badge is
                            // infoView and its visibility is set inside each branch, so an
                            // unmatched flag leaves it hidden from the reset.
                            if (status == "1.0") {
                                model.infoView?.apply {
                                    visibility = View.VISIBLE
                                    background =
                                        createRoundedButtonDrawable(
                                            this@MortgageResultElement.context,
                                            R.color.color_green,
                                            R.color.color_green
                                        )
                                    text = value
                                }

                            } else if (status == "0.0") {
                                model.infoView?.apply {
                                    visibility = View.VISIBLE
                                    background =
                                        createRoundedButtonDrawable(
                                            this@MortgageResultElement.context,
                                            R.color.color_red,
                                            R.color.color_red
                                        )
                                    text = value
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Inflates layoutID, or the default result layout when it is null, for DetailedFormModel
     * items; each bind looks up the views again and registers the three binders on the model
     * again.
     */
    internal val renderer = ViewRenderer(
        layoutID ?: R.layout.form_element_mortgage_result,
        DetailedFormModel::class.java
    ) { model, finder: ViewFinder, _ ->
        finder.apply {
            // Safe casts turn a missing id, or a view of another type, into null; every binder
            // above uses ?. on these fields, so such a view is skipped instead of causing a crash.
            model.mainTitleView = find(R.id.tv_loan_amount) as? TextView
            model.subtitleView = find(R.id.tv_total_interest) as? TextView
            model.valueView = find(R.id.tv_total_repayment) as? TextView
            model.hintView = find(R.id.tv_monthly_repayment) as? TextView
            model.mainErrorView = find(R.id.tv_down_payment) as? TextView
            model.counterView = find(R.id.tv_lawyer_fee) as? TextView
            model.priceView = find(R.id.tv_stamp_duty) as? TextView
            model.descriptionView = find(R.id.tv_stamp_duty_title) as? TextView
            model.labelView = find(R.id.tv_ssd) as? TextView
            model.captionView = find(R.id.tv_ssd_title) as? TextView
            model.actionView = find(R.id.tv_agent_fee) as? TextView
            model.badgeView = find(R.id.tv_complete_insurance_payment) as? TextView
            model.topRow = find(R.id.ll_bsd_extra_stamp_duty) as? LinearLayout
            model.middleRow = find(R.id.ll_complete_insurance) as? LinearLayout
            model.detailView = find(R.id.tv_bsd_extra_stamp_duty) as? TextView
            model.leftView = find(R.id.tv_total_estimated_upfront_cost) as? TextView
            model.rightView = find(R.id.tv_debt_servicing_ratio) as? TextView
            model.noteView = find(R.id.tv_stressed_dsr) as? TextView
            model.trailingView = find(R.id.tv_debt_servicing_ratio_pass) as? TextView
            model.infoView = find(R.id.tv_stressed_dsr_pass) as? TextView
            model.bottomRow = find(R.id.ll_stressed_dsr_pass_title) as? LinearLayout
            model.sideRow = find(R.id.ll_affordability_info) as? LinearLayout
            model.extraView = find(R.id.tv_table_of_interest_en) as? TextView
            model.suffixView = find(R.id.tv_result_maxBorrowRatioStr) as? TextView
            model.actionRow = find(R.id.ll_stressed_dsr) as? LinearLayout
            model.tipView = find(R.id.tv_complete_insurance_payment_title) as? TextView
            model.statusView = find(R.id.tv_bsd_extra_stamp_duty_title) as? TextView
            model.startView = find(R.id.tv_insurance_first_year_title) as? TextView
            model.endView = find(R.id.tv_insurance_first_year) as? TextView
            model.prefixView = find(R.id.tv_minimum_income) as? TextView
            model.topContainer = find(R.id.fl_debt_servicing_ratio_info) as? FrameLayout
            model.iconContainer = find(R.id.fl_stressed_dsr_info) as? FrameLayout
            model.bottomContainer = find(R.id.fl_affordability_info) as? FrameLayout

            // The callbacks are registered only after all view fields are set, because each binder
            // reads those fields when it runs.
            model.onValueChanged = createResultBinder(model)
            model.onStateChanged = createClickBinder(model)
            model.onTextChanged = createRatioBinder(model)

            // The root view is cast to View and passed to baseSetup together with the model, with
            // every other argument null.
            val view = getRootView() as View
            baseSetup(model, null, null, null, view, null, null)
        }
    }

}
