package com.torsavio.hse28_2.Main

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import java.io.File
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command (see the README):
 *   mvn -B test -Dtest=StartApp [-Dapp.link=<url>] [-Dapp.screenshot=<png>]
 * launches the real MyApplication and SquarefootMainActivity under Robolectric with the backend
 * replacement running, waits for the home screen, prints the texts it shows and writes a PNG
 * screenshot (target/start/home.png unless -Dapp.screenshot says otherwise). An app link is handed
 * over as a push notification or link does it (the check_url extra); the screen that the app's own
 * url_check navigation then opens is printed and drawn as well (target/start/link.png).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {

    @Test
    fun start() {
        val link = System.getProperty("app.link").orEmpty()
        val intent = Intent(RuntimeEnvironment.getApplication(), SquarefootMainActivity::class.java)
        if (link.isNotEmpty()) intent.putExtra("check_url", link)
        val activity = AppStart.launch(intent).get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown", home)
        // The splash banner covers the home screen until it closes itself (a few seconds).
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        AppStart.waitFor(15_000) { content.takeIf { it.childCount <= 1 } }
        show("Home screen", activity.window.decorView, System.getProperty("app.screenshot", "target/start/home.png"))

        if (link.isNotEmpty()) {
            val application = shadowOf(RuntimeEnvironment.getApplication())
            // The link's screen is either a page in one of the activity's containers or another activity.
            val opened = AppStart.waitFor {
                application.peekNextStartedActivity()
                    ?: activity.supportFragmentManager.fragments.lastOrNull { it.tag != "HomeVC" && it.isResumed }
            }
            assertNotNull("the link opened nothing", opened)
            val screen = if (opened is Intent) {
                println("Link opens ${opened.component?.className} ${opened.extras?.keySet()?.associateWith { opened.extras?.get(it) }}")
                @Suppress("UNCHECKED_CAST")
                val target = Class.forName(opened.component!!.className) as Class<out Activity>
                Robolectric.buildActivity(target, opened).setup().get().window.decorView
            } else activity.window.decorView
            AppStart.waitFor(2_000) { null }
            show("Link screen", screen, "target/start/link.png")
        }
    }

    private fun show(title: String, view: View, png: String) {
        println("== $title ==")
        AppStart.texts(view).forEach { println(it) }
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(png).absoluteFile
        file.parentFile?.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: $file")
    }
}
