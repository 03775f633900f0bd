/*
 * Gson type token for parsing district options JSON into a List<PairData>.
 */
package app.historical

import com.google.gson.reflect.TypeToken
import historical.data.PairData

class DistrictOptionsToken: TypeToken<List<PairData>>()
