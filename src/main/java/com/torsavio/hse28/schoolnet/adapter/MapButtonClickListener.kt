/*
 * Opens a map for a GoogleMap2 location when clicked. The AMapMode preference chooses between two
 * views. One is a native MapFragment centred on the coordinates and titled with the label. The
 * other is a WebviewMapFragment that gets two names split out of the label. Both are shown in the
 * schoolnet detail container through the adapter fragment's child fragment manager.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.view.View
import app.school.GoogleMap2
import com.google.android.gms.maps.model.LatLng
import com.torsavio.hse28_2.basic.controller.Filter.ThrottledClickListener
import com.torsavio.hse28_2.basic.controller.Map.MapFragment
import com.torsavio.hse28_2.basic.controller.Map.WebviewMapFragment
import com.torsavio.hse28_2.basic.model.AppUtils
import hk.com.squarefoot.app.R
import prefs.AppPreferences

// ---------- Map button click listener ─────────────────────────────────────────

class MapButtonClickListener(
    private val adapter: SchoolnetDetailAdapter,
    private val map: GoogleMap2,
) : ThrottledClickListener() {
    override fun onThrottledClick(v: View) {
        if (!AppPreferences.getBoolean("AMapMode")) {
            // Google Maps mode
            if (adapter.fragment.isAdded) {
                // requireContext throws when the fragment is not attached, so the event is logged
                // only while it is added. The map opens either way.
                AppUtils.logAppEvent(adapter.fragment.requireContext(), "map_fm_schoolnet_miniMap")
            }

            val mapFragment = MapFragment()
            // A missing latitude or longitude falls back to 0.0 instead of failing.
            mapFragment.setDefaultLatLng(
                LatLng((map.latitude?.toDouble() ?: 0.0), (map.longitude?.toDouble() ?: 0.0)),
            )
            mapFragment.title = map.label

            AppUtils.showFragment(
                R.id.schoolnet_detail_fragment_container,
                mapFragment,
                adapter.fragment.childFragmentManager,
                mapFragment.logTag,
            )
        } else {
            // WebView mode
            val rawLabel = (map.label ?: "").trim()
            // Every line-break form (CRLF, CR, NEL, line separator, paragraph separator) becomes
            // \n, so the newline split below catches each of them.
            val normalized = rawLabel
                .replace("\r\n", "\n").replace("\r", "\n")
                .replace("\u0085", "\n").replace("\u2028", "\n").replace("\u2029", "\n")
                .trim()
            // A pipe, ASCII or full-width, with any surrounding spaces takes priority over a
            // newline. limit 2 keeps everything after the first separator in the second part: "A ｜
            // B | C" gives "A" and "B | C".
            val parts = when {
                normalized.contains(Regex("""\s*[|｜]\s*""")) ->
                    normalized.split(Regex("""\s*[|｜]\s*"""), limit = 2)
                normalized.contains('\n') -> normalized.split('\n', limit = 2)
                else -> listOf(normalized)
            }.map { it.trim() }

            // A label with no separator fills nameCh only and leaves nameEn empty. An empty label
            // gives two empty strings.
            val nameCh = parts.getOrElse(0) { "" }
            val nameEn = parts.getOrElse(1) { "" }

            val webviewMapFm = WebviewMapFragment.newInstance(
                nameCh,
                map.latitude,
                map.longitude,
                "",
                nameEn,
            )
            AppUtils.showFragment(
                R.id.schoolnet_detail_fragment_container,
                webviewMapFm,
                adapter.fragment.childFragmentManager,
                webviewMapFm.logTag,
            )
        }
    }
}
