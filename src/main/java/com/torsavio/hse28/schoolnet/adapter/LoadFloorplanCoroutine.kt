/*
 * Rebuilds the estate section's image URL, caption and tag lists from its slider cards, recording
 * in each card's appendObject its index in those lists.
 */
package com.torsavio.hse28.schoolnet.adapter

import android.util.Log
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LoadFloorplanCoroutine(
    private val estateSection: SchoolnetDetailAdapter.EstateSection,
    private val adapter: SchoolnetDetailAdapter
) {
    /**
     * Cards without an appendObject are skipped, so indexes follow the lists, not the cards: for
     * cards A, null, B, A gets 0 and B gets 1. Missing URLs or captions are stored as empty
     * strings, so all three lists stay the same length.
     */
    suspend fun load() {
        // Clear lists before Loading
        estateSection.imagesList.clear()
        estateSection.captionList.clear()
        estateSection.tagList.clear()

        //Loop All cards
        estateSection.cardSlider?.cards?.forEachIndexed { index, card ->
            val appendObject = card?.appendObject ?: return@forEachIndexed
            // Set custom position
            appendObject.customPosition = estateSection.imagesList.size
            // Get image urls
            estateSection.imagesList.add(appendObject.picDetail?.main?.url ?: "")
            // Get image captions
            estateSection.captionList.add(appendObject.picDetail?.main?.desc  ?: "")
            // Get tag
            estateSection.tagList.add("FLOORPLAN")
        }

        withContext(Dispatchers.Main) {
            Log.i(adapter.getLogTag(),"imagesList:" + estateSection.imagesList.size)
            Log.i(adapter.getLogTag(),"captionList:" + estateSection.captionList.size)
        }
    }
}
