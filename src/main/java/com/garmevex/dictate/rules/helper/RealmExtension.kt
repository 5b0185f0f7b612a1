/*
 * Adds a Realm extension that closes the instance only while it is open, so repeated calls do
 * nothing.
 */
package com.garmevex.dictate.rules.helper

import io.realm.Realm

fun Realm.closeIfNeeded() {
    if (!isClosed) {
        close()
    }
}
