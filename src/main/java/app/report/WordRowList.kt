package app.report

/**
 * A named list type whose elements are WordRow rows of untyped values.
 */
class WordRowList : ArrayList<WordRow>()
