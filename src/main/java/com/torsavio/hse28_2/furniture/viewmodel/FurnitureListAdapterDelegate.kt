/*
 * Declares a one-method callback that asks an implementer to refresh its data.
 */
package com.torsavio.hse28_2.furniture.viewmodel

public interface FurnitureListAdapterDelegate {
	fun refreshData()
}
