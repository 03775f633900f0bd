package com.torsavio.hse28_2.basic.controller.commentlist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CommentListViewModel: ViewModel() {
    private var commentListsLive = MutableLiveData<List<Any>>()

    /**
     * Any observers attached to the previous LiveData stay attached to it.
     */
    fun setCommentListsLive(commentListsLive: MutableLiveData<List<Any>>) {
        this.commentListsLive = commentListsLive
    }

    fun getCommentListsLive(): MutableLiveData<List<Any>> {
        return commentListsLive
    }

    fun getItemsLiveList() = commentListsLive
    /**
     * Replaces the LiveData instance rather than updating it, so observers of the old instance do
     * not see the new items.
     */
    fun setItemsLiveList(items: List<Any>?){
        val liveData : MutableLiveData<List<Any>> = MutableLiveData()
        liveData.value = items
        commentListsLive = liveData
    }
}
