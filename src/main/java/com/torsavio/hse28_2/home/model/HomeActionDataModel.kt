/*
 * Turns home page server responses into typed data for a delegate. It registers itself with a
 * RequestSender. On success it reads the "results" array from the response's "data" object,
 * decoding it through parseJsonArray when "encrypt" is "1". It then maps that array with Gson to
 * NewPropItemList or ItemList, depending on the request tag. Results and errors reach the delegate
 * only inside coroutines launched on getScope(), and they are dropped while no delegate has been
 * set through setDelegate.
 */
package com.torsavio.hse28_2.home.model

import android.content.Context
import android.util.Log
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonArray
import com.torsavio.hse28_2.basic.model.showError
import app.newprop.NewPropItemList
import model.list.ItemList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class HomeActionDataModel(context: Context) : NewServerRequestDelegate {
    
    private val logTag = "HomeActionDataModel"
    
    // Delegate to send data back to controller
    private var delegate: HomeActionDataModelDelegate? = null
    
    private var loading = false
    private var context: Context?= null
    private var serverRequest = RequestSender()

    private val gson: Gson by lazy { Gson() }
    
    /**
     * Tags are matched by enum name. Only homepage_newprop and homepage_video have success
     * branches, so any other tag, homepage_estate included, is reported as a failure.
     */
    enum class TAG(tag: String) {
        homepage_newprop("homepage_newprop"),
        homepage_estate("homepage_estate"),
        homepage_video("homepage_video"),
    }

    init {
        this.context = context
        // Routes the sender's success and failure callbacks back to this object.
        serverRequest.delegate = this
    }
    
    fun getDelegate(): HomeActionDataModelDelegate? {
        return delegate
    }
    
    /**
     * Java callers see this method as requestScope.
     */
    @JvmName("requestScope")
    fun getScope(): CoroutineScope {
        return scope
    }

    override fun didSvrReqFailWithError(
        errorCode: String?,
        errorMsg: String,
        fatal: Boolean,
        redirectTo: String?,
        dismissVCOnCancel: Boolean?
    ) {
        loading = false
        // The failure carries the sender's currentTag, because this callback receives no tag of
        // its own.
        getScope().launch {
            // Send error to delegate
            getDelegate()?.didFailWithError(errorCode, errorMsg, fatal,redirectTo,dismissVCOnCancel,serverRequest.currentTag)
        }
    }

    override fun destroy() {
        super.destroy()
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // A missing "data" object or "results" array leaves the list null, and the matched branch
        // below then passes null to the delegate.
        val data = jsonData.optJSONObject("data")
        // Parse response data
        var dataObject: JSONArray? = null
        data?.let {
            // optString yields an empty string when "encrypt" is absent, so only the exact value
            // "1" takes the decode path.
            if (it.optString("encrypt") == "1") {
                try {
                    val results = data.optString("results")
                    dataObject = parseJsonArray(results)
                } catch (e: Exception) {
                    Log.i(logTag, e.message.toString())
                    // Send error to delegate
                    context?.let { ctx ->
                        showError(ctx, e)
                    }
                    loading = false
                    // After a decrypt failure processing ends here, so the tag branch below does
                    // not also send a null list to the delegate.
                    getScope().launch {
                        getDelegate()?.didFailWithError(null, "Unable to decrypt result for home page action", true, null,null,tag=tagName)
                    }
                    return
                }
            } else {
                dataObject = it.optJSONArray("results")
            }
        }

        // dataObject is a var written inside the let block; copying it to a val gives the
        // coroutine a fixed value to read.
        val validDataObject = dataObject
        getScope().launch {
            if (tagName == TAG.homepage_newprop.name) {
                setLoading(false)
                val newsData = validDataObject?.let {
                    gson.fromJson(it.toString(), NewPropItemList::class.java)
                }
                // Send data to delegate
                getDelegate()?.didRecieveDataUpdate(newsData)
            } else if (tagName == TAG.homepage_video.name) {
                setLoading(false)
                val newsData = validDataObject?.let {
                    gson.fromJson(it.toString(), ItemList::class.java)
                }
                // Send data to delegate
                getDelegate()?.didGetVideoSetion(newsData)
            } else {
                // Send error to delegate - unhandled tag
                getDelegate()?.didFailWithError(null, "Unable to decrypt result for home page action", true, null,null,tag=tagName)
            }
        }
    }

    fun setLoading(loading: Boolean) {
        this.loading = loading
    }

    fun setDelegate(delegate: HomeActionDataModelDelegate?) {
        this.delegate = delegate
    }
}
