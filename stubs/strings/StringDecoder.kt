// Stand-in for the app's decoder of hidden strings: it decodes nothing and returns the id as text.
package strings

object StringDecoder {
    fun decode(id: Long) = id.toString()
}
