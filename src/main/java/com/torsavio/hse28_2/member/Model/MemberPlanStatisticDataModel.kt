/*
 * Fetches a member's plan statistics. loadChart picks one of two configured URLs and sends the
 * request through a RequestSender, which reports back to this object. This object then parses the
 * results into a PlanStatistic and passes it, or an error, to the delegate inside scope.launch.
 */
package com.torsavio.hse28_2.member.Model

import android.content.Context
import app.beltebex.model.PlanStatistic
import com.google.gson.Gson
import com.torsavio.hse28_2.basic.model.AppConfig
import com.torsavio.hse28_2.basic.model.NewServerRequestDelegate
import com.torsavio.hse28_2.basic.model.RequestSender
import com.torsavio.hse28_2.basic.model.buildQueryString
import com.torsavio.hse28_2.basic.model.parseJsonObject4
import io.ktor.http.Parameters
import kotlinx.coroutines.launch
import org.json.JSONObject
import reporting.ErrorReporter

class MemberPlanStatisticDataModel(private val context: Context) : NewServerRequestDelegate {
    val serverRequest = RequestSender()
    private val gson = Gson()

    internal enum class TAG {
        getChart,
    }

    var delegate: MemberPlanStatisticDataModelDelegate? = null
    /**
     * Blocks overlapping requests: loadChart sets it, and both server callbacks clear it.
     */
    var loading = false
    var tag: String = "MemberPlanStatisticDataModel"

    init {
        serverRequest.delegate = this
    }

    /**
     * A null or empty criteria list requests the plain statistic URL with no parameters, and any
     * call made while a request is pending is dropped.
     */
    fun loadChart(criteria: List<Pair<String, String>>? = null) {
        if (!loading) {
            loading = true
            val paramPairs = ArrayList<Pair<String, String>>()
            val url: String?
            if ((criteria?.count() ?: 0) > 0) {
                url = AppConfig.config.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("statistic_doaction")
                paramPairs.add(Pair("action", "view_report"))
                // For criteria [("plan","5")], form_data carries those pairs joined by
                // buildQueryString, and action asks for the report view.
                paramPairs.add(Pair("form_data", criteria?.let { buildQueryString(it) } ?: ""))
            } else {
                url = AppConfig.config.optJSONObject("member")?.optJSONObject("apiUrls")?.optString("statistic")
            }
            val params = Parameters.build {
                for (p in paramPairs)
                    append(p.first, p.second)
            }
            serverRequest.sendRequest(context, url, params, TAG.getChart.name, false)
        }
    }

    override fun didSvrReqSuccess(jsonData: JSONObject, tagName: String) {
        try {
            // Cleared first, so the next loadChart can still run if parsing below fails.
            loading = false
            var jsonObj: JSONObject? = null
            jsonData.optJSONObject("data")?.run {
                // Results arrive encrypted when the server flags "encrypt" as "1"
                if (optString("encrypt") == "1") {
                    val r = optString("results")
                    jsonObj = parseJsonObject4(r)
                } else
                    optJSONObject("results")?.run {
                        jsonObj = this
                    }
            }
            scope.launch {
                // Dispatch uses the sender's currentTag, not the tagName argument, and any tag
                // other than getChart is reported as a failure.
                when (serverRequest.currentTag) {
                    TAG.getChart.name ->
                        delegate?.didGetChart(jsonObj?.run {
                            gson.fromJson(this?.toString(), PlanStatistic::class.java)
                        })
                    else ->
                        delegate?.didFailWithError(null, "Unable action for Plan Statistic", true, null, null)
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            ErrorReporter.getInstance().recordException(ex)
            scope.launch {
                delegate?.didFailWithError(null, "Unable to decrypt result for Plan Statistic", true, null, null)
            }
        }
    }

    override fun didSvrReqFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?) {
        // Clearing loading lets the caller retry, and the error details are passed on unchanged.
        loading = false
        scope.launch {
            delegate?.didFailWithError(errorCode, errorMsg, fatal, redirectTo, dismissVCOnCancel)
        }
    }
}
