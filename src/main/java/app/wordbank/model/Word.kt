/*
 * Word is one Gson-mapped node whose children list holds further Word nodes, so nesting of any
 * depth parses.
 */
package app.wordbank.model

import com.google.gson.annotations.SerializedName

/**
 * All fields, including ids and limits, are Strings that stay mutable after parsing.
 */
data class Word(
    @SerializedName("children")
    var children: List<Word>,
    @SerializedName("name")
    var name: String,
    @SerializedName("words_cat_limit")
    var wordsCatLimit: String,
    @SerializedName("words_chi")
    var wordsChi: String,
    @SerializedName("words_eng")
    var wordsEng: String,
    @SerializedName("words_father_cat")
    var wordsFatherCat: String,
    @SerializedName("words_id")
    var wordsId: String,
    @SerializedName("words_is_cat")
    var wordsIsCat: String,
    @SerializedName("words_userid")
    var wordsUserid: String
)
