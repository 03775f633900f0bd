/*
 * Plain class wrapping one property ID string, so two instances with the same ID are not equal.
 */
package com.torsavio.hse28_2.propertymapsearch.controller

class PropertyId(val propertyId:String)
