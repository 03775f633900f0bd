/*
 * Enum matching the propertymapsearchgov TAG, declared separately in this package.
 */
package com.torsavio.hse28_2.propertymapsearchwayz.model

enum class TAG {
  requestDataNew,
  findNewProperty
}
