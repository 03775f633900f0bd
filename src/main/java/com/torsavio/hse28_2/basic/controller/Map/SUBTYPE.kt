/*
 * Names six subtypes, five of them school or child-care levels, plus NA.
 */
package com.torsavio.hse28_2.basic.controller.Map

enum class SUBTYPE {
    PRIMARY, SECONDARY, KINDERGARTEN, KINDERGARTEN_CUM_CHILD_CARE_CENTRES, UNIVERSITY, NA
}
