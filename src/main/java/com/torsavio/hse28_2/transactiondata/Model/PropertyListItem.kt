package com.torsavio.hse28_2.transactiondata.Model

import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

/** One slide of the deal data page's carousel: a picture, or a video with its link and high-definition file. */
data class PropertyListItem(
    val imageUrl: String,
    val caption: String?,
    val picType: Property_Key.PICTYPE?,
    val videoUrl: String? = null,
    val mp4Hd: String? = null
)
