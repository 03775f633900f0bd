package com.torsavio.hse28_2.Main

import android.content.Intent
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.ParameterizedRobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * A page opened from a link (as a push or a home link hands it in) and left with Back: the app goes
 * back to the home screen, without a crash and without leaving the app.
 */
@RunWith(ParameterizedRobolectricTestRunner::class)
class BackNavigationTest(private val link: String) {

    companion object {
        @JvmStatic
        @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
        fun links() = listOf(
            "property/buy", "property/rent", "new-properties", "news", "agentcompany_search", "schoolnet", "epi",
            "property/detail/1003", "estate_page/detail/4", "service-apartment", "member/login", "setting"
        ).map { arrayOf("https://www.primary.example/en/$it") }
    }

    @Test
    fun backFromTheLinkedPageReturnsHome() {
        val intent = Intent(RuntimeEnvironment.getApplication(), SquarefootMainActivity::class.java).putExtra("check_url", link)
        val activity = AppStart.launch(intent).get()
        val page = AppStart.waitFor { activity.supportFragmentManager.fragments.lastOrNull { it.tag != "HomeVC" && it.isResumed } }
        assertNotNull("the link opened nothing", page)

        activity.onBackPressedDispatcher.onBackPressed()
        // The page and the parts it holds go; the home screen is shown again.
        val home = AppStart.waitFor { activity.supportFragmentManager.fragments.singleOrNull()?.takeIf { it.tag == "HomeVC" && it.isResumed } }
        assertFalse("Back left the app", activity.isFinishing)
        assertNotNull("Back did not return to the home screen: ${activity.supportFragmentManager.fragments}", home)
    }
}
