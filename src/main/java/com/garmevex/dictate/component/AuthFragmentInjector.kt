/*
 * Declares a single entry point that receives an AuthFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.AuthFragment

interface AuthFragmentInjector {
    fun inject(authFragment: AuthFragment)
}
