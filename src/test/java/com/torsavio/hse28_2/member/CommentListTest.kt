package com.torsavio.hse28_2.member

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.commentlist.CommentListFragment
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.ViewController.MemberCentreViewController
import hk.com.squarefoot.app.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The member centre's message rows: the messages Alex received on his listings (newest first), one of
 * them deleted from its row, and the messages he sent (his only one deleted: the list is then empty).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class CommentListTest {

    private fun list(activity: SquarefootMainActivity) = activity.supportFragmentManager.fragments
        .filterIsInstance<CommentListFragment>().lastOrNull()?.view?.findViewById<RecyclerView>(R.id.rv_commentList)

    private fun rows(activity: SquarefootMainActivity) =
        list(activity)?.let { rv -> (0 until rv.childCount).map { rv.getChildAt(it) } }.orEmpty()

    /** The writers' names of the rows shown, once they are [expected]. */
    private fun names(activity: SquarefootMainActivity, expected: List<String>) = AppStart.waitFor {
        rows(activity).mapNotNull { AppStart.texts(it).firstOrNull() }.filter { !it.contains("No more") }.takeIf { it == expected }
    }

    private fun openRow(activity: SquarefootMainActivity, row: Int) {
        val centre = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<MemberCentreViewController>().firstOrNull()
                ?.view?.findViewById<View>(row)?.takeIf { it.isShown }
        }
        assertNotNull("the member centre's row is not shown (${AppStart.dialogText()})", centre)
        centre!!.performClick()
    }

    @Test
    fun receivedMessagesShowOneIsDeletedAndSentOnesShow() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity).navigationDelegate.openUrl("https://www.primary.example/en/member/center")

        openRow(activity, R.id.ll_Member_comment_owner)
        assertEquals(listOf("Mary Lee", "Jo Wong"), names(activity, listOf("Mary Lee", "Jo Wong")))
        val jo = rows(activity).first { AppStart.texts(it).contains("Jo Wong") }
        assertTrue("row: ${AppStart.texts(jo)}", AppStart.texts(jo).containsAll(listOf("Is the car park space still for sale? Can I see it on Saturday?",
            "Message no. 901", "Phone: 93456789", "View the listing")))
        // Call opens the dialer on the sender's number, with no call permission given.
        jo.findViewById<View>(R.id.check_msg_call).performClick()
        assertEquals("tel:93456789", org.robolectric.Shadows.shadowOf(activity).nextStartedActivity?.takeIf { it.action == android.content.Intent.ACTION_DIAL }?.dataString)

        jo.findViewById<View>(R.id.tv_delete).performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertEquals(listOf("Mary Lee"), names(activity, listOf("Mary Lee")))

        activity.onBackPressedDispatcher.onBackPressed()
        openRow(activity, R.id.ll_Member_comment_other)
        assertEquals(listOf("Alex Chan"), names(activity, listOf("Alex Chan")))
        assertTrue(AppStart.texts(rows(activity).first()).contains("Is the price negotiable?"))
        rows(activity).first().findViewById<View>(R.id.tv_delete).performClick()
        tapDialogButton(activity.getString(R.string.common_confirm))
        assertEquals(emptyList<String>(), names(activity, emptyList()))
    }
}
