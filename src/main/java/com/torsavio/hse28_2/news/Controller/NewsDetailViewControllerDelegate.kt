/*
 * Tells an implementer that news data changed for a given adapter position.
 */
package com.torsavio.hse28_2.news.Controller

import app.detail2.NewsItem

interface NewsDetailViewControllerDelegate {
    fun didDataUpdate(detailRender: NewsItem?, adapterPosition: Int)
}
