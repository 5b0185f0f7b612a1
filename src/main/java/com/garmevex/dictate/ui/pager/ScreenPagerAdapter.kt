/*
 * Supplies one to three pager fragments chosen by two flags. A draft page comes first when
 * hasPrimaryPage is set, a queue page is always present, and a placeholder page comes last when
 * hasTrailingPage is set. Titles come from a three-slot array in draft, queue, trailing order, so
 * titles needs index 2 whenever the trailing page is shown.
 */
package com.garmevex.dictate.ui.pager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.garmevex.dictate.ui.fragment.DraftFragment
import com.garmevex.dictate.ui.fragment.PlaceholderFragment
import com.garmevex.dictate.ui.fragment.QueueFragment

class ScreenPagerAdapter(
        fragmentManager: FragmentManager,
        private val hasPrimaryPage: Boolean,
        private val hasTrailingPage: Boolean,
        private val titles: Array<String>
) : FragmentPagerAdapter(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /**
     * Returns true if this adapter was built for the same page flags.
     */
    fun matchesLayout(hasPrimaryPage: Boolean, hasTrailingPage: Boolean): Boolean {
        return this.hasPrimaryPage == hasPrimaryPage &&
                this.hasTrailingPage == hasTrailingPage
    }

    /**
     * The queue alone gives 1 and each flag adds one page, so both flags set give 3.
     */
    override fun getCount(): Int =
            (if (hasPrimaryPage) 2 else 1) + if(hasTrailingPage) 1 else 0

    override fun getItem(position: Int): Fragment {
        return when (position) {
            0 -> if(hasPrimaryPage) DraftFragment() else QueueFragment()
            // Position 1 is the queue unless only the trailing flag is set; then the queue sits at
            // position 0 and the placeholder follows.
            1 -> if(hasPrimaryPage || !hasTrailingPage) QueueFragment() else PlaceholderFragment()
            else -> PlaceholderFragment()
        }
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return when (position) {
            0 -> if (hasPrimaryPage) titles[0] else titles[1]
            1 -> if (!hasTrailingPage || hasPrimaryPage) titles[1] else titles[2]
            else -> titles[2]
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Returning POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged.
     */
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE;
    }
}
