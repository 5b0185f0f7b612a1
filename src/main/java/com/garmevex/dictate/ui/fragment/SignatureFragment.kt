/*
 * Lets the user draw a signature, preview it in a bottom sheet, optionally rotate it, and deliver
 * either null or a downscaled bitmap under resultKey() before closing the screen. onViewCreated
 * waits 500 ms before wiring the click listeners, the signed listener and the bottom sheet, so
 * none of them respond before then. The action button either delivers null at once for an empty
 * pad or opens the preview, which stores a trimmed transparent capture in signatureBitmap.
 * Rotation replaces that shared bitmap and approval hands it off, while the inner sheet callback
 * fades a shadow and blends the status bar color as the sheet moves.
 */
package com.garmevex.dictate.ui.fragment

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.os.Bundle
import android.os.Handler
import android.transition.TransitionManager
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.github.gcacace.signaturepad.views.SignaturePad
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garmevex.dictate.R
import com.garmevex.dictate.ViewIds
import com.garmevex.dictate.extensions.Activatable
import com.garmevex.dictate.extensions.NavUtils
import com.garmevex.dictate.extensions.trimBorders
import com.garmevex.dictate.rules.domain.helper.LoggerDelegate
import com.garmevex.dictate.ui.activity.BaseActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min

class SignatureFragment : BaseFragment(), Activatable {
    /**
     * Stays null until the delayed setup in onViewCreated runs, so cancel and showPreview leave
     * the sheet alone before then.
     */
    private var bottomSheetBehavior: BottomSheetBehavior<FrameLayout>? = null
    /**
     * Bitmap currently shown in the preview; it is recycled when a rotation replaces it and set to
     * null before approval hands it to scaleBitmap.
     */
    private var signatureBitmap: Bitmap? = null
    /**
     * One instance is kept so that onViewCreated can remove it before adding it, which keeps the
     * sheet from holding it twice.
     */
    private val sheetCallback = SheetCallback()

    companion object {
        val TAG: String = SignatureFragment::class.java.name

        // The key is the class name, so the receiver must read the result under this same TAG.
        fun resultKey(): String = TAG
    }

    // The layout's views, looked up in the current view
    private val toolbar: Toolbar get() = requireView().findViewById<Toolbar>(ViewIds.toolbar)!!
    /**
     * requireView throws outside the view's lifetime, and the non-null assertion throws if the id
     * is absent from the layout.
     */
    private val signaturePad: SignaturePad get() = requireView().findViewById<SignaturePad>(ViewIds.signaturePad)!!
    private val buttonSignatureAction: Button get() = requireView().findViewById<Button>(ViewIds.buttonSignatureAction)!!
    private val textViewSignatureClear: TextView get() = requireView().findViewById<TextView>(ViewIds.textViewSignatureClear)!!
    private val textViewSignatureLabel: TextView get() = requireView().findViewById<TextView>(ViewIds.textViewSignatureLabel)!!
    private val imageButtonRotate: ImageButton get() = requireView().findViewById<ImageButton>(ViewIds.imageButtonRotate)!!
    private val cancelButton: Button get() = requireView().findViewById<Button>(ViewIds.cancelButton)!!
    private val approveButton: Button get() = requireView().findViewById<Button>(ViewIds.approveButton)!!
    private val bottomSheetPreview: FrameLayout get() = requireView().findViewById<FrameLayout>(ViewIds.bottomSheetPreview)!!
    private val bottomSheetPreviewShadow: View get() = requireView().findViewById<View>(ViewIds.bottomSheetPreviewShadow)!!
    private val imageViewSignaturePreview: ImageView get() = requireView().findViewById<ImageView>(ViewIds.imageViewSignaturePreview)!!

    private fun resetLabelMargin() {
        try {
            // The isAdded check skips the change if the fragment was detached during the 100 ms
            // delay.
            Handler().postDelayed({
                if (isAdded) {
                    // Animates the label sliding down as its bottom margin becomes zero.
                    TransitionManager.beginDelayedTransition(textViewSignatureLabel.parent as ViewGroup)
                    val layoutParams = textViewSignatureLabel.layoutParams as FrameLayout.LayoutParams
                    layoutParams.bottomMargin = 0
                    textViewSignatureLabel.layoutParams = layoutParams
                }
            }, 100)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    /**
     * The caller gets a completion function and must invoke it exactly once; it delivers the
     * bitmap (possibly null) under resultKey() and then closes the screen.
     */
    private fun requestSignatureBitmap(onGotBitmap: ((Bitmap?) -> Unit) -> Unit) {
        // The completion can run later from another callback, as it does when resizeBitmapAsync
        // finishes on the main thread.
        onGotBitmap.invoke { bitmap ->
            deliverResult(resultKey(), bitmap)
            navigator().finish()
        }
    }

    private fun setupToolbar() {
        (activity as AppCompatActivity?)?.setSupportActionBar(toolbar)
        (activity as AppCompatActivity?)?.supportActionBar?.let {
            // Up navigation is shown only when opened from settings, and onOptionsItemSelected
            // closes the screen on it.
            if (isFromSettings()) {
                it.setDisplayHomeAsUpEnabled(true)
                it.setDisplayShowHomeEnabled(true)

            }
            it.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * A missing argument bundle or key yields false.
     */
    private fun isFromSettings() = arguments?.getBoolean("fromSettings") ?: false

    private fun scaleBitmap(bitmap: Bitmap): Bitmap {
        // Output is always 240x120 whatever the input shape, e.g. a 600x200 capture (3:1) is
        // squeezed to 2:1. The input is recycled, so callers must not use it afterward.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 240, 120, false)
        bitmap.recycle()
        return scaledBitmap
    }

    private fun resizeBitmapAsync(bitmap: Bitmap?, callback: (Bitmap?) -> Unit) {
        bitmap?.let {
            // Scaling runs on the Default dispatcher and the callback then runs on the main
            // thread.
            GlobalScope.launch(Dispatchers.Default) {
                // Resize the original bitmap on the background thread (computation)
                val resizedBitmap = scaleBitmap(it)

                // Once it is completed, switch back to the main thread to invoke the callback
                withContext(Dispatchers.Main) {
                    callback.invoke(resizedBitmap)
                }
            }
        } ?: callback.invoke(null)
    }

    private fun rotateSignatureBitmap(degrees: Float) {
        // Does nothing when no preview bitmap exists.
        val signatureBitmap = signatureBitmap ?: return
        // Main.immediate lets the rotation run right away when called from the main thread.
        GlobalScope.launch(Dispatchers.Main.immediate) {
            val matrix = Matrix()
            matrix.postRotate(degrees)
            // For 90 degrees width and height swap, e.g. 100x300 becomes 300x100; 180 degrees
            // keeps the size.
            val rotatedBitmap = Bitmap.createBitmap(signatureBitmap, 0, 0, signatureBitmap.width, signatureBitmap.height, matrix, true)
            // The old bitmap is recycled only after the rotated copy exists, so the source is
            // still valid during createBitmap.
            this@SignatureFragment.signatureBitmap?.recycle()
            this@SignatureFragment.signatureBitmap = rotatedBitmap
            withContext(Dispatchers.Main) {
                imageViewSignaturePreview.setImageBitmap(this@SignatureFragment.signatureBitmap)
            }
        }
    }

    private fun setupClickListeners() {
        buttonSignatureAction.setOnClickListener {
            // An empty pad skips the preview and delivers null straight away.
            if (signaturePad.isEmpty) {
                requestSignatureBitmap { it(null) }
            } else {
                showPreview()
            }
        }
        textViewSignatureClear.setOnClickListener {
            signaturePad.clear()
        }
        imageButtonRotate.setOnClickListener {
            // Flips the preview upside down; it has no effect while no preview bitmap exists.
            rotateSignatureBitmap(180f)
        }
        cancelButton.setOnClickListener {
            // Hiding the sheet reaches onStateChanged, which removes the shadow from the layout.
            bottomSheetBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
        }
        approveButton.setOnClickListener {
            // The approved bitmap goes through scaleBitmap, which recycles it before the result is
            // delivered, so the preview lets go of it first.
            approveButton.isEnabled = false
            // Disabling the button stops a second tap from starting another delivery.
            val bitmap = signatureBitmap
            signatureBitmap = null
            imageViewSignaturePreview.setImageDrawable(null)
            // If no preview was captured the bitmap is null and null is delivered.
            requestSignatureBitmap { resizeBitmapAsync(bitmap, it) }
        }
    }

    private fun setupSignedListener() {
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            // Starting to draw switches the text to save, and clearing the pad switches it back to
            // later.
            override fun onStartSigning() = updateActionButtonText(false)

            override fun onClear() = updateActionButtonText(true)

            override fun onSigned() = Unit
        })
    }

    private fun showPreview() {
        try {
            Handler().postDelayed({
                if (isAdded) {
                    // The sheet expands and the pad is captured only after a 500 ms delay and only
                    // while the fragment is still added.
                    bottomSheetBehavior?.state = BottomSheetBehavior.STATE_EXPANDED
                    signatureBitmap = signaturePad.getTransparentSignatureBitmap().trimBorders()
                    signatureBitmap?.let {
                        // Portrait captures are turned 90 degrees so the preview is landscape,
                        // e.g. 100x300 becomes 300x100, closer to the 240x120 shape scaleBitmap
                        // produces.
                        if (it.height > it.width) {
                            rotateSignatureBitmap(90f)
                        } else {
                            imageViewSignaturePreview.setImageBitmap(signatureBitmap)
                        }
                    }
                }
            }, 500)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    private fun updateActionButtonText(later: Boolean) {
        buttonSignatureAction.setText(
            when {
                // From settings the text is always save; otherwise later applies only while the
                // pad is empty.
                isFromSettings() -> R.string.save_signature
                later -> R.string.later
                else -> R.string.save_signature
            }
        )
    }

    /**
     * Reports activated exactly when opened from settings.
     */
    override fun isActivated() = isFromSettings()

    override fun getLayoutId() = R.layout.fragment_signature

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (isFromSettings()) {
            // The options menu is enabled only from settings, so only then does home reach
            // onOptionsItemSelected.
            setHasOptionsMenu(true)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            navigator().finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Sets the initial text at once, before the delayed listener setup.
        updateActionButtonText(true)
        setupToolbar()
        try {
            Handler().postDelayed({
                if (isAdded) {
                    setupClickListeners()
                    setupSignedListener()
                    resetLabelMargin()
                    // The sheet starts hidden, and the callback is removed before it is added so
                    // that it is never registered twice.
                    BottomSheetBehavior.from(bottomSheetPreview)?.let {
                        it.state = BottomSheetBehavior.STATE_HIDDEN
                        it.removeBottomSheetCallback(sheetCallback)
                        it.addBottomSheetCallback(sheetCallback)
                        bottomSheetBehavior = it
                    }
                }
            }, 500)
        } catch (e: Exception) {
            LoggerDelegate.emitter?.invoke(e)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    inner class SheetCallback : BottomSheetBehavior.BottomSheetCallback() {
        /**
         * Lazy, so requireContext is first called on a slide, while the fragment is attached.
         */
        private val whiteColor by lazy { ContextCompat.getColor(requireContext(), R.color.white) }
        /**
         * White blended 70% toward black, e.g. a white channel of 255 and a black channel of 0
         * give 255 × 0.3 = 76.5, truncated to 76 per channel.
         */
        private val shadowColor by lazy { colorBlend(ContextCompat.getColor(requireContext(), R.color.white), ContextCompat.getColor(requireContext(), R.color.black), 0.7f) }
        /**
         * Linear blend per channel: x = 0 gives colorFrom and x = 1 gives colorTo, and toInt
         * truncates fractions. It is initialized before shadowColor first reads it because
         * shadowColor is lazy.
         */
        private val colorBlend = { colorFrom: Int, colorTo: Int, x: Float ->
            Color.rgb(
                (Color.red(colorTo) * x + Color.red(colorFrom) * (1.0f - x)).toInt(),
                (Color.green(colorTo) * x + Color.green(colorFrom) * (1.0f - x)).toInt(),
                (Color.blue(colorTo) * x + Color.blue(colorFrom) * (1.0f - x)).toInt()
            )
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Offsets are kept within 0 to 1 so the alpha and the blended color stay in range.
            val offset = max(0f, min(1f, slideOffset))
            // The shadow is fully clear when hidden and fully opaque when expanded.
            bottomSheetPreviewShadow.alpha = offset
            (activity as? BaseActivity)?.run {
                // The status bar moves from white toward the shadow color, and the last flag stays
                // true up to an offset of 0.5, then turns false.
                NavUtils.applyStatusBarColor(
                    this,
                    null,
                    colorBlend(whiteColor, shadowColor, offset),
                    offset <= 0.5f
                )
            }
        }

        override fun onStateChanged(bottomSheet: View, newState: Int) {
            when (newState) {
                // Only these three states change the shadow; dragging and collapsed states leave
                // it as it is.
                BottomSheetBehavior.STATE_EXPANDED -> bottomSheetPreviewShadow.alpha = 1f
                BottomSheetBehavior.STATE_SETTLING -> bottomSheetPreviewShadow.visibility = View.VISIBLE
                BottomSheetBehavior.STATE_HIDDEN -> bottomSheetPreviewShadow.visibility = View.GONE
            }
        }
    }
}
