/*
 * Bundles three Paint objects into one data-class value.
 */
package com.garmevex.dictate.ui.view.custom

import android.graphics.Paint

data class Colors(
	val firstColor: Paint,
	val secondColor: Paint,
	val thirdColor: Paint
)
