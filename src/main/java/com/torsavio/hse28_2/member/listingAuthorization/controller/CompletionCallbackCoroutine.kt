/*
 * Runs the controller's completion callback, doing nothing when none is set.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

internal class CompletionCallbackCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() {
        controller.completionCallback?.invoke()
    }
}
