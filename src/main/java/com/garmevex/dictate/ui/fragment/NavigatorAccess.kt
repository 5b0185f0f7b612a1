package com.garmevex.dictate.ui.fragment

import com.garmevex.dictate.navigation.NavigatorHost
import com.garmevex.dictate.navigation.TaskNavigator

/**
 * BaseFragment's way to the host activity's navigator and push token. navigator and navigator()
 * are the same navigator as taskNavigator.
 */
val BaseFragment.taskNavigator: TaskNavigator
    get() = (requireActivity() as NavigatorHost).taskNavigator

val BaseFragment.navigator: TaskNavigator
    get() = taskNavigator

fun BaseFragment.navigator(): TaskNavigator = taskNavigator

fun BaseFragment.fetchToken(): String = (requireActivity() as NavigatorHost).fetchToken()
