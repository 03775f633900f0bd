package estate

import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.epi.controller.LearnMoreDetailFragment
import java.io.InputStreamReader
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EpiLearnMoreTest {

    @Test
    fun epiLinkOpensTheLearnMorePageWithTheReplacementsEstates() {
        val activity = AppStart.launch().get()
        val home = AppStart.waitFor { AppStart.home(activity) }
        assertNotNull("the home screen was not shown (${AppStart.dialogText()})", home)
        // An app link to the index's page: url_check answers with the epi / learn_more target.
        home!!.navigationDelegate.openUrl("https://www.primary.example/tc/epi/learn_more")
        val estates = InputStreamReader(javaClass.getResourceAsStream("/backend/estates.json")!!, Charsets.UTF_8)
            .use { JsonParser.parseReader(it) }.asJsonArray.map { it.asJsonObject }
        // The page says what the index is made of: the replacement's estates, districts and units.
        val expected = "${estates.size} estates in ${estates.map { it["district"].asString }.distinct().size} districts " +
            "(${estates.sumOf { it["units"].asInt }} units)"
        val shown = AppStart.waitFor {
            activity.supportFragmentManager.fragments.filterIsInstance<LearnMoreDetailFragment>().firstOrNull()
                ?.let { AppStart.texts(it.view) }?.firstOrNull { expected in it }
        }
        assertNotNull("learn-more page with \"$expected\" not shown", shown)
    }
}
