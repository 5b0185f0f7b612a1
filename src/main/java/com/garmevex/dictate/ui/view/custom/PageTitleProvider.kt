package com.garmevex.dictate.ui.view.custom

/**
 * Provides dynamic page titles.
 */
fun interface PageTitleProvider {

	/**
	 * Returning null falls back to the pager's default title.
	 */
	fun getTitle(position: Int): String?
}
