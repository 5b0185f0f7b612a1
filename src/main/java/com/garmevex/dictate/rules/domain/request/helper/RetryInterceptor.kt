package com.garmevex.dictate.rules.domain.request.helper

import com.garmevex.dictate.rules.domain.request.URL
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Limits both retry paths. On persistent endpoints the request is made up to six times: one
 * initial call, four loop calls and one final call.
 */
private const val RETRY_COUNT_LIMIT = 5
/**
 * In milliseconds, since it is passed to Thread.sleep. The persistent path waits four times in the
 * worst case, so 20 s in all.
 */
private const val RETRY_DELAY: Long = 5000

/**
 * An interceptor that retries failed network requests.
 *
 * - On [SSLHandshakeException] with a [CertificateException] cause, it triggers the provided
 * [updateCertificate] function to refresh the SSL certificate and repeats the request from its callback.
 * - Requests to ordinary endpoints are attempted once more after a failure; certificate updates are
 * retried up to [RETRY_COUNT_LIMIT] times with a delay of [RETRY_DELAY] between attempts.
 * - Requests to the endpoints in [possibleEndpoints] are retried with a delay until a successful
 * or 401 response arrives or the retry limit is reached, after which one final attempt is made.
 *
 * @param updateCertificate A function to be called to update the SSL certificate.
 */
class RetryInterceptor(private val updateCertificate: (onUpdated: () -> Unit) -> Unit) : Interceptor {
    var retryListener: RetryListener? = null

    // Endpoints that are retried persistently until a successful or 401 response.
    private val possibleEndpoints: Array<String?> = arrayOf(
        URL.USER_SETTINGS.address,
        URL.AUTH.address,
        URL.LOGOUT.address
    )

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var response: Response? = null
        // Reset at the start of every persistent-endpoint request. It counts loop passes, not the
        // initial attempt.
        var tryCount = 0

        // Check if the current request is for one of the persistently retried endpoints.
        val endpointCalled = request.url.toUri().path in possibleEndpoints

        // For other endpoints, make one attempt with a single fallback retry.
        if (!endpointCalled) {
            // Counts only failed certificate updates. After five failures the last exception is
            // rethrown, following four 5 s waits.
            var retryCount = 0

            while (true) {
                try {
                    response = chain.proceed(request)
                    return response!!
                } catch (exception: SSLHandshakeException) {
                    // If it's a certificate issue, update the certificate and retry.
                    if (exception.cause is CertificateException) {
                        var certificateUpdated = false

                        // The loop ends only after the update callback has run, or after an
                        // exception is thrown.
                        while (!certificateUpdated) {
                            try {
                                updateCertificate {
                                    // After the certificate is updated, retry the request.
                                    response = chain.proceed(request)
                                    certificateUpdated = true
                                }
                            } catch (innerException: SSLHandshakeException) {
                                // If another certificate error occurs during update, throw immediately.
                                if (innerException.cause is CertificateException) {
                                    throw innerException
                                }
                                retryCount++
                                if (retryCount >= RETRY_COUNT_LIMIT) {
                                    throw innerException
                                }
                                Thread.sleep(RETRY_DELAY)
                            } catch (innerException: Exception) {
                                // For other errors, wait and retry updating the certificate.
                                retryCount++
                                if (retryCount >= RETRY_COUNT_LIMIT) {
                                    certificateUpdated = true
                                    throw innerException
                                }
                                Thread.sleep(RETRY_DELAY)
                            }
                        }
                    } else {
                        // For other SSL exceptions, just retry without updating the certificate.
                        response = chain.proceed(request)
                    }
                    return response!!
                } catch (exception: Exception) {
                    // For any other exception, fallback without delay (immediate retry).
                    response = chain.proceed(request)
                    return response!!
                }
            }
        } else {
            // --- Logic for the persistently retried endpoints (login, logout, settings) ---
            // Reset retry count for these special cases.
            tryCount = 0

            // Initial attempt to proceed with the request.
            try {
                response = chain.proceed(request)
            } catch (exception: SSLHandshakeException) {
                if (exception.cause is CertificateException) {
                    // If the callback never runs, response stays null and the loop below keeps
                    // retrying.
                    updateCertificate {
                        response = chain.proceed(request)
                    }
                }
            } catch (exception: Exception) {
                // In case of other exceptions, set response to null to trigger the retry loop.
                response = null
            }

            // Retry until a successful or 401 response arrives or the retry limit is reached.
            while ((response == null ||
                !response!!.isSuccessful && response!!.code != 401) && tryCount < RETRY_COUNT_LIMIT - 1
            ) {
                try {
                    // For subsequent retries (tryCount > 0), wait and notify the user.
                    if (tryCount != 0) {
                        // notifyRetry receives 1, 2 and 3 here, and 4 before the final attempt.
                        retryListener?.waitingNetwork()
                        Thread.sleep(RETRY_DELAY)
                        retryListener?.notifyRetry(tryCount)
                    }
                    tryCount++
                    // OkHttp refuses a new call while the failed response is still open.
                    response?.close()
                    response = chain.proceed(request)
                } catch (exception: SSLHandshakeException) {
                    if (exception.cause is CertificateException) {
                        // Exceptions raised inside this catch block are not caught by the loop and
                        // leave intercept.
                        updateCertificate {
                            response = chain.proceed(request)
                        }
                    }
                } catch (exception: Exception) {
                    // Once the retry limit is reached, re-throw the exception to stop.
                    if (tryCount >= RETRY_COUNT_LIMIT - 1) {
                        throw exception
                    }
                }
            }
            // Once the retry limit is reached without a usable response, wait and try one final time.
            if (tryCount >= RETRY_COUNT_LIMIT - 1 &&
                (response == null || !response!!.isSuccessful && response!!.code != 401)
            ) {
                retryListener?.waitingNetwork()
                Thread.sleep(RETRY_DELAY)
                retryListener?.notifyRetry(tryCount)
                response?.close()
                response = chain.proceed(request)
            }
            return response ?: throw IllegalStateException("Response is null")
        }
    }
}
