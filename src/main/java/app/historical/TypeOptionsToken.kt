/*
 * Gson type token for parsing index type options JSON into a List<PairData>.
 */
package app.historical

import com.google.gson.reflect.TypeToken
import historical.data.PairData

class TypeOptionsToken: TypeToken<List<PairData>>()
