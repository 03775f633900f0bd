package com.torsavio.hse28_2.newproperties.Adapter

import com.torsavio.hse28_2.newproperties.Adapter.NewHomesDetailAdapter.PictureListHolder
import app.discount.OtherDiscount
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class LoadPicturesCoroutine(
    private val holder: PictureListHolder,
    private val mDiscount: OtherDiscount?,
    private val adapter: NewHomesDetailAdapter,
) {
    suspend operator fun invoke() {
        // Lists are cleared first so a rebind replaces the pictures rather than appending
        // duplicates.
        holder.imageUrls.clear()
        holder.captions.clear()
        holder.picTypes.clear()

        // Only cards with a picDetail are added, and each stores its index in the filled lists,
        // so a stored position matches the lists even when earlier cards lack one.
        mDiscount?.cardsSlider?.cards?.forEachIndexed { index, it ->
            it?.picDetail?.let { picDetail ->
                picDetail.position = holder.imageUrls.size
                holder.imageUrls.add(picDetail.main?.url ?: "")
                holder.captions.add(picDetail.main?.description ?: "")
                holder.picTypes.add("PIC")
            }
        }
        // The log step runs on the main thread, after all three lists are filled.
        withContext(Dispatchers.Main) {
            imageCaptionLogCoroutine(
                adapter,
                holder
            )
        }
    }
}
