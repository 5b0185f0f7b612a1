/*
 * Declares a single entry point that receives a HomeActivity to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.activity.HomeActivity

interface HomeActivityInjector {
    fun inject(homeActivity: HomeActivity)
}
