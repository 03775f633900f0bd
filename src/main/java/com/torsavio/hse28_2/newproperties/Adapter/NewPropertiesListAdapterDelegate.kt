/*
 * Single callback through which a list adapter asks its delegate to reset data.
 */
package com.torsavio.hse28_2.newproperties.Adapter

interface NewPropertiesListAdapterDelegate {
    fun resetData()
}
