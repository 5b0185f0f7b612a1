package com.garmevex.dictate.extensions

// Looked up once, on first use.
private val espressoPresent: Boolean by lazy {
    try {
        Class.forName("androidx.test.espresso.Espresso")
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

fun isEspressoPresent(): Boolean {
    return espressoPresent
}
