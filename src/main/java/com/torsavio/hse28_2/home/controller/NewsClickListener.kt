/*
 * On a throttled click, opens the news list page built from the url string in the news apiUrls
 * config, only while the controller is still added. A missing news or apiUrls object, or an empty
 * url, leaves the click with no effect. The carousel item is used only for the log line.
 */
package com.torsavio.hse28_2.home.controller

import android.util.Log
import android.view.View
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.model.AppConfig
import org.imaginativeworld.whynotimagecarousel.model.CarouselItem

class NewsClickListener(
	private val controller: HomeViewController,
	private val item: CarouselItem
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        Log.i(controller.logTag, "position:" + item.headers?.get("searchUrl"))
        if (controller.isAdded) {
            (AppConfig.configJson.optJSONObject("news"))?.let { newsConfig ->
                newsConfig.optJSONObject("apiUrls")?.let { apiUrlConfig ->
                    apiUrlConfig.optString("url").takeIf { it.isNotEmpty() }?.let { url ->
                        controller.shouldRefreshHome = false
                        controller.navigationDelegate
                            .openUrl("$url/news/?page=1&cat_ids=4122")
                    }
                }
            }
        }
    }
}
