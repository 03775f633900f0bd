/*
 * Only scopes a TAG enum of ten view-type names; the class itself holds no state or behaviour.
 */
package com.torsavio.hse28_2.transactiondata.Adapter

class TransDataDetailAdapter {
    enum class TAG {
        VIEW_TYPE_ITEM,
        VIEW_TYPE_DETAIL_ITEM,
        VIEW_TYPE_LOADING,
        VIEW_TYPE_NEWS,
        VIEW_TYPE_MAP,
        VIEW_TYPE_HEADER,
        VIEW_TYPE_MENU,
        VIEW_TYPE_INFO,
        VIEW_TYPE_BUY_RENT,
        VIEW_TYPE_TITLE
    }
}
