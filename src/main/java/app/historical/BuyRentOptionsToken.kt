/*
 * Gson type token for parsing buy/rent options JSON into a List<PairData>.
 */
package app.historical

import com.google.gson.reflect.TypeToken
import historical.data.PairData

class BuyRentOptionsToken: TypeToken<List<PairData>>()
