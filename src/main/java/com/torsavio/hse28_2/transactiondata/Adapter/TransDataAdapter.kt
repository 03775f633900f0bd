package com.torsavio.hse28_2.transactiondata.Adapter

import androidx.recyclerview.widget.RecyclerView

abstract class TransDataAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * View-type keys; any ordinal used as an int view type shifts if entries are reordered or
     * inserted.
     */
    enum class TAG {
        VIEW_TYPE_ITEM,
        VIEW_TYPE_DETAIL_ITEM,
        VIEW_TYPE_LOADING,
        VIEW_TYPE_NEWS,
        VIEW_TYPE_WHATSAPP,
        VIEW_TYPE_MAP,
        VIEW_TYPE_TAB,
        VIEW_TYPE_POPULAR_ESTATES_DEAL_DATA,
        VIEW_TYPE_PAGE,
        VIEW_TYPE_HEADER,
        VIEW_TYPE_HEADER_NAVIGATIONS,
        VIEW_TYPE_MENU,
        VIEW_TYPE_INFO,
        VIEW_TYPE_POPULAR_ESTATES,
        VIEW_TYPE_BUY_RENT,
        VIEW_TYPE_TITLE,
        VIEW_TYPE_UNITS_DEAL_HISTORY,
        VIEW_TYPE_AGENTAD,
        VIEW_TYPE_FLOOR_PLAN,
        VIEW_TYPE_PICS,
        VIEW_TYPE_PICS_VIDEO
    }


    /**
     * Always throws NullPointerException, whatever list is passed, including an empty one.
     */
    fun replaceData(newData: List<Any>){
        throw  NullPointerException()
    }
}
