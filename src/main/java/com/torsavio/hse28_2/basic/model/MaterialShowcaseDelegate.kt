/*
 * Callback the tour calls to close its host when a step is skipped.
 */
package com.torsavio.hse28_2.basic.model

interface MaterialShowcaseDelegate {
    fun close()
}
