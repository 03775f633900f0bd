/*
 * Gson model pairing a name with a website string, read from keys name and website.
 */
package agent

import com.google.gson.annotations.SerializedName

data class SubValue(
        @SerializedName("name")
        val name: String,
        @SerializedName("website")
        val website: String
){
        override fun toString(): String {
                return "subValueValue(name=$name, website=$website)"
        }
}
