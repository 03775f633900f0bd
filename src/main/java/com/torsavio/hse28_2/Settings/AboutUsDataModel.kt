/*
 * Loads the About Us or Media HTML page from the server and passes it to a frontend delegate. Each
 * public request reads its endpoint path from the "about_us" → "apiUrls" section of AppConfig and
 * sends it through a RequestSender that calls back into this class. Those callbacks clear the
 * shared in-flight flag and then forward the HTML or the error to the delegate inside the model's
 * coroutine scope. The request tag travels with each call and comes back in the callback, so the
 * delegate can tell which page arrived.
 */
package com.torsavio.hse28_2.Settings

import android.content.Context
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter

class AboutUsDataModel (context: Context): NewServerRequestDelegate {

    private val tag = "SimpleMenuDataModel"

    /**
     * Set just before a request is sent and cleared in both callbacks; while it is true, both
     * request methods return at once, so only one page can be loading at a time.
     */
    private var requestInFlight = false
    private val serverRequest = RequestSender()
    private val gson = Gson()
    /**
     * The enum names are sent as the request tag and returned as tagName in didSvrReqSuccess.
     */
    enum class TAG() {
        aboutusHtml,
        mediaHtml
    }

    private var context : Context? = context

    // ============ Delegate for Ther Presentation in Frontend ========================================
    private var delegate: AboutUsDataModelDelegate? = null
    fun getDelegate(): AboutUsDataModelDelegate? {
        return this.delegate
    }
    fun setDelegate(delegate: AboutUsDataModelDelegate?) {
        this.delegate = delegate
    }

    // ============ Public Functions Wrapper So That View Have No Need to Access Server-Request ========================================

    fun requestAboutUsPage() {
        // Drops the call instead of queueing it if a request is already pending.
        if (requestInFlight) {
            return
        }
        // If either the "about_us" or the "apiUrls" object is missing, the path passed on is null.
        val app_config = AppConfig.getConfig()
        val aboutus = app_config.optJSONObject("about_us")
        val api_urls = aboutus?.optJSONObject("apiUrls")
        val aboutus_path = api_urls?.optString("aboutus")
        // No extra request fields are sent.
        val encryptedFields = Parameters.build { }
        requestInFlight = true
        serverRequest.sendRequest(context, aboutus_path, encryptedFields, TAG.aboutusHtml.name)

    }

    fun requestMediaPage() {
        if (requestInFlight) {
            return
        }
        val app_config = AppConfig.getConfig()
        // Uses the same "about_us" config section as the About Us page, but reads the "media" key.
        val media = app_config.optJSONObject("about_us")
        val api_urls = media?.optJSONObject("apiUrls")
        val media_path = api_urls?.optString("media")
        requestInFlight = true
        val encryptedFields = Parameters.build { }
        serverRequest.sendRequest(context, media_path, encryptedFields, TAG.mediaHtml.name)
    }


    // ============ Data Model Initialization ========================================
    init {
        // Registers this model so that RequestSender's completion calls reach didSvrReqSuccess and
        // didSvrReqFailWithError.
        this.serverRequest.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }
    //---------------------------------------------------
    //NewServerRequestDelegate : Start
    //---------------------------------------------------
    override val scope: CoroutineScope
        get() = super.scope

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {

        // Cleared first so that a new request can be made even if the delegate call fails.
        this.requestInFlight = false
        scope.launch {
            this@AboutUsDataModel.getDelegate()?.didFailWithError(errorCode,errorMsg,fatal,redirectTo,dismissVCOnCancel)
        }
    }

    /**
     * Expects a body of the form {"data": {"results": html}}; a missing "data" object delivers
     * null html together with the tag.
     */
    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            this.requestInFlight = false

            scope.launch {
                this@AboutUsDataModel.getDelegate()?.let {

                    val data = jsonData.optJSONObject("data")
                    val html = data?.optString("results")
                    it.didRecieveAboutUsData(html, tagName)

                }
            }

        }
        catch (e: Exception) {
            e.printStackTrace()
            ErrorReporter.getInstance().recordException(e)
            this.requestInFlight = false
            scope.launch {
                this@AboutUsDataModel.getDelegate()?.didFailWithError(null,"Unable to decrypt result",true,null,null)
            }
        }
    }
    //---------------------------------------------------
    //NewServerRequestDelegate : End
    //---------------------------------------------------
}
