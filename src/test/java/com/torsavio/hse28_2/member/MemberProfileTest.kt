package com.torsavio.hse28_2.member

import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberProfileViewController
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile, opened by its link as Alex: his member ID, phone and email from his record. */
@RunWith(RobolectricTestRunner::class)
class MemberProfileTest {

    private fun profile(activity: SquarefootMainActivity) =
        activity.supportFragmentManager.fragments.filterIsInstance<MemberProfileViewController>().firstOrNull()

    @Test
    fun profileShowsTheMembersDetails() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/profile")
        val texts = AppStart.waitFor {
            AppStart.texts(profile(activity)?.view).takeIf { t -> listOf("1001", "91234567", "alex@mail.example").all { v -> t.any { it.contains(v) } } }
        }
        assertNotNull("the profile's details are missing: ${AppStart.texts(profile(activity)?.view)} (${AppStart.dialogText()})", texts)
    }
}
