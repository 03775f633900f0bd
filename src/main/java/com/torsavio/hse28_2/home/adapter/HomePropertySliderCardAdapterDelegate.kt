/*
 * Declares slider card callbacks, each tagged with a HOME_SLIDER_TYPE: one takes a URL, the other
 * an optional AppNavigation.
 */
package com.torsavio.hse28_2.home.adapter

import app.search.AppNavigation

interface HomePropertySliderCardAdapterDelegate {
    fun didSelectItem(
        type: HOME_SLIDER_TYPE,
        url: String,
    )

    fun didSelectItemNavigateToView(
        type: HOME_SLIDER_TYPE,
        appNavigation: AppNavigation?,
    )
}
