/*
 * Hides the controller's loading layout, or does nothing when it is null; it does not switch
 * dispatchers itself.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import com.torsavio.hse28_2.basic.model.setVisibleOrGone

internal class HideProgressLayoutCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() {
        controller.loadingLayout?.setVisibleOrGone(false)
    }
}
