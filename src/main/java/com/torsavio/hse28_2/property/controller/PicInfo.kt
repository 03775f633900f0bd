/*
 * Holds one picture or video entry: a required URL, plus an optional caption, type, YouTube id and
 * preview.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.property.model.propertyListItem.Property_Key

/**
 * Only url must be given; the other fields default to null, and isYoutubeShort defaults to false.
 */
data class PicInfo(val url: String,
                   val caption: String? = null,
                   val type:Property_Key.PICTYPE? = null,
                   val youtubeId: String? = null,
                   val preview: String? = null, val isYoutubeShort: Boolean = false)
