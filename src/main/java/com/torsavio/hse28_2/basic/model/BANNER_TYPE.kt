/*
 * Banner placements, each holding the spot name sent to the server as banner_spot_name.
 */
package com.torsavio.hse28_2.basic.model

enum class BANNER_TYPE(var type: String) {
    APP_ANDROID_SPLASH("SQ_APP_ANDROID_SPLASH"),
    APP_ANDROID_HOMEPAGE("SQ_APP_ANDROID_HOMEPAGE"),
    APP_ANDROID_MORTGAGE("SQ_APP_ANDROID_MORTGAGE"),
    APP_ANDROID_NEWS_DETAIL("SQ_APP_ANDROID_NEWS_DETAIL");
}
