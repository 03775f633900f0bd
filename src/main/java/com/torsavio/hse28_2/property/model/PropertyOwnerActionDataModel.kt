/*
 * Sends owner actions on a single ad, such as marking it sold, rented, hidden or held, pushing,
 * deleting, checking rank, or looking up and performing a transfer to another owner, as form posts
 * to one configured URL. Each action method sets busy and records the ad id before calling the
 * RequestSender, and the two result callbacks clear busy and pass the outcome to the delegate. A
 * call made while busy is set is dropped with no callback, so a caller must wait for a result
 * before starting the next action.
 */
package com.torsavio.hse28_2.property.model

import android.content.Context
import android.util.Log
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.CategoryItem2
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import io.ktor.http.Parameters
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class PropertyOwnerActionDataModel(context: Context): NewServerRequestDelegate {
    /**
     * Constant names, not the tag strings, are passed as the request tag, e.g. TAG.SetSold.name is
     * "SetSold"; didSvrReqSuccess compares against these names to choose how to parse the reply.
     */
    enum class TAG(val tag: String) {
        SetSold("setSold"),
        SetRent("setRent"),
        SetHidden("setHidden"),
        SetPush("setPush"),
        SetHold("setHold"),
        SetCopy("setCopy"),
        Delete("btnDelete"),
        checkRank("checkRank"),
        transferAdsView("btnTransferAdsView"),
        transferAds("btnTransferAds")
    }

    var delegate: PropertyOwnerActionDataModelDelegate? = null
    /**
     * Single-request gate: true from the moment an action is sent until either callback runs;
     * while true, every action method returns without doing anything.
     */
    var busy: Boolean = false
    private var logTag = "PropertyOwnerAction_DataModel"
    val requester = RequestSender()
    /**
     * Read once at construction; null when the config has no property object or no apiUrls object
     * inside it. Every action posts to this URL and differs only in its action parameter.
     */
    private val formActionUrl = AppConfig.getCurrentConfig().optJSONObject("property")?.optJSONObject("apiUrls")?.optString("form_action")
    /**
     * Ad id of the request in flight, read back in didSvrReqSuccess; the busy gate prevents it
     * from being overwritten before that response arrives.
     */
    private var currentAdid = ""
    private var context: Context? = context

    private fun getterAdId(): String {
        return currentAdid
    }

    init {
        // Registers this object with the requester as the target of its result callbacks.
        requester.setDelegate(this)
    }

    override fun destroy() {
        super.destroy()
    }

    fun checkRank2(adid: String) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[checkRank] <Started> adid ID: $adid // checkRank: $adid")
            val param = Parameters.build {
                append("action", "btnCheckRank")
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.checkRank.name, false)
        }
    }

    fun setHidden(adid: String, hidden: Boolean) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[setHidden] <Started> adid ID: $adid // hidden: $hidden")
            val param = Parameters.build {
                append("adId", adid)
                // hidden=true sends btnHidden_set and false sends btnHidden_unset; setRent and
                // setSold follow the same set/unset pattern.
                append("action", if(hidden) {"btnHidden_set"} else {"btnHidden_unset"})
            }
            requester.sendRequest(context, formActionUrl, param, TAG.SetHidden.name, false)
        }
    }

    fun setRent(adid: String, rent: Boolean) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[setRent] <Started> adid ID: $adid // Rent: $rent")
            val param = Parameters.build {
                append("action", if(rent) {"btnRent_set"} else {"btnRent_unset"})
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.SetRent.name, false)
        }
    }

    fun setSold(adid: String, sold: Boolean) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[setSold] <Started> adid ID: $adid // Sold: $sold")
            val param = Parameters.build {
                append("action", if(sold) {"btnSold_set"} else {"btnSold_unset"})
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.SetSold.name, false)
        }
    }

    fun setHold(adid: String, hold: Boolean) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[SetDelete] <Started> adid ID: $adid")
            val param = Parameters.build {
                append("action", if(hold) {"btnHold_unset"} else {"btnHold_set"})
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.SetHold.name, false)
        }
    }

    fun pushAd(adid: String) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[SetPush] <Started> adid ID: $adid")
            val param = Parameters.build {
                append("action", "btnPush")
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.SetPush.name, false)
        }
    }

    fun deleteAd(adid: String) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[delete] <Started> adid ID: $adid")
            val param = Parameters.build {
                append("action", "btnDelete")
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.Delete.name, false)
        }
    }

    /**
     * Asks for the users the ad can be transferred to; didSvrReqSuccess parses this reply into a
     * user list instead of a message.
     */
    fun transferAdsView2(adid: String) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[checkRank] <Started> adid ID: $adid // checkRank: $adid")
            val param = Parameters.build {
                append("action", "btnTransferAdsView")
                append("adId", adid)
            }
            requester.sendRequest(context, formActionUrl, param, TAG.transferAdsView.name, false)
        }
    }

    fun transferAds2(adid: String, newOwnerID: String, withContact: Boolean = false) {
        if (!busy) {
            busy = true
            currentAdid = adid
            Log.i(logTag, "[checkRank] <Started> adid ID: $adid // checkRank: $adid")
            val param = Parameters.build {
                append("action", "btnTransferAds")
                append("adId", adid)
                append("newOwnerId", newOwnerID)
                // withContact is sent as "1" or "0" and defaults to "0" when omitted.
                append("withContact", if (withContact) {"1"} else {"0"})
            }
            requester.sendRequest(context, formActionUrl, param, TAG.transferAds.name, false)
        }
    }
    /**
     * @func didSvrReqFailWithError
     * @brief Handle failed server request.
     * @param errorCode : could be null
     * @param errorMsg : failed error message
     */
    override fun didSvrReqFailWithError(errorCode: String?,
                                        errorMsg: String,
                                        fatal: Boolean,
                                        redirectTo: String?,
                                        dismissVCOnCancel: Boolean?) {
        // Cleared before the launch, so busy is already false when the delegate's error handler
        // runs and can start another action.
        busy = false
        scope.launch {
            delegate?.didPropertyOwnerActionFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
    /**
     * Returns the interface's default scope; both result callbacks launch their delegate calls on
     * it.
     */
    override val scope: CoroutineScope
        get() = super.scope

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        Log.i(logTag, "${requester.getterCurrentTag() ?: ""}] <Completed>")
        busy = false
        scope.launch {
            // Only the transfer-view reply carries an array at data.results. Two entries such as
            // {user_id:"7",name:"A"} and {user_id:"9",name:"B"} give two CategoryItem2 values and
            // an empty msg. A missing array gives an empty list, not null. getJSONObject throws if
            // an entry is not an object.
            if (tagName == TAG.transferAdsView.name) {
                val results = jsonData.optJSONObject("data")?.optJSONArray("results")
                val userList: ArrayList<CategoryItem2> = ArrayList()
                if (results != null) {
                    for (i in 0 until results.length()) {
                        val dataOption = results.getJSONObject(i)
                        userList.add(CategoryItem2(dataOption.optString("user_id"), dataOption.optString("name")))
                    }
                }
                delegate?.didPropertyOwnerActionSubmit(tagName, getterAdId(), "", userList)
            } else {
                // Other actions read data.results as an object and pass its msg, which is null if
                // data or results is absent; the tag here comes from the requester, not from
                // tagName.
                delegate?.didPropertyOwnerActionSubmit(requester.getterCurrentTag(), getterAdId(), jsonData.optJSONObject("data")?.optJSONObject("results")?.optString("msg"))
            }
        }
    }
}
