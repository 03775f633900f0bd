package com.torsavio.hse28_2.basic.controller.Map

import android.text.Html
import com.torsavio.hse28_2.basic.controller.Html.WebViewFragment

/**
 * The map page used in AMap mode: an in-app web page with the place's name, address and picture,
 * whose link hands the coordinates to the device's map app.
 */
object WebviewMapFragment {
    fun newInstance(
        name: String?,
        latitude: String?,
        longitude: String?,
        imageUrl: String? = null,
        address: String? = null,
        area: String? = null,
        isMRT: Boolean = false,
        catid: String? = null
    ): WebViewFragment {
        val title = Html.escapeHtml(name ?: "")
        val html = StringBuilder("<h3>$title</h3>")
        address?.takeIf { it.isNotEmpty() }?.let { html.append("<p>").append(Html.escapeHtml(it)).append("</p>") }
        area?.takeIf { it.isNotEmpty() }?.let { html.append("<p>").append(Html.escapeHtml(it)).append("</p>") }
        imageUrl?.takeIf { it.startsWith("http") }?.let { html.append("<img style=\"max-width:100%\" src=\"").append(Html.escapeHtml(it)).append("\"/>") }
        val lat = latitude?.toDoubleOrNull()
        val lng = longitude?.toDoubleOrNull()
        if (lat != null && lng != null) {
            html.append("<p><a href=\"geo:$lat,$lng?q=$lat,$lng($title)\">$lat, $lng</a></p>")
        }
        return WebViewFragment.create(title = name ?: "", content = html.toString())
    }
}
