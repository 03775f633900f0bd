package network

import com.torsavio.hse28_2.basic.model.AppConfig
import okhttp3.OkHttpClient

/**
 * The one OkHttp client that images are loaded with (Glide's OkHttp loader). It sends the app's
 * cookies, so pictures behind the site session load as on the site.
 */
class HttpClientProvider private constructor() {
    private val okHttpClient: OkHttpClient by lazy {
        val builder = OkHttpClient.Builder()
        AppConfig.cookieJar?.let { builder.cookieJar(it) }
        builder.build()
    }

    fun getClient(): OkHttpClient = okHttpClient

    companion object {
        private val shared by lazy { HttpClientProvider() }

        @JvmStatic
        fun getInstance(): HttpClientProvider = shared
    }
}
