package com.torsavio.hse28_2.Mortgage

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.Mortgage.Controller.MortgageCalculatorController
import com.torsavio.hse28_2.Mortgage.Controller.MortgageTabFragment
import com.torsavio.hse28_2.Mortgage.Controller.MortgageYearVarationActivity
import com.torsavio.hse28_2.basic.model.APP_LANG
import hk.com.squarefoot.app.R
import java.net.URLDecoder
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The mortgage calculator: a loan typed into its form comes back with its monthly repayment and its table by term and rate. */
@RunWith(RobolectricTestRunner::class)
class MortgageCalculatorTest {

    private fun views(v: View?): List<View> =
        if (v is ViewGroup) listOf<View>(v) + (0 until v.childCount).flatMap { views(v.getChildAt(it)) } else listOfNotNull(v)

    /** The form row whose title reads [title]. */
    private fun row(list: RecyclerView, title: String): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { r -> views(r).any { it is TextView && it.id == R.id.formElementTitle && it.text.toString() == title } }

    /** Types [text] into the row's field and leaves it, as a user does (the form reads a field when it loses focus). */
    private fun enter(list: RecyclerView, title: String, fieldId: Int, text: String) {
        var found = row(list, title)
        for (i in 0 until 20) {
            if (found != null) break
            list.scrollBy(0, 200)
            AppStart.waitFor(100) { null }
            found = row(list, title)
        }
        val field = found!!.findViewById<EditText>(fieldId)
        field.requestFocus()
        field.setText(text)
        field.clearFocus()
        AppStart.waitFor(300) { null }
    }

    private fun monthlyRepayment(list: RecyclerView): String? =
        views(list).firstOrNull { it.id == R.id.tv_monthly_repayment && it.isShown }?.let { (it as TextView).text.toString() }

    /** 6,000,000 at 60% is a loan of 3,600,000; its monthly repayment over [months] at [percent] a year. */
    private fun repayment(months: Int, percent: Double): String {
        val loan = 600 * 10_000 * 0.60
        val rate = percent / 1200
        return String.format(Locale.US, "%,d", Math.round(loan * rate / (1 - Math.pow(1 + rate, -months.toDouble()))))
    }

    /** Opens the calculator from the home screen and waits for its defaults; gives the calculator and its form's list. */
    private fun openCalculator(activity: SquarefootMainActivity): Pair<MortgageCalculatorController, RecyclerView> {
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("home not shown (${AppStart.dialogText()})", home)
        // A mortgage link (as a push or a shared link gives it): url_check answers mortgage, which the
        // registry opens as the mortgage screen on its calculator page.
        home!!.navigationDelegate.openUrl("https://www.primary.example/en/mortgage")
        val calculator = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<MortgageTabFragment>().firstOrNull()
                ?.takeIf { it.isAdded }?.childFragmentManager?.fragments?.filterIsInstance<MortgageCalculatorController>()?.firstOrNull()
        }
        assertNotNull("the mortgage link did not open the calculator (${AppStart.dialogText()})", calculator)
        // The calculator first asks for its defaults and fills the form with them.
        val list = AppStart.waitFor {
            calculator!!.view?.findViewById<RecyclerView>(R.id.mortgage_recyclerView)?.takeIf { calculator.mortgageResponse != null }
        }
        assertNotNull("the calculator's defaults did not arrive (${AppStart.dialogText()})", list)
        AppStart.waitFor(1_000) { null }
        return calculator!! to list!!
    }

    /** Opens the calculator, types the loan in as a user does and taps calculate; gives the form's list. */
    private fun calculate(activity: SquarefootMainActivity): RecyclerView {
        val (calculator, list) = openCalculator(activity)
        // Prices are typed in full in English and in ten thousands otherwise.
        val english = calculator.appLang == APP_LANG.English.app_lang
        enter(list, calculator.getString(R.string.mortgage_calculator_property_value), R.id.formElementValue, if (english) "6000000" else "600")
        enter(list, calculator.getString(R.string.mortgage_calculator_loan_ratio), R.id.formElementProgress, "60")
        enter(list, calculator.getString(R.string.mortgage_calculator_loan_period), R.id.formElementProgress, "20")
        enter(list, calculator.getString(R.string.mortgage_calculator_interest_rate), R.id.formElementProgress, "2.5")
        // The calculate button is further down the form.
        val calculate = calculator.getString(R.string.mortgage_calculator_calculate)
        var button: View? = null
        for (i in 0 until 20) {
            button = views(list).firstOrNull { it is TextView && it.text.toString() == calculate } ?: run { list.scrollBy(0, 200); AppStart.waitFor(100) { null }; null }
            if (button != null) break
        }
        assertNotNull("no calculate button", button)
        while (!button!!.hasOnClickListeners()) button = button.parent as View
        button.performClick()
        return list
    }

    @Test
    fun theFormsLoanComesBackWithItsMonthlyRepayment() {
        val list = calculate(AppStart.launch().get())
        // 240 months at 2.5% a year.
        val expected = repayment(240, 2.5)
        val shown = AppStart.waitFor { monthlyRepayment(list)?.takeIf { expected in it } }
        assertNotNull("monthly repayment $expected not shown: ${monthlyRepayment(list)} (${AppStart.dialogText()})", shown)
        // The form's loan is 60% of the price typed (in its unit), and each result says what it is, with no empty value.
        val texts = AppStart.texts(list)
        assertTrue(texts.toString(), list.context.getString(R.string.mortgage_result_monthly_repayment) in texts && texts.none { "null" in it || it == "HK$" })
        list.scrollToPosition(0)
        val loan = AppStart.waitFor { row(list, list.context.getString(R.string.mortgage_calculator_loan_amount))?.findViewById<EditText>(R.id.formElementValue)?.text?.toString() }
        assertTrue("loan $loan", loan == "3,600,000" || loan == "360")
    }

    @Test
    fun theYearVariationTableShowsTheRepaymentOfEachTerm() {
        val activity = AppStart.launch().get()
        val list = calculate(activity)
        assertNotNull("no result (${AppStart.dialogText()})", AppStart.waitFor { monthlyRepayment(list)?.takeIf { repayment(240, 2.5) in it } })
        // The result's Compare interest rates opens the table of monthly repayments by loan term (rows) and rate (columns).
        val compare = activity.getString(R.string.mortgage_calculator_interest_varation)
        views(list).first { it is TextView && it.isShown && it.text.toString() == compare }.performClick()
        val table = Robolectric.buildActivity(MortgageYearVarationActivity::class.java, AppStart.waitFor { shadowOf(activity).nextStartedActivity }).setup().get()
        // Its web view gets the table's HTML by script (which Robolectric does not run).
        val script = AppStart.waitFor { (views(table.window.decorView).firstOrNull { it is WebView } as? WebView)?.let { shadowOf(it).lastEvaluatedJavascript } }
        assertNotNull("the table was not shown (${AppStart.dialogText()})", script)
        val rows = Regex("<tr><td>(\\d+)</td>(.*?)</tr>").findAll(URLDecoder.decode(script, "UTF-8"))
            .associate { r -> r.groupValues[1] to Regex("<td>([^<]*)</td>").findAll(r.groupValues[2]).map { it.groupValues[1] }.toList() }
        assertEquals(listOf("5", "10", "15", "20", "25", "30"), rows.keys.toList())
        // The middle column is the rate typed in (2.5%), between 1.5% and 3.5%.
        assertEquals(listOf(repayment(180, 1.5), repayment(180, 2.0), repayment(180, 2.5), repayment(180, 3.0), repayment(180, 3.5)), rows["15"])
    }

    @Test
    fun aPriceOfOnlyAPointIsLeftEmpty() {
        // In Chinese the price is typed in ten thousands, as a decimal number.
        prefs.AppPreferences.putString("appLang", APP_LANG.Traditional_Chi.app_lang)
        val (calculator, list) = openCalculator(AppStart.launch().get())
        assertEquals(APP_LANG.Traditional_Chi.app_lang, calculator.appLang)
        enter(list, calculator.getString(R.string.mortgage_calculator_property_value), R.id.formElementValue, ".")
        assertEquals("", row(list, calculator.getString(R.string.mortgage_calculator_property_value))!!.findViewById<EditText>(R.id.formElementValue).text.toString())
    }
}
