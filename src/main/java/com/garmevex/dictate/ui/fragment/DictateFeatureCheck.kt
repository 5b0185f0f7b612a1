package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.extensions.ClientProfile

/**
 * Checks whether the BEACON or SPEECH_WRITE profile carries the label "dictate".
 */
internal object DictateFeatureCheck : Function0<Boolean> {
    override fun invoke(): Boolean {
        // This is true if either label equals "dictate" exactly. The comparison is case-sensitive.
        return listOf(ClientProfile.BEACON, ClientProfile.SPEECH_WRITE)
            .map { it.getLabel() }.contains("dictate")
    }
}
