/*
 * Holds mutable recording settings: an on flag, an edit mode and a numeric limit.
 */
package io.tpro.timelineview

class RecordingConfig(var active: Boolean, var recordingType: EditMode, var limit: Int) {

    companion object {
        private val DEFAULT = RecordingConfig(false, EditMode.NONE, -1)
        fun getDefault() = DEFAULT
    }

}
