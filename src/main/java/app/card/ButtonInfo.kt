/*
 * Holds a button's label, url, currency and nested ListModal from JSON, Parcelable through
 * @Parcelize.
 */
package app.card

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class ButtonInfo(
	@SerializedName("show_word")
	val showWord: String?,
	@SerializedName("url")
	val url: String?,
	@SerializedName("currency")
	val currency: String?,
	@SerializedName("ListModal")
	val listModal: ListModal?): Parcelable{
	/**
	 * Replaces the data-class toString, labelling the output Bttn.
	 */
	override fun toString(): String {
		return "Bttn(showWord=$showWord, url=$url, currency=$currency, listModal=$listModal)"
	}
}
