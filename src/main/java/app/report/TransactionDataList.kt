/*
 * A named list type whose elements are TransactionDataListItem records.
 */
package app.report

class TransactionDataList : ArrayList<TransactionDataListItem>()
