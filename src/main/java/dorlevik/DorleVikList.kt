/*
 * Named ArrayList of DorleVikListItem records, giving a concrete type to deserialize a JSON array
 * into.
 */
package dorlevik

import java.util.ArrayList

class DorleVikList : ArrayList<DorleVikListItem>()
