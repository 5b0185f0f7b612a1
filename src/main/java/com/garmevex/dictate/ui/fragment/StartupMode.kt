/*
 * Two startup states, STARTING and NORMAL, declared as an enum.
 */
package com.garmevex.dictate.ui.fragment

enum class StartupMode {
    STARTING,
    NORMAL
}
