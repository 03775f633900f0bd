/*
 * A named list type whose elements are WordList lists of untyped values.
 */
package app.report

class NestedWordList : ArrayList<WordList>()
