/*
 * Callbacks through which the chart data model delivers a parsed chart, possibly null, or a
 * failure.
 */
package com.torsavio.hse28_2.newproperties.Model

import chart.Chart

interface NewPropertiesActionDataModelDelegate {
    public fun didFailWithError(errorCode: String?, errorMsg: String, fatal: Boolean, redirectTo: String?, dismissVCOnCancel: Boolean?)
    public fun didGetChart(chart: chart.Chart?)
}
