/*
 * Turns one optional NewsItem into LiveData fields that a news list cell can bind to, plus an
 * optional tap callback. All of the work happens once, in the init block. Each field's declared
 * default is replaced with a LiveData seeded from the item. When the item is null, the field gets
 * an empty string or an empty list instead. Bound views see the values from construction unless
 * something later reassigns these public vars.
 */
package com.torsavio.hse28_2.news.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.detail2.MatchCat
import app.detail2.NewsItem

/**
 * Both arguments may be null. A null item yields a cell whose text fields are all empty strings.
 */
class NewsListCellViewModel (newsListItem: NewsItem?, cellPressed: (() -> Unit)? = null) : ViewModel()
{

    /**
     * Assigned only when the constructor gets a non-null item. Otherwise, reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newsListItem: NewsItem
    var picUrl:         MutableLiveData<String> = MutableLiveData()
    var picUrlLarge:    MutableLiveData<String> = MutableLiveData()
    var content:        MutableLiveData<String> = MutableLiveData()
    var detailUrl:      MutableLiveData<String> = MutableLiveData()
    var title:          MutableLiveData<String> = MutableLiveData()
    var date:           MutableLiveData<String> = MutableLiveData()
    var hasYoutube:     MutableLiveData<String> = MutableLiveData()
    var newsCategoryItem: MutableLiveData<String> = MutableLiveData()

    var searchMatchCats: MutableLiveData<List<MatchCat>> = MutableLiveData()
    var searchEditBy: MutableLiveData<String> = MutableLiveData()
    var searchViews: MutableLiveData<String> = MutableLiveData()
    var searchTimesAgo: MutableLiveData<String> = MutableLiveData()
    var searchDate: MutableLiveData<String> = MutableLiveData()
    var searchShareTimes: MutableLiveData<String> = MutableLiveData()
    var searchLikeTimes: MutableLiveData<String> = MutableLiveData()
    var useBigPicture: MutableLiveData<String> = MutableLiveData()
    /**
     * Each pair is a source key and its display text, so the view can style every entry by where
     * it came from.
     */
    var tagViewShareLike: MutableLiveData<List<Pair<String,String>>> = MutableLiveData()

    var cellPressed: (() -> Unit)?

    init {
        if (newsListItem != null) { this.newsListItem = newsListItem }

        // A null anywhere in the safe-call chain makes isEmpty() return null, which is not false.
        // So a missing url and an empty url both end as "". For example, "" gives "", and "a.jpg"
        // gives "a.jpg".
        if (newsListItem != null && newsListItem.coverPicture?.thumbnail?.url?.isEmpty() == false) {
            this.picUrl     = MutableLiveData(newsListItem.coverPicture?.thumbnail?.url)
        } else {
            this.picUrl     = MutableLiveData("" )
        }

        if (newsListItem != null && newsListItem.coverPicture?.main?.url?.isEmpty() == false) {
            this.picUrlLarge = MutableLiveData(newsListItem.coverPicture?.main?.url)
        } else {
            this.picUrlLarge = MutableLiveData("" )
        }

        if (newsListItem != null) {
            // The description is trimmed, so leading and trailing whitespace never reaches the
            // cell.
            this.content    = MutableLiveData(newsListItem.searchDesc.trim())
            this.detailUrl  = MutableLiveData(newsListItem.searchUrl)
            this.hasYoutube = MutableLiveData(newsListItem.hasYoutube)
            // Titles mentioning this phrase get a fixed prefix
            var titleOne: String
            // This is a plain substring test. When it matches, the full original title follows the
            // prefix unchanged.
            if (newsListItem.searchTitle.contains("新盤變招賣")) {
                titleOne = "One innovale Cabanna " + newsListItem.searchTitle
            } else {
                titleOne =  newsListItem.searchTitle
            }
            this.title          = MutableLiveData(titleOne)
            this.date           = MutableLiveData(newsListItem.detail.date)
            this.newsCategoryItem = MutableLiveData(newsListItem.searchCat  ?: "")

            // The list is copied into a new mutable list, and a null list becomes empty rather
            // than null.
            this.searchMatchCats = MutableLiveData(newsListItem.searchMatchCats?.toMutableList() ?: mutableListOf())
            this.searchEditBy = MutableLiveData(newsListItem.searchEditBy)
            this.searchViews = MutableLiveData(newsListItem.searchViews)
            this.searchTimesAgo = MutableLiveData(newsListItem.searchTimesAgo)
            this.searchDate = MutableLiveData(newsListItem.searchDate)
            this.searchShareTimes = MutableLiveData(newsListItem.searchShareTimes)
            this.searchLikeTimes = MutableLiveData(newsListItem.searchLikeTimes)
            this.useBigPicture = MutableLiveData(newsListItem.useBigPicture)
            // The order is: editor, then one entry per detail match category, then time ago,
            // views, shares and likes. An item with two categories yields six pairs. The
            // categories here come from detail.matchCats, while searchMatchCats above uses the
            // search list.
            var tagViewShareLikes: MutableList<Pair<String,String>> = mutableListOf()
            tagViewShareLikes.add(Pair("searchEditBy", newsListItem.searchEditBy))
            newsListItem.detail.matchCats?.forEach {
                tagViewShareLikes.add(Pair("detailMatchCats", it.catName))
            }
            tagViewShareLikes.add(Pair("searchTimesAgo", newsListItem.searchTimesAgo))
            tagViewShareLikes.add(Pair("searchViews", newsListItem.searchViews))
            tagViewShareLikes.add(Pair("detailShareTimes", newsListItem.detail.shareTimes))
            tagViewShareLikes.add(Pair("detailLikeTimes", newsListItem.detail.likeTimes))
            this.tagViewShareLike =  MutableLiveData(tagViewShareLikes)
        } else {
            // This branch does not assign tagViewShareLike, so it keeps the default
            // MutableLiveData with no value set, unlike the fields here that get "".
            this.content    = MutableLiveData("" )
            this.detailUrl  = MutableLiveData("" )
            this.hasYoutube = MutableLiveData("" )
            this.title      = MutableLiveData("" )
            this.date       = MutableLiveData("" )
            this.newsCategoryItem = MutableLiveData("")
            this.searchMatchCats = MutableLiveData(mutableListOf())
            this.searchEditBy = MutableLiveData("")
            this.searchViews = MutableLiveData("")
            this.searchTimesAgo = MutableLiveData("")
            this.searchDate = MutableLiveData("")
            this.searchShareTimes = MutableLiveData("")
            this.searchLikeTimes = MutableLiveData("")
            this.useBigPicture = MutableLiveData("")
        }
        // The callback is stored as given and may be null. This class never invokes it.
        this.cellPressed= cellPressed
    }

}
