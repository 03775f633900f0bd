/*
 * Declares one no-argument callback, didRefresh, for an implementer.
 */
package com.torsavio.hse28_2.member.comment.adapter

interface CommentListAdapterDelegate {
    fun didRefresh ()
}
