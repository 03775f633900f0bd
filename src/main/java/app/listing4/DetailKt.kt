/*
 * Deep-copies a Detail2 through a JSON round trip, keeping null fields explicit.
 */
package app.listing4

import com.google.gson.Gson
import com.google.gson.GsonBuilder

internal fun Detail2.deepCopy(): Detail2 {
  return Gson().fromJson(GsonBuilder().serializeNulls().create().toJson(this), Detail2::class.java)
}
