/*
 * Concrete list type that lets Gson read a top-level JSON array of items.
 */
package estate

class PopularEstateList : ArrayList<PopularEstateListItem>()
