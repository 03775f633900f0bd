package com.torsavio.hse28_2.member

import android.widget.EditText
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.Adapter.CysaViaAdapterDelegate
import app.phonelist.CysaViaAdapter
import com.torsavio.hse28_2.member.ViewController.CysaViaListFragment
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The member centre's scam phone list, opened by its link: the reported numbers, then those matching typed digits. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class ScamPhoneListTest {

    private fun screen(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<CysaViaListFragment>().firstOrNull()

    private fun phones(activity: SquarefootMainActivity) =
        AppStart.texts(screen(activity)?.view).filter { it.matches(Regex("6\\d{7}")) }

    @Test
    fun listShowsTheReportedNumbersAndTypingSearchesThem() {
        val activity = AppStart.launch().get()
        val home = startLoggedIn(activity)

        home.navigationDelegate.openUrl("https://www.primary.example/en/member/fraud_phonelist")
        // Newest report first, as the data set dates them.
        val all = listOf("61239904", "63456703", "62345602", "61234501")
        assertEquals(all, AppStart.waitFor { phones(activity).takeIf { it.size == all.size } })

        // The list's header (with the search box) was bound again when the numbers came; typing still
        // sends one search per change.
        val fragment = screen(activity)!!
        val searched = mutableListOf<String>()
        (fragment.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_scam_phone).adapter as CysaViaAdapter).delegate =
            object : CysaViaAdapterDelegate { override fun searchPhone(phone: String) { searched += phone; fragment.searchPhone(phone) } }
        fragment.requireView().findViewById<EditText>(R.id.edtSearch).setText("6123")
        assertEquals(listOf("61239904", "61234501"), AppStart.waitFor { phones(activity).takeIf { it.size == 2 } })
        assertEquals(listOf("6123"), searched)
    }
}
