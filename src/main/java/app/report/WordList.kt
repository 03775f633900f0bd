/*
 * A named list of untyped Any elements, which callers must cast themselves.
 */
package app.report

class WordList : ArrayList<Any>()
