/*
 * Finds the first element of a given runtime type in an iterable. Both versions scan the whole
 * iterable and collect every match before taking the first.
 */
package com.garmevex.dictate.rules.domain.helper

inline fun <reified R> Iterable<*>.firstTypeOrNull(): R? {
    val list = ArrayList<R>()
    for (element in this) if (element is R) list.add(element)
    return list.firstOrNull()
}

/**
 * Calls operation only when a match exists.
 */
inline fun <reified R> Iterable<*>.firstTypeOrNull(operation: (R) -> Unit) {
    val list = ArrayList<R>()
    for (element in this) if (element is R) list.add(element)
    list.firstOrNull()?.let(operation)
}
