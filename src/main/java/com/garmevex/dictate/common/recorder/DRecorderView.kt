package com.garmevex.dictate.common.recorder

/**
 * The recorder screen as its dialogs see it (RecorderFragment.getRecorderView()).
 */
interface DRecorderView
