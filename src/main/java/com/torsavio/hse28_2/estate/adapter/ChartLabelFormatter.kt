/*
 * Labels chart entries with titles from items, using the axis value truncated to an index; for
 * example, 2.7 reads items[2].
 */
package com.torsavio.hse28_2.estate.adapter

import app.chart2.ChartValues

import com.github.mikephil.charting.formatter.ValueFormatter

class ChartLabelFormatter(private val items: List<ChartValues>?) : ValueFormatter() {
            override fun getFormattedValue(value: Float): String {
                // An index out of range, a null list or a null title gives an empty label.
                return try {
                    return items?.get(value.toInt())?.title ?: ""
                } catch (error: Exception) {
                    ""
                };
            }
        }
