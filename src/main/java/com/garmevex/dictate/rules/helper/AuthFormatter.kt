package com.garmevex.dictate.rules.helper

import l.a0

/**
 * Built once on first access. Kotlin's default lazy is synchronized.
 */
val JSON: a0 by lazy { a0.f.b("application/json; charset=utf-8") }
