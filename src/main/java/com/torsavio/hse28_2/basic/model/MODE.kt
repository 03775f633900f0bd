/*
 * Two modes, HK and CN; no behaviour is attached to either.
 */
package com.torsavio.hse28_2.basic.model

enum class MODE {
    HK, CN
}
