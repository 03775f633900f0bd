/*
 * Plain holder for one listing entry; position and detail may be null, and isOffice defaults to
 * false.
 */
package com.torsavio.hse28_2.newproperties.Controller

import app.model3.EstateDetail

class NewPropertyItem (val id: String,
                       val url: String,
                       val position: Int?,
                       val detail: EstateDetail?,
                       val isOffice: Boolean = false
) {

}
