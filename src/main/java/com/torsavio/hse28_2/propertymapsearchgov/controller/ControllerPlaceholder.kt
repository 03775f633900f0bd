/*
 * Declares an empty class with no state or behaviour.
 */
package com.torsavio.hse28_2.propertymapsearchgov.controller

class ControllerPlaceholder {

}
