package app.model3

import android.os.Parcelable

import kotlinx.parcelize.Parcelize

/**
 * Being a concrete ArrayList subclass lets Gson decode a top-level JSON array into this type
 * directly.
 */
@Parcelize
class BonusExclusionsList : ArrayList<BonusExclusionsItem>(), Parcelable
