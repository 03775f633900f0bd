package com.torsavio.hse28_2.utils

/** The kind of file a picture or recording is saved as (its extension follows it). */
enum class MediaType {
    IMAGE,
    VIDEO
}
