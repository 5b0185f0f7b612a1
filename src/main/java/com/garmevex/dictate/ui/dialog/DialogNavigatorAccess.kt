package com.garmevex.dictate.ui.dialog

import com.garmevex.dictate.navigation.NavigatorHost
import com.garmevex.dictate.navigation.TaskNavigator

// The host activity's navigator, which closes the dialogs (closeDialog)
val BaseDialogFragment.component: TaskNavigator
    get() = (requireActivity() as NavigatorHost).taskNavigator
