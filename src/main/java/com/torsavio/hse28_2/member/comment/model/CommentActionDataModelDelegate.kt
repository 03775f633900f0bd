/*
 * Callbacks through which CommentActionDataModel reports a deleted comment or an error.
 */
package com.torsavio.hse28_2.member.comment.model

interface CommentActionDataModelDelegate {
    fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?, tag: String? = null)
    fun didDeleteComment(result: String?)
}
