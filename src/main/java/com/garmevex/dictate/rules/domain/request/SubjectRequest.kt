/*
 * Fetches one page of subjects from the server and reports the result through callbacks. The query
 * URL is built from the paging and filter arguments and sent with a bearer Authorization header
 * through FirebasePerfOkHttpClient.execute, which blocks the calling thread until the response
 * arrives. A successful body is parsed by mapListSubject and handed to success. An error body, or
 * any exception raised while sending or parsing, becomes an ErrorMessage handed to error.
 */
package com.garmevex.dictate.rules.domain.request

import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import com.garmevex.dictate.rules.domain.interactor.ListCount
import com.garmevex.dictate.rules.domain.mappable.mapErrorMessage
import com.garmevex.dictate.rules.domain.mappable.mapListSubject
import com.garmevex.dictate.rules.domain.model.ErrorMessage
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import java.io.IOException
import java.io.InterruptedIOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.Date

fun syncSubject(
  okHttpClient: OkHttpClient,
  searchQuery: String,
  searchLimit: Int,
  searchPage: Int,
  allSubjects: Boolean,
  date: Date?,
  listType: String,
  userToken: String,
  success: (ListCount) -> Unit,
  error: (ErrorMessage) -> Unit
) {
  // The !! sits outside the try below, so a base address that cannot be parsed throws to the
  // caller instead of reaching error.
  val urlBuilder = URL.value(URL.SUBJECTS).toHttpUrlOrNull()!!.newBuilder()
  urlBuilder.addQueryParameter("searchLimit", searchLimit.toString())
  urlBuilder.addQueryParameter("searchPage", searchPage.toString())
  urlBuilder.addQueryParameter("allSubjects", allSubjects.toString())
  // An empty query or list type adds no parameter at all, rather than a parameter with an empty
  // value.
  if (searchQuery.isNotEmpty()) {
    urlBuilder.addQueryParameter("searchQuery", searchQuery)
  }
  // The date is sent as epoch milliseconds, so Date(1000) becomes date=1000.
  date?.let {
    urlBuilder.addQueryParameter("date", it.time.toString())
  }
  if (listType.isNotEmpty()) {
    urlBuilder.addQueryParameter("listType", listType)
  }

  val url = urlBuilder.build().toString()
  val headersMap = mapOf(
    Pair("Authorization", bearer(userToken)),
  )

  try {
    val response = FirebasePerfOkHttpClient.execute(
      okHttpClient.newCall(buildRequest(url, headersMap).build())
    )

    // When the body is null, neither callback runs.
    response.body?.let { body ->
      if (response.isSuccessful) {
        val code = response.code
        val source = body.source()
        // This catch also covers exceptions thrown by success itself, and those are reported
        // through error.
        try {
          val success200 = mapListSubject(source)
          success(success200)
        } catch (exception: Exception) {
          // 602 = timeout, 601 = unknown host, 600 = other I/O error, -1 = anything else
          val errorCode = when (exception) {
            is SocketTimeoutException, is InterruptedIOException -> 602
            is UnknownHostException -> 601
            is IOException -> 600
            else -> -1
          }
          error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${exception.message ?: ""}"))
        }
      } else {
        val code = response.code
        val source = body.source()
        try {
          val errorBody = source.readUtf8()
          // A body containing a brace is treated as JSON. Otherwise the raw text is reported with
          // the HTTP status, so a 503 with plain text gives ErrorMessage(503, 503, text).
          if (errorBody.contains("{")) {
            try {
              val body = mapErrorMessage(code, errorBody)
              body?.let {
                // A parsed code of 0 is replaced by the HTTP status, so 0 becomes 404 on a 404
                // response. A null parse result calls no callback.
                if (it.code == 0) it.code = code
                error(it)
              }
            } catch (exception: Exception) {
              val errorCode = when (exception) {
                is SocketTimeoutException, is InterruptedIOException -> 602
                is UnknownHostException -> 601
                is IOException -> 600
                else -> -1
              }
              error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${exception.message ?: ""}"))
            }
          } else {
            error(ErrorMessage(code, code, errorBody))
          }
        } catch (exception: Exception) {
          val errorCode = when (exception) {
            is SocketTimeoutException, is InterruptedIOException -> 602
            is UnknownHostException -> 601
            is IOException -> 600
            else -> -1
          }
          error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${exception.message ?: ""}"))
        }
      }
      // Closing the body releases the underlying connection for reuse.
      body.close()
    }
  } catch (exception: Exception) {
    // Failures from execute itself land here. For example, a host name that cannot be resolved
    // raises UnknownHostException and gives code 601.
    val errorCode = when (exception) {
      is SocketTimeoutException, is InterruptedIOException -> 602
      is UnknownHostException -> 601
      is IOException -> 600
      else -> -1
    }
    error(ErrorMessage(errorCode, errorCode, "Error code: $errorCode, Message: ${exception.message ?: ""}"))
  }
}
