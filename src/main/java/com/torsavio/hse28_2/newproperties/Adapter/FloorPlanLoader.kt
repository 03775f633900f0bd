/*
 * Rebuilds a floor-plan section holder's three parallel lists of image URLs, captions and types
 * from the cards of its card slider, then logs their sizes. The list filling runs on the caller's
 * dispatcher, and only the logging switches to Dispatchers.Main.
 */
package com.torsavio.hse28_2.newproperties.Adapter

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FloorPlanLoader(
        val holder: NewHomesDetailAdapter.FloorPlanSectionHolder,
        val adapter: NewHomesDetailAdapter) {

    suspend fun load() {
        // Clearing first keeps the indices given below aligned with the lists; without it a second
        // load would append duplicates after the old entries.
        holder.imagesList.clear()
        holder.captionList.clear()
        holder.typeList.clear()

        // Each card remembers its picture's index so a click can open the slider at that picture
        holder.cardSlider?.cards?.forEach { card ->
            card?.appendObject?.let { item ->
                item.customPosition = holder.imagesList.size
                // A missing URL or caption becomes an empty string rather than being skipped, so
                // all three lists stay the same length and entry i belongs to the card with
                // customPosition i.
                holder.imagesList.add(item.details?.main?.url ?: "")
                holder.captionList.add(item.details?.main?.desc ?: "")
                holder.typeList.add("FLOORPLAN")
            }
        }

        withContext(Dispatchers.Main) {
            Log.i(adapter.logTag(), "imagesList:${holder.imagesList.size}")
            Log.i(adapter.logTag(), "captionList:${holder.captionList.size}")
        }
    }

}
