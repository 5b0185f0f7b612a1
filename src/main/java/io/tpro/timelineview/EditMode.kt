/*
 * Lists four edit modes; no data or behavior is attached to them here.
 */
package io.tpro.timelineview

enum class EditMode {
    NONE,

    INSERT,

    OVERWRITE,

    APPEND
}
