// Stand-in for the Places SDK's Autocomplete (com.google.android.libraries.places.widget, absent from the served places 6.x): only the member the map screens call.
package com.google.android.libraries.places.widget

import android.content.Intent
import androidx.core.content.IntentCompat
import com.google.android.libraries.places.api.model.Place

/** Reads the place that a place search put into its result intent. */
object Autocomplete {
    const val EXTRA_PLACE = "places/selected_place"

    @JvmStatic
    fun getPlaceFromIntent(intent: Intent): Place =
        requireNotNull(IntentCompat.getParcelableExtra(intent, EXTRA_PLACE, Place::class.java)) { "no place in the result" }
}
