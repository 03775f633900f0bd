package com.torsavio.hse28_2.basic.model

import app.home.HomeData
import backend.BackendServer
import com.franmontiel.persistentcookiejar.PersistentCookieJar
import com.franmontiel.persistentcookiejar.cache.SetCookieCache
import com.franmontiel.persistentcookiejar.persistence.SharedPrefsCookiePersistor
import com.google.gson.JsonParser
import com.torsavio.hse28_2.Main.AppStart
import com.torsavio.hse28_2.Splash.model.Splash_DataModel
import com.torsavio.hse28_2.Splash.model.Splash_DataModelDelegate
import com.torsavio.hse28_2.home.model.HomeDataModel
import com.torsavio.hse28_2.home.model.HomeDataModelDelegate
import java.io.InputStreamReader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import prefs.AppPreferences

/**
 * The app's request path (RequestSender under Splash_DataModel and HomeDataModel) against the running
 * backend replacement: answers parse into AppConfig.settings and HomeData, error answers reach the
 * delegate with their code and message.
 */
@RunWith(RobolectricTestRunner::class)
class RequestSenderTest {

    private val context = RuntimeEnvironment.getApplication()

    /** What a splash delegate was told. */
    private class SplashOutcome : Splash_DataModelDelegate {
        var submitted: Splash_DataModel.TAG? = null
        var error: Pair<String?, String>? = null
        override fun didSubmitSplash(tag: Splash_DataModel.TAG) { submitted = tag }
        override fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
            error = errorCode to errorMsg
        }
    }

    @Before
    fun startBackend() {
        BackendServer.start()
        BackendServer.reset()
        // As the activity does at start: one cookie store for every client.
        AppConfig.cookieJar = PersistentCookieJar(SetCookieCache(), SharedPrefsCookiePersistor(context))
        RequestSender().resetClient()
    }

    @Test
    fun initAppAndHomeAnswersParseIntoTheAppsModels() {
        val splash = SplashOutcome()
        Splash_DataModel(context).apply { delegate = splash }.initApp()
        assertNotNull("init_app failed: ${splash.error}", AppStart.waitFor { splash.submitted })
        val memberUrls = AppConfig.settings.getJSONObject("member").getJSONObject("apiUrls")
        assertTrue(memberUrls.getString("status"), memberUrls.getString("status").endsWith("/member/status"))
        assertTrue(AppConfig.settings.getString("app_action").endsWith("/app/doaction"))

        AppPreferences.putString("appLang", APP_LANG.English.app_lang)
        var received: HomeData? = null
        HomeDataModel(context).apply {
            delegate = object : HomeDataModelDelegate {
                override fun didHomeDataModelFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) =
                    throw AssertionError("home failed: $errorCode $errorMsg")
                override fun didRecieveDataUpdate(home: HomeData?) { received = home }
                override fun didRecieveDataUpdateRefresh(home: HomeData?) {}
                override fun didRecieveDataUpdateRefreshWithoutPropertyList(home: HomeData?) {}
            }
        }.requestData()
        val data = AppStart.waitFor { received }!!
        assertEquals("en", data.lang)
        // Each district of the listings with its count; each district of the estates in the carousel.
        val properties = backendData("properties.json").groupingBy { it["district"].asString }.eachCount()
        assertEquals(properties.map { (d, n) -> "$d ($n)" }.toSet(), data.popularDistricts!!.map { it.name }.toSet())
        val estates = backendData("estates.json").map { it["district"].asString }.toSet()
        assertEquals(estates, data.dataTrans!!.epiDistrictsResult!!.items!!.map { it.detailDistrictName }.toSet())
        // (the cover story: the newest of the news category the home's news row opens)
        assertEquals(backendData("news.json").filter { it["cat_id"].asInt == 4122 }.maxByOrNull { it["date"].asString }!!["title"].asString, data.coverNews!!.searchTitle)
    }

    @Test
    fun errorAnswerReachesTheDelegateWithCodeAndMessage() {
        val splash = SplashOutcome()
        // A version older than the replacement supports is answered with the forced-update error.
        Splash_DataModel(context).apply { delegate = splash }.initApp("1.9.0")
        val (code, message) = AppStart.waitFor { splash.error }!!
        assertEquals("10002", code)
        assertTrue(message, message.contains("1.9.0"))
        assertEquals(null, splash.submitted)
        assertEquals(0, AppConfig.settings.length())
    }

    private fun backendData(name: String) =
        InputStreamReader(javaClass.getResourceAsStream("/backend/$name")!!, Charsets.UTF_8).use { reader ->
            JsonParser.parseReader(reader).asJsonArray.map { it.asJsonObject }
        }
}
