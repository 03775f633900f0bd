// Stand-in for WhyNotImageCarousel (org.imaginativeworld.whynotimagecarousel, not served here): only the members this app calls.
package org.imaginativeworld.whynotimagecarousel.model

enum class CarouselGravity { START, CENTER }
