/*
 * Switches to the main dispatcher and runs CloseCallbackCoroutine there, so the completion
 * callback fires on the main thread.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CloseSubmitCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() = withContext(Dispatchers.Main) { CloseCallbackCoroutine(controller).invoke() }
}
