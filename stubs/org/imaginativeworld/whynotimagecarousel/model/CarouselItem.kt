// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel, not served here): only the members this app calls.
package org.imaginativeworld.whynotimagecarousel.model

import androidx.annotation.DrawableRes

/** One slide: an image (URL, fetched with [headers] when given, or a drawable) and its caption. */
data class CarouselItem @JvmOverloads constructor(
    val imageUrl: String? = null,
    val caption: String? = null,
    val headers: Map<String, String>? = null,
    @DrawableRes val imageDrawable: Int? = null
)
