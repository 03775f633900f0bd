/*
 * Lets the host of the detail screen learn about favourites through didClickFav.
 */
package com.torsavio.hse28_2.simple.controller

interface SimpleDetailViewControllerDelegate {
    // required
    fun didClickFav()
}
