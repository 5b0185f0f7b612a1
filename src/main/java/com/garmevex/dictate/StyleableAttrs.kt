package com.garmevex.dictate

/**
 * The custom views' attribute arrays (res/values/attrs.xml); the views read them by index.
 */
object StyleableAttrs {
    @JvmField val FileFormatView: IntArray = R.styleable.FileFormatView
    @JvmField val HorizontalAlignedView: IntArray = R.styleable.HorizontalAlignedView
    @JvmField val IncludeTextView: IntArray = R.styleable.IncludeTextView
    @JvmField val LeftDrawableTextButton: IntArray = R.styleable.LeftDrawableTextButton
    @JvmField val PriorityButton: IntArray = R.styleable.PriorityButton
}
