package com.torsavio.hse28_2.newproperties

import android.Manifest
import android.content.Context
import android.widget.ToggleButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.messaging.PhoneMessaging
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Main.SquarefootMainActivity
import com.torsavio.hse28_2.member.startLoggedIn
import com.torsavio.hse28_2.newproperties.Controller.NewHomesDetailViewController
import hk.com.squarefoot.app.R
import java.io.InputStreamReader
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** Following a development from its page: the page offers it on a phone with Google Play services. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [NewPropertyFollowTest.PlayServicesPresent::class, PhoneMessaging::class])
class NewPropertyFollowTest {

    /** This test's phone has Google Play services (the Robolectric host has none). */
    @Implements(GoogleApiAvailability::class)
    class PlayServicesPresent {
        @Implementation
        protected fun isGooglePlayServicesAvailable(context: Context): Int = ConnectionResult.SUCCESS
    }

    private fun all(fm: FragmentManager): List<Fragment> = fm.fragments.flatMap { listOf(it) + all(it.childFragmentManager) }

    private val dev = InputStreamReader(javaClass.getResourceAsStream("/backend/newprops.json")!!, Charsets.UTF_8)
        .use { JsonParser.parseReader(it) }.asJsonArray[0].asJsonObject

    /** The development's page opened through its link (notifications allowed); its follow button once it shows. */
    private fun followButton(activity: SquarefootMainActivity): ToggleButton {
        shadowOf(activity.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppStart.home(activity)!!.navigationDelegate.openUrl("https://www.primary.example/en/new-properties/detail/${dev["id"].asString}")
        // once the page shows the development's rows
        val button = AppStart.waitFor {
            all(activity.supportFragmentManager).filterIsInstance<NewHomesDetailViewController>().firstOrNull()?.view
                ?.takeIf { (it.findViewById<RecyclerView>(R.id.rv_new_properties_detail)?.adapter?.itemCount ?: 0) > 0 }
                ?.findViewById<ToggleButton>(R.id.toggleButton_new_properties_detail_follow)?.takeIf { it.isShown }
        }
        assertNotNull("${dev["name"]}'s page shows no follow button (${AppStart.dialogText()})", button)
        return button!!
    }

    @Test
    fun aMemberFollowsADevelopmentAndUnfollowsIt() {
        val activity = AppStart.launch().get()
        startLoggedIn(activity)
        val follow = followButton(activity)
        follow.performClick()
        val following = AppStart.waitFor { follow.takeIf { it.isChecked && it.text.toString() == "Following" } }
        assertNotNull("not following: ${follow.text} ${AppStart.dialogText()}", following)
        Thread.sleep(600)
        follow.performClick()
        val unfollowed = AppStart.waitFor { follow.takeIf { !it.isChecked && it.text.toString() == "Follow" } }
        assertNotNull("still following: ${follow.text} ${AppStart.dialogText()}", unfollowed)
    }

    @Test
    fun aVisitorIsAskedToLogIn() {
        val activity = AppStart.launch().get()
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", AppStart.waitFor { AppStart.home(activity) })
        val follow = followButton(activity)
        follow.performClick()
        assertNotNull("no log-in prompt: ${AppStart.dialogText()}", AppStart.waitFor { AppStart.dialogText().takeIf { "Please log in first." in it } })
        assertFalse(follow.isChecked)
    }
}
