/*
 * UsefulWords wraps the top-level "Words" JSON array as a list of Word trees.
 */
package app.wordbank.model

import com.google.gson.annotations.SerializedName

data class UsefulWords(
    @SerializedName("Words")
    var words: List<Word>
)
