/*
 * Shows an inflated placeholder with a wave image and two text lines, a warning and a start
 * prompt. Callers set the text either directly or from string resources. The resource path can
 * cross-fade: it fades each old line out, swaps the text when that fade ends, then fades it back
 * in, while the wave image runs its own fade-in. Setting text always makes the view visible, and
 * hide removes it from layout.
 */
package com.garmevex.dictate.ui.view.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.garmevex.dictate.R
import com.garmevex.dictate.extensions.onAnimatorListener

class PlaceholderView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Looked up lazily because these children exist only after the inflate in init.
     */
    private val waveView by lazy { findViewById<ImageView>(R.id.waves)!! }
    private val warningTextView by lazy { findViewById<TextView>(R.id.warningView)!! }
    private val startTextView by lazy { findViewById<TextView>(R.id.startViewView)!! }

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        inflate(context, R.layout.placeholder_view, this)
    }

    fun hide() {
        visibility = View.GONE
    }

    /**
     * True when at least one of the two lines has non-blank text.
     */
    fun hasText(): Boolean {
        return !(startTextView.text.isBlank() && warningTextView.text.isBlank())
    }

    fun setTexts(warningTextViewString: String, startTextViewString: String) {
        visibility = View.VISIBLE

        warningTextView.text = warningTextViewString
        startTextView.text = startTextViewString
    }

    fun setMessages(
        animate: Boolean,
        @StringRes warningTextViewResId: Int,
        @StringRes startTextViewResId: Int
    ) {

        visibility = View.VISIBLE

        val warningText = resources.getString(warningTextViewResId)
        val startMessage = resources.getString(startTextViewResId)

        // Skips the update, and any animation restart, when both lines already show the requested
        // strings.
        if (warningTextView.text == warningText && startTextView.text == startMessage) {
            return
        }

        if (!animate) {
            warningTextView.text = warningText
            startTextView.text = startMessage
        } else {
            fadeInText(warningTextView, warningText)
            fadeInText(startTextView, startMessage)

            fadeInWave()
        }
    }

    private fun fadeInWave() {
        val fader = WaveFader()

        // A fully transparent wave is faded straight in; otherwise it is faded out first and faded
        // back in from the end callback.
        if (waveView.alpha == 0f) {
            fader.fade(true)
        } else {
            fader.fade(false) {
                fader.fade(true)
            }
        }
    }

    private fun fadeInText(textView: TextView, text: String) {
        val fader = TextFader(textView)

        // Empty text has nothing to fade out, so the new text is set and faded in at once.
        if (textView.text.isEmpty()) {
            textView.text = text
            fader.fade(true)
        } else {
            fader.fade(false) {
                textView.text = text
                fader.fade(true)
            }
        }
    }

    /**
     * Sets the start alpha explicitly before animating, so each fade runs over its full 0-to-1 or
     * 1-to-0 range.
     */
    private inner class WaveFader() {
        fun fade(show: Boolean, onEndAction: (() -> Unit)? = null) {
            val start = if (show) 0f else 1f
            waveView.alpha = start

            val desiredAlpha = if (show) 1f else 0f
            val animator = waveView.animate()
                .setDuration(FADE_TIME)
                .alpha(desiredAlpha)

            animator.onAnimatorListener(
                end = {
                    onEndAction?.invoke()
                    waveView.alpha = desiredAlpha
                }
            )

            animator.start()
        }
    }

    /**
     * Same fade as WaveFader but for a given TextView; being nested rather than inner, it holds
     * the view it fades.
     */
    private class TextFader(private val textView: TextView) {
        fun fade(show: Boolean, onEndAction: (() -> Unit)? = null) {
            val start = if (show) 0f else 1f
            textView.alpha = start

            val desiredAlpha = if (show) 1f else 0f
            val animator = textView.animate()
                .setDuration(FADE_TIME)
                .alpha(desiredAlpha)

            animator.onAnimatorListener(
                end = {
                    onEndAction?.invoke()
                    textView.alpha = desiredAlpha
                }
            )

            animator.start()
        }
    }

    companion object {
        /**
         * Length of each fade in milliseconds, so a cross-fade takes twice this.
         */
        private const val FADE_TIME = 200L
    }
}
