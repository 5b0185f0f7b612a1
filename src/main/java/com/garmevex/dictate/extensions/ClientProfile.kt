/*
 * Lists the known client profiles, each paired with a short label string that getLabel returns;
 * for example, STAT gives stat.
 */
package com.garmevex.dictate.extensions

enum class ClientProfile(private val label: String) {
    DICTATE("dictate"), STAT("stat"), GALWAY_CLINIC("galwayClinic"),
    SSC("ssc"), MERCY("mercy"), SPEECH_WRITE("speechWrite"),
    BEACON("beacon"), EVERGREEN("evergreen"), ASDON("asdon"),
    CAPPAGH("cappagh");

    fun getLabel(): String {
        return this.label
    }
    companion object
}
