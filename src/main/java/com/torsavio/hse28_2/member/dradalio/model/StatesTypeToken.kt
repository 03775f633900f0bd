/*
 * Gives Gson the generic List<DataItem> type for parsing the States array.
 */
package com.torsavio.hse28_2.member.dradalio.model

import app.form.DataItem
import com.google.gson.reflect.TypeToken

class StatesTypeToken : TypeToken<List<DataItem>>()
