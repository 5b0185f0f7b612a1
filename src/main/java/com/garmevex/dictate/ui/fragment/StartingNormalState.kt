package com.garmevex.dictate.ui.fragment

/**
 * Whether a screen is still starting or shown normally (StartingNormalSwitchMap).
 */
enum class StartingNormalState {
    STARTING, NORMAL
}
