/*
 * Priority levels ordered from NONE up to URGENT by declaration.
 */
package com.garmevex.dictate.ui.view.custom

enum class ButtonPriority {

	NONE,
	NORMAL,
	HIGH,
	URGENT,
}
