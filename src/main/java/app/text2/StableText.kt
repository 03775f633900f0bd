/*
 * Implements CharSequence with no stored fields, overriding length, get and subSequence as the
 * interface requires.
 */
package app.text2

class StableText : CharSequence {

    override val length: Int
        get() {
            TODO("Not yet implemented")
        }

    override fun get(index: Int): Char {
        TODO("Not yet implemented")
    }

    override fun subSequence(startIndex: Int, endIndex: Int): CharSequence {
        TODO("Not yet implemented")
    }
}
