/*
 * A plain list of FloorsItem, so Gson can read a JSON array of floors into it.
 */
package com.torsavio.hse28_2.estate.model.Estate.Detail.FloorUnit

class Floors : ArrayList<FloorsItem>()
