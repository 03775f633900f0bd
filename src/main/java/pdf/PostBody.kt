/*
 * Holds an optional list of string pairs, null by default, and is Parcelable.
 */
package pdf

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

@Parcelize
data class PostBody(val data: List<Pair<String, String>>? = null) : Parcelable
