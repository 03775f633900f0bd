/*
 * Callbacks through which the comment delete data model reports either a failure or a success,
 * along with the action tag and comment id.
 */
package com.torsavio.hse28_2.basic.controller.commentlist

interface CommentListAction_DataModelDelegate {
    fun didCommentListActionFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel :Boolean?)
    fun didCommentListActionSubmit(tag: CommentListAction_DataModel.TAG, comment_id : String)
}
