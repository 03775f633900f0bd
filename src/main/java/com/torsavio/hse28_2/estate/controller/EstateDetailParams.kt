/*
 * Groups the optional inputs for an estate detail screen. Every field defaults to null or false,
 * so callers can name only the ones they need.
 */
package com.torsavio.hse28_2.estate.controller

import com.torsavio.hse28_2.basic.model.AppNavigationDataModel
import com.torsavio.hse28_2.estate.model.Estate.Detail.Detail

class EstateDetailParams(
        val id: String? = null,
        val url: String? = null,
        val position: Int? = null,
        val detail: Detail? = null,
        val isDistrict: Boolean = false,
        val application: AppNavigationDataModel.APPLICATION? = null,
        val isCommercial: Boolean = false
)
