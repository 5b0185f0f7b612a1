package com.garmevex.dictate.rules.domain.helper

import com.google.firebase.perf.FirebasePerformance
import io.realm.Realm

fun Realm.executeMeteredTransaction(transaction: (realm: Realm) -> Unit) {
    // The trace is named after the caller, so each call site gets its own metric.
    val trace = FirebasePerformance.getInstance().newTrace(getCurrentClassAndMethodNames())
    trace.start()

    this.executeTransaction {
        transaction.invoke(it)
    }

    trace.stop()
}

fun getCurrentClassAndMethodNames(): String {
    val st = Thread.currentThread().stackTrace
    // Index 3 is the frame that called executeMeteredTransaction.
    val e = if (st.size >= 4) st[3] else null
    return e?.let {
        // Only the first package segment is dropped. For example, "com.garmevex.X" becomes "tpro.X".
        val className = e.className.substring(e.className.indexOf('.') + 1, e.className.length)
        "$className.${e.methodName}"
    } ?: "Realm transaction"
}
