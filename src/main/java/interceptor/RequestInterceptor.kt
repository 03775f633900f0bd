package interceptor

import android.util.Log
import okhttp3.Interceptor
import okhttp3.Response

/**
 * The interceptor of FileDownloader's client: logs each call with its status and time. It leaves
 * requests and bodies as they are, since the same client downloads files.
 */
object RequestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val start = System.nanoTime()
        val response = chain.proceed(request)
        Log.d("RequestInterceptor", "${request.method} ${request.url} -> ${response.code} (${(System.nanoTime() - start) / 1_000_000} ms)")
        return response
    }
}
