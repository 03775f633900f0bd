/*
 * Fetches map menu fields and nearby-search results from the configured action URL and hands the
 * parsed results to a delegate. requestMapMenu or requestNearBy sends a tagged request through
 * RequestSender, which calls back didSvrReqSuccess or didSvrReqFailWithError on this object. Both
 * requests share the isBusy flag, so only one can be in flight, and either callback clears it. On
 * success the payload is unwrapped, decoded if marked, and routed by the sender's current tag to
 * the matching delegate method inside a coroutine launched on scope.
 */
package com.torsavio.hse28_2.basic.controller.Map

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torsavio.hse28_2.basic.model.APP_LANG
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.AppUtils
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import dispatchers.CoroutineDispatchers
import io.ktor.http.Parameters
import processing.JsonResultProcessor
import kotlinx.coroutines.launch
import app.menu.MenuFieldsItem
import nearby.MapItem
import org.json.JSONObject
import prefs.AppPreferences

class MapDataModel(context: Context): NewServerRequestDelegate {
    val logTag:String = "MapDM"
    private var context: Context = context
    var delegate:MapDataModelDelegate? = null
    /**
     * These names match the tag strings passed to sendRequest and compared in didSvrReqSuccess.
     */
    enum class TAG { mapmenu, nearbysearch }
    /**
     * Set when a request is sent and cleared in both callbacks; while it is set, further
     * requestMapMenu and requestNearBy calls are dropped rather than queued.
     */
    private var isBusy: Boolean = false
    /**
     * The sender is told to report back to this object, so its callbacks drive the rest of the
     * class.
     */
    var service: RequestSender = RequestSender().apply {
        this.setDelegate(this@MapDataModel)
    }

    /**
     * Gson is built only on first use by the parse branches.
     */
    private val gsonLazy: Lazy<Gson> = lazy { createGson() }
    private val gson: Gson by gsonLazy
    private val languageCodeLazy: Lazy<String> = lazy { getLanguageCode() }
    private val languageCode: String by languageCodeLazy

    companion object {
        private fun createGson(): Gson {
            return Gson()
        }
        /**
         * Maps the stored appLang preference to a locale code; an unset or unrecognised value
         * yields "en". Through languageCodeLazy it is read at most once per instance.
         */
        private fun getLanguageCode(): String {
            val appLang = AppPreferences.getString("appLang", APP_LANG.Unknow.app_lang)
            return if (appLang == APP_LANG.Traditional_Chi.app_lang) { // Traditional Chinese
                "zh-HK"
            } else if (appLang == APP_LANG.Simplified_Chi.app_lang) { // Simplified Chinese, "zh-CN"
                "zh-CN"
            } else { // English
                "en"
            }
        }
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        // Cleared before reporting so a new request can be issued from inside the delegate's
        // failure handler.
        isBusy = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "[${logTag}-${this@MapDataModel.service.currentTag ?: ""}] <Completed>")
        isBusy = false
        // The result sits under data.results. When data.encrypt is "1" it is a string decoded by
        // AppUtils.parseJsonObject4, otherwise it is read as a JSON object. A missing data object
        // leaves dataJson null.
        val dataJson: JSONObject? = jsonData.optJSONObject("data")?.let {
            if (it.optString("encrypt").equals("1")) {
                try {
                    val rawData = it.optString("results")
                    AppUtils.parseJsonObject4(rawData)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    context?.let { ctx -> AppUtils.reportError(ctx, e) }
                    scope.launch {
                        delegate?.didFailWithError(null, "Unable to decrypt result for nearby", true, null, null)
                    }
                    // The payload is dropped on decode failure and the dispatch below is skipped.
                    return
                }
            } else {
                it.optJSONObject("results")
            }
        }
        scope.launch {
            try {
                // Routing uses the sender's currentTag, not the tagName argument.
                when (this@MapDataModel.service.currentTag) {
                    "nearbysearch" -> {
                        val processor = JsonResultProcessor()
                        // The processor is run over the payload before its keys are read.
                        val dictionary: JSONObject? = dataJson?.also { processor.process(it) }
                        // Example: {"mtr":[{…},{…}],"total":"2"} yields one entry "mtr" with two
                        // items. A null payload yields an empty map, which is still delivered.
                        val nearByItemsMap: MutableMap<String, MutableList<MapItem>> = mutableMapOf()
                        // Each key maps to a list of MapItem parsed from its array; keys whose
                        // value is not an array are left out.
                        dictionary?.keys()?.forEach { key ->
                            dictionary?.optJSONArray(key)?.let { nearByJson ->
                                nearByItemsMap[key] = gson.fromJson(
                                    nearByJson.toString(),
                                    object : TypeToken<List<MapItem>>() {}.type
                                )
                            }
                        }
                        Log.i(logTag, "nearByItemsMap-${nearByItemsMap.size}")
                        delegate?.didNearBySearch(nearByItemsMap)
                    }
                    "mapmenu" -> {
                        val menuFieldsItemsListType = object : TypeToken<List<MenuFieldsItem>>() {}.type
                        // A missing menuFields array passes null to the delegate.
                        val menuFieldsItemsListAny: List<MenuFieldsItem>? = dataJson?.optJSONArray("menuFields")?.let {
                            this@MapDataModel.gson.fromJson(it.toString(), menuFieldsItemsListType)
                        }
                        delegate?.didRecieveDataUpdate(menuFieldsItemsListAny)
                    }
                    else -> {
                        // An unrecognised tag shows a toast and is also reported as a fatal
                        // failure.
                        AppUtils.showToast(context, "Unable action for nearby")
                        delegate?.didFailWithError(null, "Unable action for nearby", true, null, null)
                    }
                }
            } catch (e: Exception) {
                // Any exception from parsing or from the delegate call becomes the same generic
                // fatal failure.
                e.printStackTrace()
                delegate?.didFailWithError(null, "Unable action for nearby", true, null, null)
            }
        }
    }
    /**
     * The base comes from estate_page.apiUrls.action in the current config. Example: catID "12"
     * gives "<action>?action=MapMenu&cat_id=12", with catID inserted without encoding.
     */
    fun requestMapMenu(catID: String){
        if (!isBusy) {
            isBusy = true
            val action = AppConfig.currentConfig()?.optJSONObject("estate_page")
                ?.optJSONObject("apiUrls")
                ?.optString("action")
            val url = "${action}?action=MapMenu&cat_id=${catID}"
            service.sendRequest(
                this.context,
                url,
                Parameters.build { },
                "mapmenu",
                dispatcher = CoroutineDispatchers.ioDispatcher())
        }
    }

    /**
     * Works like requestMapMenu but uses action findNearBy and tag nearbysearch, so the reply is
     * parsed into the per-key MapItem map.
     */
    fun requestNearBy(catID: String){
        if (!isBusy) {
            isBusy = true
            val action = AppConfig.currentConfig()?.optJSONObject("estate_page")
                ?.optJSONObject("apiUrls")
                ?.optString("action")
            val url = "${action}?action=findNearBy&cat_id=${catID}"
            service.sendRequest(
                this.context,
                url,
                Parameters.build { },
                "nearbysearch",
                dispatcher = CoroutineDispatchers.ioDispatcher())
        }
    }
}
