/*
 * Names a list of agreement items.
 */
package app.agreement

import java.util.ArrayList

/**
 * Subclassing fixes the element type so reflection can read it.
 */
class ItemList : ArrayList<AgreementListItem>()
