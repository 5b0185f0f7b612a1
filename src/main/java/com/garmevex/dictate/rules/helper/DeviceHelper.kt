/*
 * Builds a readable device name from the manufacturer and model, so that the manufacturer is not
 * repeated when the model already contains it.
 */
package com.garmevex.dictate.rules.helper

import android.os.Build

fun getDeviceName() : String {
    val manufacturer = Build.MANUFACTURER ?: "Unknown manufacturer"
    val model = Build.MODEL ?: "Unknown model"
    // The containment check is case-sensitive, so a model that spells the manufacturer in another
    // case still gets the prefix.
    return if (model.contains(manufacturer)) {
        model.capitalize()
    } else {
        "${manufacturer.capitalize()} $model".trim()
    }
}
