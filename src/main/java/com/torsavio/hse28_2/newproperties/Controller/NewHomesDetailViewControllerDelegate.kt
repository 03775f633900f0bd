/*
 * Callback for a favourite click, identified by the item's position.
 */
package com.torsavio.hse28_2.newproperties.Controller

interface NewHomesDetailViewControllerDelegate {
    fun didClickFav(position: Int)
}
