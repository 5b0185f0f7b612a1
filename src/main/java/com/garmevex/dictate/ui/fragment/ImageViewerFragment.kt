/*
 * Shows a task attachment image full-screen in a zoomable PhotoView, with a close button that
 * fades in and out. onViewCreated wires the listeners, then loadAttachment reads the attachment
 * from saved state or arguments, decodes its file in a background coroutine and hands the bitmap
 * back to the main thread. Once the image appears, the close button hides after 2.5 s. A single
 * tap brings it back and hides it again after 5 s. Every fade shares the busy flag, which stops a
 * second fade from starting while one is still running.
 */
package com.garmevex.dictate.ui.fragment

import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import com.github.chrisbanes.photoview.PhotoView
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.getFilesDirPath
import com.garmevex.dictate.extensions.onAnimatorListener
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.rules.domain.model.TaskAttachment
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewerFragment : BaseFragment() {

    private var attachment: TaskAttachment? = null
    private var job: Job? = null
    private var busy = false
    /**
     * Looked up on every access; requireView throws if this is used before the view exists or
     * after it is destroyed.
     */
    private val closeButton: View get() = requireView().findViewById(ViewIds.closeButton)!!
    private val imageView: PhotoView get() = requireView().findViewById(ViewIds.imageView)!!

    private fun setupListeners() {
        closeButton.setOnClickListener {
            // Disabled first so that a second tap does not call closeDialog again.
            it.isEnabled = false
            navigator.closeDialog()
        }
        imageView.setOnDoubleTapListener(object :
            GestureDetector.OnDoubleTapListener {
            override fun onDoubleTap(e: MotionEvent) = false
            override fun onDoubleTapEvent(e: MotionEvent) = false
            // A tap shows the button and schedules it to hide after 5000 ms. The isAdded check
            // skips the hide if the fragment has left in the meantime. Handler() binds to the
            // calling thread's Looper, and any exception goes to LoggerDelegate.emitter if one is
            // set.
            override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
                fadeCloseButton(false)
                try {
                    Handler().postDelayed(
                        {
                            if (isAdded)
                                fadeCloseButton(true)
                        }, 5000
                    )
                } catch (exc: Exception) {
                    LoggerDelegate.emitter?.invoke(exc)
                }
                return true
            }
        })
    }

    private fun fadeCloseButton(toHide: Boolean) {
        // Calls that arrive while an animation runs are dropped, not queued.
        if (busy) return
        busy = true
        closeButton.isEnabled = toHide.not()
        // Hiding fades to alpha 0 over 500 ms and disables the button; showing fades to alpha 1
        // over 250 ms and enables it.
        val animator = closeButton.animate().alpha(if (toHide) 0f else 1f)
            .setDuration(if (toHide) 500 else 250)
        // busy is cleared on both end and cancel, so an interrupted fade does not block later
        // ones.
        animator.onAnimatorListener(
            end = {
                busy = false
            },
            cancel = {
                busy = false
            }
        )
        animator.start()
    }

    private fun loadAttachment(savedInstanceState: Bundle?) {
        // Saved state takes precedence over arguments, so after recreation the attachment comes
        // from the bundle written in onSaveInstanceState.
        val args = savedInstanceState ?: arguments
        context?.let { ctx ->
            args?.let { bundle ->
                bundle.getParcelable<TaskAttachment?>("TaskAttachment")?.let { att ->
                    attachment = att
                    bundle.remove(TaskAttachment.TAG)
                    val dir = File(ctx.getFilesDirPath())
                    // Cancels any earlier load so that only the latest one shows its result.
                    job?.cancel()
                    // Decode off the main thread, then show the result on the main thread
                    job =
                        GlobalScope.launch(Dispatchers.Default) {
                            // The name is fileName, a dot and format; for example, fileName "a1"
                            // and format "png" give "a1.png" in the files directory.
                            val img = File(dir, "${att.fileName}.${att.format}")
                            if (img.exists()) {
                                val bmp = BitmapFactory.decodeFile(img.path)
                                withContext(Dispatchers.Main) {
                                    // The fragment may have been removed during decoding. A null
                                    // bitmap means the file could not be decoded, so the dialog
                                    // closes.
                                    if (isAdded) {
                                        if (bmp == null)
                                            navigator.closeDialog()
                                        else {
                                            imageView.setImageBitmap(bmp)
                                            try {
                                                Handler().postDelayed(
                                                    {
                                                        if (isAdded) fadeCloseButton(true)
                                                    }, 2500
                                                )
                                            } catch (exc: Exception) {
                                                LoggerDelegate.emitter?.invoke(exc)
                                            }
                                        }
                                    }
                                }
                            } else withContext(Dispatchers.Main) {
                                // A missing file also closes the dialog.
                                if (isAdded) navigator.closeDialog()
                            }
                        }
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling makes the coroutine's switch to the main dispatcher throw, so no bitmap is
        // posted after destruction.
        job?.cancel()
        job = null
        attachment = null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Lets loadAttachment restore the same attachment from savedInstanceState.
        outState.putParcelable(TaskAttachment.ARG_TASK_ATTACHMENT, attachment)
        super.onSaveInstanceState(outState)
    }

    override fun getLayoutId() = R.layout.fragment_image_viewer
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
        loadAttachment(savedInstanceState)
    }
}
