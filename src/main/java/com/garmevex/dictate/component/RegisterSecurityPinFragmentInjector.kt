/*
 * Declares a single entry point that receives a RegisterSecurityPinFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.RegisterSecurityPinFragment

interface RegisterSecurityPinFragmentInjector {
    fun inject(fragment: RegisterSecurityPinFragment)
}
