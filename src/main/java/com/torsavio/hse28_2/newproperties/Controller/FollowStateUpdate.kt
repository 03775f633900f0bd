/*
 * Stores the follow state and mirrors it onto the optional follow button.
 */
package com.torsavio.hse28_2.newproperties.Controller

fun NewHomesDetailViewController.applyFollowState(isFollow: Boolean) {
    this.followInitial = isFollow
    this.followButton?.isChecked = isFollow
}
