/*
 * Holds one filter option as a mutable record: a key and value, optional remarks and child
 * options, two free parameters, a Config, and selection and type flags. The secondary constructors
 * fill the leading fields and leave the rest at their defaults.
 */
package com.torsavio.hse28_2.basic.controller.Filter

import app.menu.Config

data class FilterItem(
    var key: String? = null,
    var value: String? = null,
    var remarks: String? = null,
    var children: List<FilterItem>? = null,
    var param_1: String? = null,
    var param_2: String? = null,
    var config: Config? = null,
    var selected: Boolean = false,
    var isByText : Boolean = false,
    var isCustom: Boolean = false
) {
    constructor(key: String, value: String) : this(key, value, null)

    constructor(key: String, value: String, remarks: String?) : this(key, value, remarks, null)

    /**
     * The cast to String? selects the param_1 constructor rather than the Config one, since a bare
     * null would match both.
     */
    constructor(key: String, value: String, remarks: String?, children: List<FilterItem>?) :
            this(key, value, remarks, children, null as String?)

    constructor(key: String, value: String, remarks: String?, children: List<FilterItem>?, param_1: String?) :
            this(key, value, remarks, children, param_1, null)

    constructor(key: String, value: String, remarks: String?, children: List<FilterItem>?, config: Config?) :
            this(key, value, remarks, children, null, null, config)
}
