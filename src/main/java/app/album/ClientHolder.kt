/*
 * Holds one OkHttpClient, created when the holder is constructed.
 */
package app.album

class ClientHolder {
    val client = okhttp3.OkHttpClient()
}
