/*
 * Gson type token describing a nullable list of header navigation items.
 */
package com.torsavio.hse28_2.member.Model

import com.google.gson.reflect.TypeToken
import app.search.HeaderNavigationsItem

class AgentListTypeToken : TypeToken<List<HeaderNavigationsItem?>?>() {
}
