package com.torsavio.hse28_2.member.ViewController

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.beltebex.model.Chart
import app.beltebex.model.ChartDesc
import app.beltebex.model.ChartSeries
import app.beltebex.model.ChartValue
import app.beltebex.model.Plan
import app.beltebex.model.VAxe
import app.binding.ToolbarBinding
import com.thejuki.kformmaster.model.BaseFormElement
import com.thejuki.kformmaster.model.FormButtonElement
import com.torsavio.hse28_2.basic.model.ContainerFormElement
import com.torsavio.hse28_2.basic.model.SingleSelectFormItem

// The plan statistics screen reads its toolbar, form elements and the statistic answer
// (member.statistic: Charts, their Datas series and Values) under these names.

val ToolbarBinding.tvTitle: TextView get() = tvToolBarTitle
val ToolbarBinding.btnBack: View get() = rlToolBarBack
/** The toolbar's right icon (the statistics' Excel download). */
val ToolbarBinding.ivAction: ImageView get() = ivToolBarRightIcon

/** The name of the chosen option (the option whose id is the value). */
fun SingleSelectFormItem.getSelectedName(): String = selectedLabel
var SingleSelectFormItem.enabled: Boolean
    get() = formEnabled
    set(v) { formEnabled = v; (formEditView ?: formItemView)?.isEnabled = v }

/** The chart row shows (its row takes no room while hidden). */
var ContainerFormElement.visible: Boolean
    get() = formVisible
    set(v) { formVisible = v; applyVisibility() }
/** The chart view the row shows in its container. */
fun ContainerFormElement.setChart(chart: View?) { selectedValue = chart }
fun ContainerFormElement.getChart(): Any? = selectedValue
var FormButtonElement.visible: Boolean
    get() = formVisible
    set(v) { formVisible = v; applyVisibility() }

val Chart.type: String? get() = chartId
val Chart.title: String? get() = chartTitle
val Chart.descs: List<ChartDesc>? get() = chartDescs
val Chart.series: List<ChartSeries>? get() = datas
val ChartDesc.key: String? get() = name
val ChartDesc.value: String? get() = desc
val ChartSeries.type: String? get() = seriesType
/** The vertical axis the series is drawn against (VAxe.id). */
val ChartSeries.yAxisId: String? get() = seriesIndex
val ChartSeries.name: String? get() = seriesTitle
val ChartSeries.color: String? get() = seriesColor
val ChartSeries.data: List<ChartValue>? get() = values
val ChartValue.date: String? get() = chartXAxisValue
val VAxe.id: String? get() = series
val Plan.id: String? get() = planId
/** A plan is named by its company. */
val Plan.name: String? get() = planCompany ?: planId
