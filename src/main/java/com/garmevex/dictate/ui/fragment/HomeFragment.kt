package com.garmevex.dictate.ui.fragment

import android.view.View
import androidx.appcompat.widget.Toolbar
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.isTaskHistoryEnabled
import com.garmevex.dictate.rules.domain.repository.loadValidUser
import com.garmevex.dictate.ui.activity.HomeActivity
import com.garmevex.dictate.ui.fragment.callback.TasksTabInterface
import com.garmevex.dictate.ui.fragment.callbacks.TabInterface
import com.garmevex.dictate.ui.pager.ScreenPagerAdapter
import com.garmevex.dictate.ui.view.custom.LockableViewPager
import com.google.android.material.tabs.TabLayout
import io.realm.Realm

/**
 * The home screen: the task tabs under a tab strip. The drafts tab comes first when the user's
 * settings enable drafts, then the queue, then the approvals tab (PlaceholderFragment) when they
 * enable approvals. The tabs are rebuilt when those settings have changed on return to the screen.
 *
 * The draft tab reports its draft count (shown in its title) and the start of a draft's upload
 * (the queue tab is brought forward, where the upload shows); the queue tab can lock the tabs.
 */
class HomeFragment : ViewCacheFragment(), TabInterface, TasksTabInterface {

    private var pagerAdapter: ScreenPagerAdapter? = null

    // Tab titles by page kind: drafts, queue, approvals; the adapter reads them in place
    private var titles: Array<String> = emptyArray()

    private var showsDrafts = false

    // The (drafts, approvals) tabs the pages were built for; the pages outlive the view
    private var builtLayout: Pair<Boolean, Boolean>? = null

    private var draftCount = 0

    override fun getLayoutId(): Int = R.layout.fragment_home

    override fun onViewReady() {
        pagerAdapter = null
        titles = arrayOf(draftsTitle(), getString(R.string.tab_queue), getString(R.string.tab_approvals))
        requireView().findViewById<TabLayout>(ViewIds.tabLayout)!!.setupWithViewPager(viewPager())
        // The menu opens the task history (when the user's settings enable it) and the settings
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.apply {
            if (menu.size() == 0) inflateMenu(R.menu.menu_home)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    ViewIds.taskHistoryButton -> taskNavigator.showTaskHistory(viewLifecycleOwner) {}
                    ViewIds.settingsFragment -> taskNavigator.showSettings(viewLifecycleOwner) {}
                }
                true
            }
        }
        updateTabs()
        // A new dictation opens the recorder
        requireView().findViewById<View>(ViewIds.fabButton)!!.setOnClickListener { (requireActivity() as HomeActivity).openTask("") }
    }

    override fun onResume() {
        super.onResume()
        updateTabs()
    }

    override fun onDestroyView() {
        pagerAdapter = null
        super.onDestroyView()
    }

    /**
     * Builds the tabs for the user's settings, unless the tabs shown already fit them; the menu offers
     * the task history when the settings enable it.
     */
    private fun updateTabs() {
        if (view == null) return
        val realm = Realm.getDefaultInstance()
        val settings = realm.loadValidUser()?.userSettings
        val drafts = settings?.draftEnabled == true
        val approvals = settings?.approvalEnabled == true
        realm.close()
        requireView().findViewById<Toolbar>(ViewIds.toolbar)!!.menu.findItem(ViewIds.taskHistoryButton)?.isVisible = isTaskHistoryEnabled()

        val current = pagerAdapter
        if (current != null && current.matchesLayout(drafts, approvals)) return

        val pager = viewPager()
        pager.adapter = null
        if (builtLayout != null && builtLayout != Pair(drafts, approvals)) {
            // The pages of the old layout go, else the new adapter would take them up again by
            // position
            val pages = childFragmentManager.fragments
            if (pages.isNotEmpty()) {
                childFragmentManager.beginTransaction().apply { pages.forEach { remove(it) } }.commitNowAllowingStateLoss()
            }
        }
        builtLayout = Pair(drafts, approvals)
        showsDrafts = drafts
        titles[0] = draftsTitle()
        val adapter = ScreenPagerAdapter(childFragmentManager, drafts, approvals, titles)
        pagerAdapter = adapter
        pager.adapter = adapter
    }

    private fun viewPager(): LockableViewPager = requireView().findViewById(ViewIds.viewPager)!!

    private fun draftsTitle(): String =
        if (draftCount > 0) getString(R.string.tab_title_count, getString(R.string.tab_drafts), draftCount)
        else getString(R.string.tab_drafts)

    override fun setTaskCount(count: Int) {
        draftCount = count
        if (titles.isEmpty()) return
        titles[0] = draftsTitle()
        if (showsDrafts) {
            view?.findViewById<TabLayout>(ViewIds.tabLayout)?.getTabAt(0)?.text = titles[0]
        }
    }

    /**
     * A draft being mixed for upload: the queue tab comes forward, where its upload shows.
     */
    override fun setRecording(isRecording: Boolean) {
        if (isRecording && view != null && pagerAdapter != null) {
            viewPager().currentItem = if (showsDrafts) 1 else 0
        }
    }

    /**
     * Locks or frees the tabs: swiping between them and tapping their titles.
     */
    override fun setTabEnabled(isEnabled: Boolean) {
        val view = view ?: return
        view.findViewById<LockableViewPager>(ViewIds.viewPager)?.swipeEnabled = isEnabled
        val tabLayout = view.findViewById<TabLayout>(ViewIds.tabLayout) ?: return
        for (i in 0 until tabLayout.tabCount) {
            tabLayout.getTabAt(i)?.view?.isEnabled = isEnabled
        }
    }
}
