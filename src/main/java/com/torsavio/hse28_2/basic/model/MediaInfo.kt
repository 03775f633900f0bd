/*
 * Mutable record for one media entry; every field except url may be null.
 */
package com.torsavio.hse28_2.basic.model

data class MediaInfo(var url: String, var caption: String?, var type: Media.TYPE?, var youtubeId: String?, var preview: String?)
