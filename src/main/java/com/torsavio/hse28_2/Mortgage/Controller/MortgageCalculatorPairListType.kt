/*
 * A Gson TypeToken subclass that captures List<Pair<String, String>>, so deserialization keeps the
 * element type at runtime.
 */
package com.torsavio.hse28_2.Mortgage.Controller

import com.google.gson.reflect.TypeToken

class MortgageCalculatorPairListType: TypeToken<List<Pair<String, String>>>()
