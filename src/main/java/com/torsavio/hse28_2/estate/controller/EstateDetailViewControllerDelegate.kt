/*
 * Callbacks for estate detail data updates at an adapter position and for favourite clicks.
 */
package com.torsavio.hse28_2.estate.controller

import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

interface  EstateDetailViewControllerDelegate {
    fun didDataUpdate(detail: Detail?, adapterPosition: Int)
    fun didClickFav(position: Int)
}
