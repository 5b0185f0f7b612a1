/*
 * Base screen that runs setup on creation: it marks the window secure, locks the screen to
 * portrait when the portrait_only resource flag is set, requests a 32-bit RGBA window format, and
 * then inflates the layout id that each subclass returns from getLayoutId.
 */
package com.garmevex.dictate.ui.activity

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.PixelFormat
import android.os.Bundle
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.garmevex.dictate.R

abstract class BaseActivity: AppCompatActivity() {

    fun isPortraitOnly() = resources.getBoolean(R.bool.portrait_only)

    fun isLandscape() = resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE keeps this window's content out of screenshots and off non-secure displays
        // for every subclass.
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)

        if (isPortraitOnly()) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        window.setFormat(PixelFormat.RGBA_8888)
        // getLayoutId is only called here, after the window setup, so subclasses must return a
        // valid layout resource id.
        setContentView(getLayoutId())
    }

    abstract fun getLayoutId(): Int
}
