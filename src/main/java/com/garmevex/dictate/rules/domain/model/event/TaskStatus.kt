/*
 * Task states, each mapped to the lowercase string code it carries.
 */
package com.garmevex.dictate.rules.domain.model.event

enum class TaskStatus (val value: String) {
    NEW ("new"),
    VR ("vr"),
    PENDING ("pending"),
    WFA ("wfa"),
    WFSA ("wfsa"),
}
