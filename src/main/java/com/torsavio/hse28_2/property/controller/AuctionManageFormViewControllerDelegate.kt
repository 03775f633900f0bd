/*
 * Hands the auction form's CategoryItem choices back to the object that implements it.
 */
package com.torsavio.hse28_2.property.controller

import com.torsavio.hse28_2.basic.model.CategoryItem

interface AuctionManageFormViewControllerDelegate {
    fun didAuctionManageForm(adIsAuctionItems: List<CategoryItem>)
}
