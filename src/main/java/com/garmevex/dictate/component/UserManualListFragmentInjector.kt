/*
 * Declares a single entry point that receives a UserManualListFragment to be filled.
 */
package com.garmevex.dictate.component

import com.garmevex.dictate.ui.fragment.UserManualListFragment

interface UserManualListFragmentInjector {
    fun inject(userManualListFragment: UserManualListFragment)
}
