/*
 * A second List<DataItem> type token, used when parsing States for the selected-estate search.
 */
package com.torsavio.hse28_2.member.dradalio.model

import app.form.DataItem
import com.google.gson.reflect.TypeToken

class StatesTypeTokenAlt : TypeToken<List<DataItem>>()
