/*
 * Lets presenters drop callbacks while a view cannot accept them.
 */
package com.garmevex.dictate.rules.presenter

interface View {
    fun ready(): Boolean
}
