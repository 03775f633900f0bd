/*
 * Gson fills FormInfo from the event's JSON, matching each field to its snake_case key through
 * @SerializedName. Every field is nullable and defaults to null, so an absent key leaves null
 * instead of failing. Dates, the reminder and the cancellation flag stay raw strings, and
 * durations holds nested Duration entries.
 */
package auctiondata

import com.google.gson.annotations.SerializedName

/** An auction event as load_auction_event_modal / submit_auction answer it (the auction form's data). */
data class FormInfo(
    @SerializedName("id") val id: String? = null,
    @SerializedName("event_name") val eventName: String? = null,
    @SerializedName("event_name_eng") val eventNameEng: String? = null,
    @SerializedName("address") val address: String? = null,
    @SerializedName("address_eng") val addressEng: String? = null,
    @SerializedName("summary") val summary: String? = null,
    @SerializedName("date_start") val dateStart: String? = null,
    @SerializedName("durations") val durations: List<Duration?>? = null,
    @SerializedName("selected_duration") val selectedDuration: String? = null,
    @SerializedName("reminder") val reminder: String? = null,
    @SerializedName("auction_cancelled") val auctionCancelled: String? = null,
) {
    /**
     * One entry of durations, an id and name pair; the list itself and each of its elements may be
     * null.
     */
    data class Duration(@SerializedName("id") val id: String? = null, @SerializedName("name") val name: String? = null)
}
