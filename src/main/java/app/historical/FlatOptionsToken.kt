/*
 * Gson type token for parsing flat-size options JSON into a List<PairData>.
 */
package app.historical

import com.google.gson.reflect.TypeToken
import historical.data.PairData

class FlatOptionsToken: TypeToken<List<PairData>>()
