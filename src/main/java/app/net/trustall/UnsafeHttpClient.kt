/*
 * Builds an OkHttpClient.Builder whose TLS socket factory uses a trust manager that forwards every
 * certificate check to the platform's default trust manager. Its hostname verifier rejects null
 * input and otherwise defers to the HttpsURLConnection default verifier. Any setup failure comes
 * out of createClient as a RuntimeException, and the caller adds further settings and builds the
 * client.
 */
package app.net.trustall

import android.annotation.SuppressLint
import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.CertificateException
import java.security.cert.X509Certificate
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.OkHttpClient

class UnsafeHttpClient {
    companion object {
        /**
         * A chain passes only if the default trust store accepts it, and any CertificateException
         * from that manager reaches the caller unchanged.
         */
        @SuppressLint("TrustAllX509TrustManager")
        class TrustAllManager : X509TrustManager {
            // Certificate checks are handed to the platform's default trust manager
            private val platformTrustManager: X509TrustManager =
                TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).run {
                    // A null KeyStore makes the factory load the system's default trust anchors.
                    // first() throws if the factory yields no X509TrustManager.
                    init(null as KeyStore?)
                    trustManagers.filterIsInstance<X509TrustManager>().first()
                }

            @Throws(CertificateException::class)
            override fun checkClientTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkClientTrusted(chain, authType)
            }

            @Throws(CertificateException::class)
            override fun checkServerTrusted(chain: Array<X509Certificate>, authType: String) {
                platformTrustManager.checkServerTrusted(chain, authType)
            }

            override fun getAcceptedIssuers(): Array<X509Certificate> {
                return platformTrustManager.acceptedIssuers
            }
        }

        fun verify(s:String?, session: SSLSession?):Boolean{
            // A missing hostname or session is rejected before reaching the default verifier.
            if (s == null || session == null) return false
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, session)
        }

        fun createClient(): OkHttpClient.Builder {
            try {
                // 使用自定义的TrustManager
                val trustAllCerts: Array<TrustManager> = arrayOf(TrustAllManager())

                val sslContext = SSLContext.getInstance("SSL")
                // Null key managers mean no client certificate is offered during the handshake.
                sslContext.init(null, trustAllCerts, SecureRandom())

                val sslSocketFactory = sslContext.socketFactory

                val builder = OkHttpClient.Builder()

                // OkHttp takes the trust manager alongside the factory, and passing the instance
                // installed in the context keeps the two in agreement.
                builder.sslSocketFactory(sslSocketFactory,trustAllCerts[0] as X509TrustManager)
                builder.hostnameVerifier { hostname, session ->
                    verify(hostname,session)
                }

                return builder
            } catch (e: Exception) {
                // Checked failures such as an unavailable algorithm or an init error are rethrown
                // unchecked.
                throw RuntimeException(e)
            }
        }
    }
}
