package nearby

/** A nearby search's result as the map list sheet receives it (it reads no fields of it). */
class NearbyItemsResult
