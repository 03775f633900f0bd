/*
 * Holds one JSON object for an agreement sign view. Gson's SerializedName binds each Kotlin
 * property to its JSON key, so a property can be renamed without changing the wire format.
 */
package agreement

import com.google.gson.annotations.SerializedName

/**
 * Only contacts is nullable; the four flags, the Int signTermId and the remaining strings are
 * declared non-null.
 */
data class AgreementSignView(
    @SerializedName("action")
    val action: String,
    @SerializedName("buyLease")
    val buyLease: String,
    @SerializedName("Contacts")
    val contacts: List<Contact2>?,
    @SerializedName("is_mobile")
    val isMobile: Boolean,
    @SerializedName("isSignView")
    val isSignView: Boolean,
    @SerializedName("isTermSignView")
    val isTermSignView: Boolean,
    @SerializedName("isWithAgency")
    val isWithAgency: Boolean,
    @SerializedName("sign_term_id")
    val signTermId: Int,
    @SerializedName("signViewFrom")
    val signViewFrom: String,
    @SerializedName("type")
    val type: String
)
