/*
 * Turns a video identifier into a title and a playable stream address with two requests through
 * RequestSender, run one after the other. The first reply's data.cid is the key for the second,
 * play-URL request. The work runs on the IO dispatcher, and the result goes to the optional
 * delegate and then to the callback. A reply that is not JSON, or that lacks a field, leaves the
 * url null.
 */
package com.torsavio.hse28_2.basic.model

import android.util.Log
import com.google.gson.Gson
import io.ktor.client.call.body
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class BilibiliVideoService {
    val tag: String = "BilibiliService"
    private val gson: Gson = Gson()
    private var api: RequestSender = RequestSender()
    var delegate: BilibiliServiceDelegate? = null

    fun requestVideoUrl(bvid: String, callback: (title: String?, url: String?) -> Unit) {
        try {
            Log.d("response getMp4Url", "bvid:$bvid")
            var bilibiliVideoUrl: String? = null
            var title: String? = null

            // An error thrown inside the coroutine ends up in this handler. It sends (null, null)
            // to the callback on the main thread, but the delegate is not told.
            CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, error ->
                Log.e("requestData - error", error.message ?: "")
                CoroutineScope(Dispatchers.Main).launch { callback(null, null) }
            }).launch {
                val responseBody = api.fetchVideoInfo(bvid).body<String>()

                when (isJson(responseBody)) {
                    true -> {
                        val videoInfoJson = JSONObject(responseBody)
                        // cid and title come out null only when the "data" object is missing, and
                        // then the second request is skipped.
                        val cid = videoInfoJson.optJSONObject("data")?.optString("cid")
                        title = videoInfoJson.optJSONObject("data")?.optString("title")

                        if (cid != null) {
                            val responseBodyVideo = api.fetchPlayUrl(bvid, cid).body<String>()
                            when (isJson(responseBodyVideo)) {
                                true -> {
                                    val videoJsonData = JSONObject(responseBodyVideo)
                                    Log.i(tag, "videoJsonData: $videoJsonData")
                                    // Only the first durl entry is used. For example, a durl array
                                    // of three entries gives urlsCount 3 and the url of entry 0,
                                    // while a missing array gives 0 and leaves the url null.
                                    val urlsCount = videoJsonData.optJSONObject("data")?.optJSONArray("durl")?.length() ?: 0

                                    if (urlsCount > 0) {
                                        bilibiliVideoUrl = videoJsonData.optJSONObject("data")?.optJSONArray("durl")?.optJSONObject(0)?.optString("url")
                                    }
                                }
                                // A play-URL reply that is not JSON throws away the title already
                                // read, so the result is (null, null).
                                false -> title = null
                            }
                        }
                    }
                    false -> title = null
                }

                // The result is always delivered on the main thread, even when a request failed
                withContext(Dispatchers.Main) {
                    Log.i(tag, "bilibiliVideoUrl: $bilibiliVideoUrl")
                    delegate?.didRecieveDataUpdate(title, bilibiliVideoUrl)
                    callback(title, bilibiliVideoUrl)
                }
            }

        } catch (error: Exception) {
            // This catch sees only exceptions raised while the coroutine is being started.
            // Failures inside the coroutine go to the handler above.
            Log.e("requestData - error", error.message ?: "")
            callback(null, null)
        }
    }
}
