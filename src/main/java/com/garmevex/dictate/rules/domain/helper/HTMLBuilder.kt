/*
 * Builds an XHTML preview page from a task's fields, listed in the task's order, with each key as
 * an uppercase heading over its value. It can also build the page off the main thread. The given
 * text color and pixel margins set the styling, and an empty string means there is nothing to
 * preview.
 */
package com.garmevex.dictate.rules.domain.helper

import android.annotation.SuppressLint
import com.garmevex.dictate.rules.domain.model.TaskDetail
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@SuppressLint("DefaultLocale")
fun createPreviewHTML(taskDetail: TaskDetail, defaultColor: String, margin: Int, marginFields: Int): String {
    // Returns before building anything when either fields or order is empty.
    if(taskDetail.fields.isEmpty() || taskDetail.order.isEmpty()){ return "" }

    val fields = taskDetail.fields
    var html = ""
    html += "<!DOCTYPE html PUBLIC '-//W3C//DTD XHTML 1.0 Transitional//EN' "
    html += "'http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd'>"
    html += "<html xmlns='http://www.w3.org/1999/xhtml'>"
    html += "<header>"
    html += "<style> "
    html += "body { background-color: #FFFFFF; padding: ${margin}px; } "
    html += ".container { margin-bottom: ${marginFields}px; color: $defaultColor; } "
    html += "p { padding: 0; margin: 0; color: $defaultColor; } "
    // Integer division, so a marginFields of 15 gives a 7px gap under the heading.
    html += "h3 { font-weight: bold; color: $defaultColor; padding-bottom: ${marginFields / 2}px; } "
    html += ".ng-scope { color: $defaultColor; } "
    html += "</style>"
    html += "</header>"
    html += "<body>"

    var htmlBody = ""
    taskDetail.order.forEach { key ->
        val item = fields[key]
        if(item != null){
            htmlBody += "<div class='container'>"
            // The field value is appended unescaped, so any HTML in it is rendered.
            htmlBody += "<h3>${key.toUpperCase()}</h3>$item"
            htmlBody += "</div>"
        }
    }

    // If no ordered key had a field, the head built so far is discarded and an empty string is
    // returned.
    if(htmlBody.isEmpty()){ return "" }

    html += htmlBody
    html += "</body>"
    html += "</html>"

    return html
}

/**
 * Builds the HTML on Dispatchers.Default and passes it to completion on the main thread.
 * Cancelling the returned Job before the switch to Main keeps completion from running.
 */
fun createPreviewHTMLAsync (
    taskDetail: TaskDetail,
    defaultColor: String,
    margin: Int,
    marginFields: Int,
    completion: (String) ->  Unit
): Job = GlobalScope.launch (Dispatchers.Default) {
    val html = createPreviewHTML(taskDetail, defaultColor, margin, marginFields)
    withContext(Dispatchers.Main){
        completion(html)
    }
}
