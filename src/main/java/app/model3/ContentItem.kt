/*
 * Holds one Gson-mapped JSON record that Android components can pass along as a Parcelable.
 */
package app.model3

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

@Parcelize
data class ContentItem(
    @SerializedName("field_name") val fieldName: String,
    @SerializedName("encode") val encode: String,
    @SerializedName("hide_word") val hideWord: String,
    @SerializedName("url") var url: String,
    @SerializedName("word") val word: String
) : Parcelable
{
    override fun toString(): String
    {
        // url is a var, so this text, equals and hashCode follow its latest value.
        return "content(fieldName=$fieldName, encode=$encode, hideWord=$hideWord, url=$url, word=$word)"
    }
}
