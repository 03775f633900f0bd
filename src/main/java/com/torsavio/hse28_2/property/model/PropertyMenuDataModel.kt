/*
 * Fetches property menu and category data from the server and hands the parsed results to a
 * delegate. Each request method reads its endpoint from AppConfig under property.apiUrls and
 * builds form parameters. It then sends them through RequestSender with a TAG name, and the sender
 * calls back into didSvrReqSuccess or didSvrReqFailWithError, which dispatch on that name. All
 * request methods share the loading flag, so a call made while a request is pending is ignored.
 * The flag is cleared before any delegate callback is launched.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import app.menu.Menu
import app.menu.MenuData
import reporting.ErrorReporter
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key
import estate.PopularEstateList
import estate3.EstateList
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyMenuDataModel(
    context: Context,
    isSelfContact: Boolean = false
) : NewServerRequestDelegate {

    /**
     * Its delegate is pointed at this model in init, so every response arrives through the two
     * didSvrReq callbacks below.
     */
    val serverRequest: RequestSender = RequestSender()

    private val gson = Gson()

    var tag: String = "PropertyMenuDM"

    var context: Context? = context

    /**
     * Chooses between the self-contact and normal my-listing URLs in requestMyListing.
     */
    var selfContact: Boolean = isSelfContact

    /**
     * Must be set before calling requestDataByBuyRent, whose force-unwrap of its tag throws
     * otherwise.
     */
    var buyRent: Property_Key.BuyRent? = null

    /**
     * Optional; a null value is sent as an empty mobilePageChannel parameter.
     */
    var mobilePageChannel: Property_Key.MobilePageChannel? = null

    var pendingFlag: Boolean? = null

    var delegate: PropertyMenuDataModelDelegate? = null

    /**
     * Set true when a request is sent and false on any response or failure. Each request method
     * returns at once while it is true, so a second call is dropped rather than queued.
     */
    var loading = false

    init {
        serverRequest.delegate = this
    }

    /**
     * Each constant's name is the tag string passed to sendForm and matched in didSvrReqSuccess.
     * The estate branches there match plain string literals, so renaming a constant breaks them.
     */
    enum class TAG {
        requestData,
        requestData_myListing,
        requestPopularEstateList,
        requestEstateList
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
        // Cleared before the delegate is told, so a retry started from its error handler is not
        // ignored.
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        // Only decryption and extraction of results can throw in this outer block, and those
        // failures are reported as fatal. Parsing errors inside the launched block are caught by
        // its own handler and reported as non-fatal.
        try {
            // "results" arrives as an encrypted string when "encrypt" is "1"
            val resultRef: JSONObject? = jsonData.optJSONObject("data")?.let {
                // When data is missing, resultRef is null and each branch below passes null to the
                // delegate.
                if (it.optString("encrypt") == "1") {
                    parseJsonObject4(it.optString("results"))
                } else {
                    it.optJSONObject("results")
                }
            }
            // Reset before the launch, so a new request can be sent before the delegate has
            // received this result.
            loading = false

            scope.launch {
                try {
                    val cloneResponse = resultRef
                    // Dispatches on the tag of the request this response belongs to.
                    when (tagName) {
                        // A tagName that matches no branch delivers nothing, but loading has
                        // already been reset above.
                        TAG.requestData_myListing.toString() -> {
                            // Rename the "Inputs" key so Gson does not map it
                            val menu = cloneResponse?.let { response ->
                                gson.fromJson(
                                    response.toString().replace(
                                        "\"Inputs\"",
                                        "\"ignore\""
                                    ), Menu::class.java
                                )
                            }
                            // menu is null when results was absent. The replace above also
                            // rewrites any string value that is exactly Inputs, not only keys.
                            delegate?.didOwnerRecieveDataUpdate(menu)
                        }

                        // Also receives responses from requestDataByBuyRent, which sends the same
                        // tag.
                        TAG.requestData.toString() -> {
                            val menuData = cloneResponse?.let { gson.fromJson(it.toString(), MenuData::class.java) }
                            delegate?.didRecieveDataUpdate(menuData)

                        }

                        ("requestEstateList") -> {
                            loading = false
                            // Only the CatsPopulars array is used. If it or results is missing,
                            // cats is null and Gson returns null for a null string, so the
                            // delegate gets null.
                            val cats =
                                cloneResponse
                                    ?.optJSONArray("CatsPopulars")?.toString()

                            val model = gson.fromJson(
                                cats,
                                EstateList::class.java
                            )
                            delegate?.didRequestEstate(model)
                            Log.i(tag, "didSvrReqSuccess <End>")
                        }

                        ("requestPopularEstateList") -> {
                            loading = false
                            // Same extraction as the requestEstateList branch, parsed into
                            // PopularEstateList instead.
                            val cats = cloneResponse
                                ?.optJSONArray("CatsPopulars")?.toString()

                            val model = gson.fromJson(
                                cats,
                                PopularEstateList::class.java
                            )
                            delegate?.didRequestPopularEstate(model)
                            Log.i(tag, "didSvrReqSuccess <End>")
                        }
                    }

                } catch (e: Exception) {
                    // Gson or delegate errors end here and are reported as non-fatal, with an
                    // empty code and redirect.
                    e.printStackTrace()
                    ErrorReporter.getInstance().handleException(e)
                    delegate?.didFailWithError(
                        "",
                        "get menu error",
                        false,
                        "",
                        false
                    )
                }
            }
        } catch (e: Exception) {
            // Reached when decrypting or reading results throws; loading is reset here because the
            // assignment above may not have run.
            e.printStackTrace()
            ErrorReporter.getInstance().handleException(e)
            loading = false
            scope.launch {
                delegate?.didFailWithError(
                    null,
                    "Unable to decrypt result for new property menu",
                    true,
                    null,
                    null
                )
            }
        }
    }

    /**
     * Sends the getMenu action to the property action URL, and the response comes back tagged
     * requestData. Criteria are appended before the base parameters: criteria [(district, 5)]
     * gives district=5 then action=getMenu. A criteria key named action adds a second value rather
     * than replacing getMenu.
     */
    fun requestData(criteria: List<Pair<String, String>>? = null) {
        if (loading) {
            return
        }

        val configObject = AppConfig.getConfigObject()
        val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
        // optString yields an empty string when the key is absent; url is null only when the
        // config or the property or apiUrls objects are missing.
        val url = apiUrls?.optString("action")

        var parameters = Parameters.build {
            append("action", "getMenu")
        }

        if (criteria != null) {
            val criteriaParameters = Parameters.build {
                criteria.forEach {
                    append(it.first, it.second)
                }
                appendAll(parameters)
            }
            parameters = criteriaParameters
        }

        // Set immediately before sending; only the didSvrReq callbacks clear it again.
        loading = true
        serverRequest.sendForm(
            context,
            url,
            parameters,
            TAG.requestData.toString(),
            false
        )
    }

    /**
     * Like requestData but also sends buyRent and mobilePageChannel. If buyRent is null, the build
     * throws a NullPointerException before loading is set.
     */
    fun requestDataByBuyRent(criteria: List<Pair<String, String>>? = null) {
        if (loading) {
            return
        }

        val configObject = AppConfig.getConfigObject()
        val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("action")

        var parameters = Parameters.build {
            append("action", "getMenu")
            append("buyRent", buyRent?.tag!!)
            append("mobilePageChannel", mobilePageChannel?.tag ?: "")
        }

        if (criteria != null) {
            val criteriaParameters = Parameters.build {
                criteria.forEach {
                    append(it.first, it.second)
                }
                appendAll(parameters)
            }

            parameters = criteriaParameters
        }

        loading = true
        serverRequest.sendForm(
            context,
            url,
            parameters,
            TAG.requestData.toString(),
            false
        )
    }

    /**
     * Picks the self-contact or normal my-listing endpoint from selfContact and tags the response
     * requestData_myListing. That response is parsed as Menu and delivered through
     * didOwnerRecieveDataUpdate.
     */
    fun requestMyListing(criteria: List<Pair<String, String>>? = null) {
        if (loading) {
            return
        }

        val url: String? = if (selfContact) {
            val configObject = AppConfig.getConfigObject()
            val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
            apiUrls?.optString("mylisting_selfcontact_action")

        } else {
            val configObject = AppConfig.getConfigObject()
            val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
            apiUrls?.optString("mylisting_action")
        }

        var parameters = Parameters.build {
            append("action", "getMenu")
        }

        if (criteria != null) {
            val criteriaParameters = Parameters.build {
                criteria.forEach {
                    append(it.first, it.second)
                }
                appendAll(parameters)
            }
            parameters = criteriaParameters
        }

        loading = true
        serverRequest.sendForm(
            context,
            url,
            parameters,
            TAG.requestData_myListing.toString(),
            false
        )
    }

    /**
     * Requests all categories sorted by latest, and the response is parsed as EstateList. Unlike
     * the menu requests, loading is set before the URL is looked up.
     */
    fun requestAllCategories(criteria: List<Pair<String, String>>? = null) {
        if (loading) {
            return
        }
        loading = true
        Log.i(tag, "[requestData]")

        val configObject = AppConfig.getConfigObject()
        val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("action")

        var parameters = Parameters.build {
            append("action", "getMenuAllCats")
            append("sortings", "latest")
        }

        if (criteria != null) {
            val criteriaParameters = Parameters.build {
                criteria.forEach {
                    append(it.first, it.second)
                }
                appendAll(parameters)
            }
            parameters = criteriaParameters
        }

        serverRequest.sendForm(
            context,
            url,
            parameters,
            TAG.requestEstateList.toString(),
            false
        )
    }

    /**
     * Requests the popular categories, delivered as PopularEstateList through
     * didRequestPopularEstate; loading is likewise set before the URL lookup.
     */
    fun requestPopularEstates(criteria: List<Pair<String, String>>? = null) {
        if (loading) {
            return
        }
        loading = true
        Log.i(tag, "[requestData]")

        val configObject = AppConfig.getConfigObject()
        val apiUrls = configObject?.optJSONObject("property")?.optJSONObject("apiUrls")
        val url = apiUrls?.optString("action")

        var parameters = Parameters.build {
            append("action", "getMenuPopularCats")
        }

        if (criteria != null) {
            val criteriaParameters = Parameters.build {
                criteria.forEach {
                    append(it.first, it.second)
                }
                appendAll(parameters)
            }
            parameters = criteriaParameters
        }

        serverRequest.sendForm(
            context,
            url,
            parameters,
            TAG.requestPopularEstateList.toString(),
            false
        )
    }


}
