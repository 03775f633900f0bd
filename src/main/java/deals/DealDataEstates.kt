package deals

import com.google.gson.JsonObject

/** The estates of a district's deals ("district_deals"."cat_arr"), kept as the server sends them. */
class DealDataEstates : ArrayList<JsonObject>()
