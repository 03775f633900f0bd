package com.torsavio.hse28_2.Main

import android.content.Context
import android.content.Intent
import android.content.pm.Signature
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendServer
import com.torsavio.hse28_2.home.controller.HomeViewController
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Starts the app the way the launcher does, under Robolectric with the backend replacement running,
 * and waits for screens: shared by the start tests and the start command (StartApp).
 */
object AppStart {

    private var lastTest: String? = null

    fun launch(intent: Intent? = null, online: Boolean = true): ActivityController<SquarefootMainActivity> {
        setOnline(online)
        // The replacement answers on loopback, which the start's network check is to count as the
        // HK network (NetworkResolver's subnets setting).
        if (System.getProperty("app.server.subnets") == null) System.setProperty("app.server.subnets", "127.0.0.0/8")
        // -Dapp.log prints the app's log.
        if (System.getProperty("app.log") != null) ShadowLog.stream = System.out
        BackendServer.start()
        // An answer to a request the previous test left going may still come in: it is let run (and fail on that test's
        // gone screens) before this start, so that it does not fail this test.
        runCatching { waitFor(300) { null } }
        // Each test starts from the data set as its files hold it: what an earlier test stored is gone.
        val test = Thread.currentThread().stackTrace.firstOrNull { f ->
            runCatching { Class.forName(f.className).declaredMethods.any { it.name == f.methodName && it.isAnnotationPresent(org.junit.Test::class.java) } }.getOrDefault(false)
        }?.let { it.className + "." + it.methodName }
        if (test == null || test != lastTest) BackendServer.reset()
        lastTest = test
        // The platform starts the manifest's icon-font provider before any screen (Robolectric doesn't).
        Robolectric.setupContentProvider(com.mikepenz.iconics.IconicsContentProvider::class.java)
        // An installed app is signed; the start logs its key hash.
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application.packageManager).getInternalMutablePackageInfo(application.packageName).signatures =
            arrayOf(Signature(ByteArray(32)))
        return Robolectric.buildActivity(SquarefootMainActivity::class.java, intent).setup()
    }

    /** Whether the device's network reaches the internet (what the start's network check asks). */
    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        if (online) shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(manager).setNetworkCapabilities(manager.activeNetwork, capabilities)
    }

    /**
     * Runs the main looper (advancing its clock with real time) while the app's background requests
     * go on, until [found] gives a value or [timeoutMs] has passed.
     */
    fun <T : Any> waitFor(timeoutMs: Long = 30_000, found: () -> T?): T? {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            found()?.let { return it }
            Thread.sleep(25)
        }
        return null
    }

    /** The home screen once it shows its data (the popular districts are filled in). */
    fun home(activity: SquarefootMainActivity): HomeViewController? =
        (activity.supportFragmentManager.findFragmentByTag("HomeVC") as? HomeViewController)
            ?.takeIf { it.isResumed && (it.view?.findViewById<ViewGroup>(hk.com.squarefoot.app.R.id.ll_home_districts)?.childCount ?: 0) > 0 }

    /** The menu cells of the home's tools menu on its page [page], once the carousel shows it. */
    fun toolsPage(home: HomeViewController, page: Int): ViewGroup {
        val carousel = home.requireView().findViewById<org.imaginativeworld.whynotimagecarousel.ImageCarousel>(hk.com.squarefoot.app.R.id.carousel_home_tools)
        carousel.setCurrentPosition(page)
        return waitFor {
            carousel.recyclerView.findViewHolderForAdapterPosition(carousel.currentVirtualPosition)?.itemView
                ?.findViewById<ViewGroup>(hk.com.squarefoot.app.R.id.fl_home_common_tools)?.takeIf { carousel.currentPosition == page && it.childCount > 0 }
        }!!
    }

    /** The texts of the dialog shown last, if any. */
    fun dialogText(): String = ShadowDialog.getLatestDialog()?.let { texts(it.window?.decorView) }?.joinToString(" | ").orEmpty()

    /** The texts of the visible text views under [view], in screen order. */
    fun texts(view: View?): List<String> = when {
        view == null || view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.trim()?.takeIf { it.isNotEmpty() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
