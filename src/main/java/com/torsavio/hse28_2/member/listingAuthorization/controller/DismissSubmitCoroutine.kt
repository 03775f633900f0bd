/*
 * Switches to the main dispatcher and runs DismissCallbackCoroutine there, so the completion
 * callback fires on the main thread.
 */
package com.torsavio.hse28_2.member.listingAuthorization.controller

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class DismissSubmitCoroutine(private val controller: LAArgeementInfoViewController) {
    suspend operator fun invoke() = withContext(Dispatchers.Main) { DismissCallbackCoroutine(controller).invoke() }
}
