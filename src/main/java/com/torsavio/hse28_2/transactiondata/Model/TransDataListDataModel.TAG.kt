/*
 * One-constant enum; its dollar-sign name needs backticks whenever Kotlin code refers to it.
 */
package com.torsavio.hse28_2.transactiondata.Model

enum class `TransDataListDataModel$TAG` {
    GetTransDataList
}
