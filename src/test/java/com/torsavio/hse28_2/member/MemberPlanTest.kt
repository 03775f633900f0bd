package com.torsavio.hse28_2.member

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import com.torsavio.hse28_2.member.ViewController.MemberPlanStatisticViewController
import com.torsavio.hse28_2.member.property.viewController.MemeberPlanInfoViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The agent's plan (Bright Realty), from the member centre's plan rows: its info, and its statistics from the
 * plan users' listings.
 */
@RunWith(RobolectricTestRunner::class)
class MemberPlanTest {

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }
    private inline fun <reified T : Fragment> screen(activity: SquarefootMainActivity): T? =
        all(activity.supportFragmentManager).filterIsInstance<T>().lastOrNull { it.isResumed }

    private fun has(v: () -> View?, vararg wanted: String) = AppStart.waitFor { AppStart.texts(v()).takeIf { t -> wanted.all { w -> t.any { it.contains(w) } } } }

    /** Logs the agent in, opens the member centre and taps its row [rowId]. */
    private fun openRow(rowId: Int): SquarefootMainActivity {
        val activity = AppStart.launch().get()
        startLoggedIn(activity, "agent@mail.example", "agent2026").navigationDelegate.openUrl("https://www.primary.example/en/member/center")
        val row = AppStart.waitFor { screen<MemberCentreViewController>(activity)?.view?.findViewById<View>(rowId)?.takeIf { it.isShown } }
        assertNotNull("the member centre shows no plan row (${AppStart.dialogText()})", row)
        row!!.performClick()
        return activity
    }

    @Test
    fun planInfoShowsThePlan() {
        val activity = openRow(R.id.ll_Member_plan)
        val info = { screen<MemeberPlanInfoViewController>(activity)?.view }
        assertNotNull("plan info: ${AppStart.texts(info())}", has(info, "Bright Realty Bright Realty", "Plan expires on 2027-01-31", "Renew the plan"))
    }

    @Test
    fun statisticsCountThePlanUsersListings() {
        val activity = openRow(R.id.ll_Member_plan_statistic)
        val stats = { screen<MemberPlanStatisticViewController>(activity)?.view }
        assertNotNull("statistics: ${AppStart.texts(stats())} (${AppStart.dialogText()})",
            has(stats, "Bright Realty", "Daily", "Bright Realty: sale listings"))
    }
}
