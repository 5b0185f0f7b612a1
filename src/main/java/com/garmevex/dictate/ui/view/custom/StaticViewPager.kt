package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

/**
 * A [ViewPager] implementation with static items.
 * The amount of items within [StaticViewPager] is fixed, so there will be no recycling of the pages.
 */
class StaticViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

	var delegate: PageTitleProvider? = null

	/**
	 * The pages are the children already inflated, so their count is read at attach time and a new
	 * adapter is built on every attach.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()

		val pageCount = childCount
		// Keeps every page alive so none is ever torn down. ViewPager raises values below 1 to 1.
		offscreenPageLimit = pageCount - 1 // Cache the pages

		adapter = object : PagerAdapter() {
			override fun getCount(): Int {
				return pageCount
			}

			// The child is already in the container, so it is returned as is and not added again.
			override fun instantiateItem(container: ViewGroup, position: Int): Any {
				return container.getChildAt(position)
			}

			override fun isViewFromObject(view: View, obj: Any): Boolean {
				return view === obj
			}

			// Pages must stay children of the pager, because instantiateItem only looks them up
			// again.
			override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
				// don't destroy anything
			}

			override fun getPageTitle(position: Int): CharSequence? {
				// The delegate is read at call time, so it may be set after attach. A null
				// delegate or null title falls back to the default.
				val delegate = this@StaticViewPager.delegate
				return if (delegate != null) {
					delegate.getTitle(position) ?: super.getPageTitle(position)
				} else {
					super.getPageTitle(position)
				}
			}
		}
	}

}
