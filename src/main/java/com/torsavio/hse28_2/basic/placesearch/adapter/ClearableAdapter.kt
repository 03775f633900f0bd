package com.torsavio.hse28_2.basic.placesearch.adapter

/**
 * Lightweight interface to allow adapters to expose a clear-all method.
 */
interface ClearableAdapter {
    /**
     * Implementations should drop every item they hold.
     */
    fun clearAll()
}
