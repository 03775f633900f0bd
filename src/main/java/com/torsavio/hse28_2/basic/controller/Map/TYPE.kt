/*
 * Names nine categories of nearby items, including schools, banks, hospitals and estates.
 */
package com.torsavio.hse28_2.basic.controller.Map

enum class TYPE {
    MTR, SCHOOL, BANK, HOSPITAL, MALL, RESTAURANT, supermarket, KMB_BUS, ESTATE;
}
