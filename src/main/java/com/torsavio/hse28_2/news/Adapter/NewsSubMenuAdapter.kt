/*
 * Holds only an enum of two row kinds: text view and radio button.
 */
package com.torsavio.hse28_2.news.Adapter

class NewsSubMenuAdapter() {
    enum class ITEMTYPE {
        TEXTVIEW, RADIOBUTTON
    }
}
