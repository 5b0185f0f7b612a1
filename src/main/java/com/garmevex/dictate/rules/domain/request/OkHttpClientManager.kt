/*
 * Builds and holds one shared OkHttpClient whose TLS setup depends on
 * isServerAddressProductionOrRocks and the disablePinning flag. One setup uses TrustKit pinning
 * through OkHttp3Helper plus a RetryInterceptor; the other uses a TLS context whose trust manager
 * delegates to the platform trust store. The init block builds the first client, and
 * refreshCredential later rebuilds it from the current one through newBuilder, keeping its
 * interceptors, cache and timeouts. The RetryInterceptor gets a callback that runs
 * downloadCertificate and then refreshCredential, so after a certificate download instance returns
 * a freshly built client.
 */
package com.garmevex.dictate.rules.domain.request

import android.annotation.SuppressLint
import com.datatheorem.android.trustkit.TrustKit
import com.datatheorem.android.trustkit.pinning.OkHttp3Helper
import com.garmevex.dictate.rules.domain.request.helper.RetryInterceptor
import java.io.File
import java.net.URL
import java.security.KeyStore
import java.security.SecureRandom
import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Chunk length for the logger below; a 2500-character message prints as pieces of 1000, 1000 and
 * 500.
 */
private const val MAX_LOG_SIZE = 1000

/**
 * downloadCertificate receives documentsPath and two callbacks; this class passes the same
 * callback in both slots.
 */
class OkHttpClientManager(
    private val documentsPath: String,
    cacheDir: File,
    private val downloadCertificate: (String, () -> Unit, () -> Unit) -> Unit,
    disablePinning: Boolean = false,
    useRetry: Interceptor? = null
) {
    /**
     * Null only until init finishes; refreshCredential replaces it but never clears it.
     */
    private var okHttpClient: OkHttpClient? = null

    /**
     * Throws NullPointerException only when read before init stores the client; otherwise returns
     * the most recently built client, so reading it per request picks up refreshes.
     */
    val instance: OkHttpClient
        get() = okHttpClient
                ?: throw NullPointerException("okHttpClient is null and wasn't initialized")

    /**
     * Rebuilds from the current client, so interceptors, cache, timeouts and earlier SSL settings
     * carry over and only the TLS fields set here change. The branch depends on
     * isServerAddressProductionOrRocks alone, because disablePinning is only a constructor
     * parameter and is not stored. Does nothing if no client exists yet.
     */
    internal fun refreshCredential() {
        val okHttpClient = this.okHttpClient

        if (okHttpClient != null) {
            // Captured from the old client before rebuilding so it can be re-added if the new
            // builder lacks it.
            val retryInterceptor = okHttpClient.interceptors.find { it is RetryInterceptor }
            val newOkHttpClientBuilder = okHttpClient.newBuilder()

            if (isServerAddressProductionOrRocks()) {
                // Pinned socket factories for the API and S3 hosts
                val httpsProdUrl = URL("https://api.example")
                val client = httpsProdUrl.openConnection() as HttpsURLConnection

                client.sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(httpsProdUrl.host)

                val httpsS3Url = URL("https://s3-eu-west-1.amazonaws.com")
                val s3Client = httpsS3Url.openConnection() as HttpsURLConnection

                s3Client.sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(httpsS3Url.host)

                // TrustKit's pinning-aware factory and trust manager are set as a pair, as
                // OkHttp's sslSocketFactory overload requires.
                val socketFactory = OkHttp3Helper.getSSLSocketFactory()
                val trustManager = OkHttp3Helper.getTrustManager()

                newOkHttpClientBuilder.sslSocketFactory(socketFactory, trustManager)
                val pinningInterceptor = OkHttp3Helper.getPinningInterceptor()
                // Matched by class rather than identity, so a pinning interceptor of the same type
                // copied over by newBuilder prevents adding a second one.
                if (newOkHttpClientBuilder.interceptors().none { it.javaClass == pinningInterceptor.javaClass }) {
                    newOkHttpClientBuilder.addInterceptor(pinningInterceptor)
                }
                // 3xx responses are returned to the caller instead of being followed, for both
                // plain and HTTPS redirects.
                newOkHttpClientBuilder.followRedirects(false)
                newOkHttpClientBuilder.followSslRedirects(false)

                // Skipped when this exact interceptor is already in the copied list, so repeated
                // refreshes don't stack duplicates.
                if (retryInterceptor !== null && retryInterceptor !in newOkHttpClientBuilder.interceptors()) newOkHttpClientBuilder.addInterceptor(retryInterceptor)
            } else {
                // Create a trust manager that validates certificate chains with the system trust store
                val defaultTrustManager = systemTrustManager()
                // Each method forwards to the platform trust manager, so chains are checked
                // against the system store; SSLContext.init takes the manager in array form.
                val trustAllCerts = arrayOf<X509TrustManager>(object : X509TrustManager {
                    @SuppressLint("TrustAllX509TrustManager")
                    override fun checkClientTrusted(
                        chain: Array<out java.security.cert.X509Certificate>?,
                        authType: String?
                    ) {
                        defaultTrustManager.checkClientTrusted(chain, authType)
                    }

                    @SuppressLint("TrustAllX509TrustManager")
                    override fun checkServerTrusted(
                        chain: Array<out java.security.cert.X509Certificate>?,
                        authType: String?
                    ) {
                        defaultTrustManager.checkServerTrusted(chain, authType)
                    }

                    override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> =
                        defaultTrustManager.acceptedIssuers
                })

                // Install the trust manager
                val sslContext = SSLContext.getInstance("TLS")
                // Null key managers mean no client certificate is offered; trust comes only from
                // the delegating manager above.
                sslContext.init(null, trustAllCerts, java.security.SecureRandom())

                // Create an ssl socket factory with our trust manager
                val sslSocketFactory = sslContext.socketFactory
                newOkHttpClientBuilder.sslSocketFactory(
                    sslSocketFactory,
                    (trustAllCerts[0])
                )
                // Sets the platform default hostname checks, replacing any verifier carried over
                // from the old client.
                newOkHttpClientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
            }

            this.okHttpClient = newOkHttpClientBuilder.build()
        }
    }

    /**
     * Loads the default trust store (null KeyStore) and takes the first X509TrustManager; first()
     * throws NoSuchElementException if the platform returns none.
     */
    private fun systemTrustManager(): X509TrustManager =
        TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
            .apply { init(null as KeyStore?) }
            .trustManagers.filterIsInstance<X509TrustManager>().first()

    init {
        val logging = HttpLoggingInterceptor(
            object : HttpLoggingInterceptor.Logger {
                // Splits long messages into MAX_LOG_SIZE pieces for println. For 2500 characters
                // the loop runs i = 0, 1 and 2 and prints ranges 0-1000, 1000-2000 and 2000-2500,
                // with end clamped to the length on the last pass.
                override fun log(message: String) {
                    val maxLogSize = MAX_LOG_SIZE
                    if (message.length > maxLogSize) {
                        for (i in 0..(message.length / maxLogSize)) {
                            val start = i * maxLogSize
                            var end = (i + 1) * maxLogSize

                            end = if (end > message.length) message.length else end
                            println(message.substring(start, end))
                        }
                    } else {
                        println(message)
                    }
                }
            }
        )
        // At NONE the interceptor passes traffic through without calling the logger, so the
        // chunking above runs only if this level is raised.
        logging.level = HttpLoggingInterceptor.Level.NONE

        // Handed to RetryInterceptor. Because one callback fills both slots, refreshCredential and
        // completed run whatever outcome downloadCertificate reports. Refresh runs first so
        // completed already sees the rebuilt client through instance. The null check skips the
        // refresh if the callback fires before init stores a client.
        val updateCertificate: (() -> Unit) -> Unit = { completed ->
            val downloadCompleted = {
                if (okHttpClient != null)
                    refreshCredential()
                completed()
            }
            downloadCertificate.invoke(documentsPath, downloadCompleted, downloadCompleted)
        }

        // Application interceptors run in the order added: useRetry first, then the pinning
        // branch's RetryInterceptor and pinning interceptor, with logging last.
        val newOkHttpClientBuilder = OkHttpClient.Builder()

        if (useRetry != null) {
            newOkHttpClientBuilder.addInterceptor(useRetry)
        }

        // Pinning applies only when it is not disabled and isServerAddressProductionOrRocks holds;
        // otherwise the system-store TLS setup below is used.
        if (disablePinning || !isServerAddressProductionOrRocks()) {
            // Create a trust manager that validates certificate chains with the system trust store
            val defaultTrustManager = systemTrustManager()
            val trustAllCerts = arrayOf<X509TrustManager>(object : X509TrustManager {
                @SuppressLint("TrustAllX509TrustManager")
                override fun checkClientTrusted(
                    chain: Array<out java.security.cert.X509Certificate>?,
                    authType: String?
                ) {
                    defaultTrustManager.checkClientTrusted(chain, authType)
                }

                @SuppressLint("TrustAllX509TrustManager")
                override fun checkServerTrusted(
                    chain: Array<out java.security.cert.X509Certificate>?,
                    authType: String?
                ) {
                    defaultTrustManager.checkServerTrusted(chain, authType)
                }

                override fun getAcceptedIssuers(): Array<java.security.cert.X509Certificate> =
                    defaultTrustManager.acceptedIssuers
            })

            // Install the trust manager
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, trustAllCerts, SecureRandom())

            // Create an ssl socket factory with our trust manager
            val sslSocketFactory = sslContext.socketFactory
            newOkHttpClientBuilder.sslSocketFactory(
                sslSocketFactory,
                (trustAllCerts[0])
            )
            newOkHttpClientBuilder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier())
        } else {
            // Pinned socket factories for the API and S3 hosts
            val httpsProdUrl = URL("https://api.example")
            val client = httpsProdUrl.openConnection() as HttpsURLConnection

            client.sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(httpsProdUrl.host)

            val httpsS3Url = URL("https://s3-eu-west-1.amazonaws.com")
            val s3Client = httpsS3Url.openConnection() as HttpsURLConnection

            s3Client.sslSocketFactory = TrustKit.getInstance().getSSLSocketFactory(httpsS3Url.host)

            val socketFactory = OkHttp3Helper.getSSLSocketFactory()
            val trustManager = OkHttp3Helper.getTrustManager()

            newOkHttpClientBuilder.sslSocketFactory(socketFactory, trustManager)
            newOkHttpClientBuilder.addInterceptor(RetryInterceptor(updateCertificate))
            newOkHttpClientBuilder.addInterceptor(OkHttp3Helper.getPinningInterceptor())
            newOkHttpClientBuilder.followRedirects(false)
            newOkHttpClientBuilder.followSslRedirects(false)
        }
        newOkHttpClientBuilder.addInterceptor(logging)
        // 10 * 1024 * 1024 = 10,485,760 bytes of response cache kept in cacheDir.
        newOkHttpClientBuilder.cache(
            Cache(
                cacheDir,
                (10 * 1024 * 1024).toLong()
            )
        )
        newOkHttpClientBuilder.connectTimeout(15, TimeUnit.SECONDS)
        newOkHttpClientBuilder.readTimeout(15, TimeUnit.SECONDS)
        newOkHttpClientBuilder.writeTimeout(10, TimeUnit.SECONDS)
        // callTimeout bounds the whole call, including connect, write and read, so at 10 seconds
        // it fires before the 15-second connect or read limits; a read stalling for 12 seconds
        // fails at 10.
        newOkHttpClientBuilder.callTimeout(10, TimeUnit.SECONDS)

        okHttpClient = newOkHttpClientBuilder.build()
    }
}
