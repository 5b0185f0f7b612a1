package com.garmevex.dictate.ui.fragment

import android.animation.ValueAnimator
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.formatDuration
import com.garmevex.dictate.rules.helper.AudioRecordingState

/**
 * A listener for updating the UI with the current progress of recorded audio.
 * This listener responds to animation updates, displaying the elapsed time in seconds.
 * 
 * @param duration A duration value of the recording.
 * @param progressBar The SeekBar used to visually represent the recording progress.
 * @param f The fragment hosting the audio recording UI components.
 * @param recordingState The state of the audio recording.
 * @param startMillis A start time of the recording.
 * @param resumeAtMillis A resume time of the recording.
 */
internal class RecordingProgressListener(private val duration: Long,
                                         private val progressBar: SeekBar,
                                         private val f: OldRecorderFragment,
                                         private val recordingState: AudioRecordingState,
                                         private val startMillis: Long, private val resumeAtMillis: Long) : ValueAnimator
.AnimatorUpdateListener {
    /**
     * Called on each animation frame.
     * Updates the SeekBar progress and the time display based on the current animation value.
     * 
     * @param animation The ValueAnimator driving the update.
     */
    override fun onAnimationUpdate(animation: ValueAnimator) {
        // Frames are skipped while the fragment is not ready, so the bar and text can lag behind
        // the animator.
        if (f.ready()) {
            (animation.animatedValue as? Int)?.let { p ->
                progressBar.progress = p
                (f.getViewById(ViewIds.timeTextView) as TextView?)?.apply {
                    // The animated value is treated as milliseconds, and the division keeps the
                    // fraction: 65500 becomes 65.5 seconds for the formatter. Values that are not
                    // Int are ignored.
                    text = formatDuration(p.toDouble() / 1000)
                }
                (f.getViewById(ViewIds.timeTextView) as TextView?)?.visibility = View.VISIBLE
            }
        }
    }
}
