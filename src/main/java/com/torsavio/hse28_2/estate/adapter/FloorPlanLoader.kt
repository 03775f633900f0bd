/*
 * Rebuilds the view holder's parallel image, caption and type-tag lists from the card slider's
 * floor-plan cards. For each card, it records in appendObject the index its image received.
 * CardSliderClickListener later reads that index to open the slider at the matching picture.
 */
package com.torsavio.hse28_2.estate.adapter

import android.util.Log

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

public class FloorPlanLoader(private val section: EstateDetailAdapter.DetailViewHolder, private val adapter : EstateDetailAdapter) {

    suspend fun load() {
        // Clearing all three lists first stops repeated loads from adding duplicates and keeps the
        // lists aligned by index.
        section.imageUrls.clear()
        section.captions.clear()
        section.typeTags.clear()

        // Process floor plan cards
        section.cardSlider?.cards?.forEach { card ->
            card?.appendObject?.let { append_obj ->
                append_obj.customPosition = section.imageUrls.size
                // customPosition is set just before this add, so it equals the new entry's index;
                // for example, the third card added gets 2. Missing URLs or captions still add
                // empty strings, which keeps the lists the same length.
                section.imageUrls.add(append_obj.picDetail?.main?.url ?: "")
                section.captions.add(append_obj.picDetail?.main?.desc ?: "")
                section.typeTags.add("FLOORPLAN")
            }
        }
        // Only the logging switches to the main dispatcher; the list changes above run on whatever
        // context called load.
        withContext(Dispatchers.Main) {
            Log.i(adapter.logTag,"imagesList:${section.imageUrls.size}")
            Log.i(adapter.logTag,"captionList:${section.captions.size}")
        }
    }
}
