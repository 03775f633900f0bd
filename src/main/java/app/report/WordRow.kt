/*
 * One row as a list of untyped Any values, which callers must cast.
 */
package app.report

class WordRow : ArrayList<Any>()
