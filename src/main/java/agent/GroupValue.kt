/*
 * Gson model for one group entry whose six fields all arrive as strings, so limitation and
 * percentage must be parsed before any arithmetic.
 */
package agent

import com.google.gson.annotations.SerializedName

data class GroupValue(
        @SerializedName("desc")
        val desc: String,
        @SerializedName("id")
        val itemId: String,
        @SerializedName("limitation")
        val limitation: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("percentage")
        val percentage: String,
        @SerializedName("show_scheme_id")
        val showSchemeId: String
){
        /**
         * Labels itemId as id, matching the JSON key rather than the property name.
         */
        override fun toString(): String {
                return "GroupValue(desc=$desc, id=$itemId, limitation=$limitation, name=$name, percentage=$percentage, showSchemeId=$showSchemeId)"
        }
}
