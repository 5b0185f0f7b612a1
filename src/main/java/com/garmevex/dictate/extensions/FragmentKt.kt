package com.garmevex.dictate.extensions

import androidx.fragment.app.FragmentManager

/**
 * Returns true if the fragment manager contains a fragment for the given tag.
 */
fun FragmentManager.hasFragment(tag: String): Boolean {
    return findFragmentByTag(tag) != null
}
