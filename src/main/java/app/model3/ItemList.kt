package app.model3

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Its fixed element type lets a JSON array be read straight into it.
 */
@Parcelize
class ItemList : ArrayList<AboutInfoTablePairsItem>(), Parcelable
