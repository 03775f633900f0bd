/*
 * Holds the comment list as LiveData for the screen. Both getter pairs return the same instance,
 * which setCommentListsLive can replace.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CommentListViewModel: ViewModel() {
    private var commentListsLive = MutableLiveData<List<Any>>()

    fun setCommentListsLive(commentListsLive: MutableLiveData<List<Any>>) {
        // Replacing the instance leaves observers of the old one without any later updates.
        this.commentListsLive = commentListsLive
    }

    fun getCommentListsLive(): MutableLiveData<List<Any>> {
        return commentListsLive
    }

    fun getItemsLiveList() = commentListsLive
    /**
     * Updates the current LiveData instance, so its observers see the new items.
     */
    fun setItemsLiveList(items: List<Any>?){
        // Assigning value must happen on the main thread, and a null list is stored as given.
        commentListsLive.value = items
    }
}
