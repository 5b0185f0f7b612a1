/*
 * Picks the EGL config for a GLSurfaceView: OpenGL ES 2, 8-bit red, green and blue, and a 16-bit
 * depth buffer. It first checks for an emulator using the build product name or a missing Android
 * ID. On an emulator it asks for no multisampling; elsewhere it asks for 2-sample multisampling.
 * Either way it returns the first matching config, or null if none matched. The context provider
 * is called on each choose, not at construction.
 */
package io.tpro.timelineview

import android.annotation.SuppressLint
import android.content.Context
import android.opengl.EGL14
import android.opengl.GLSurfaceView
import android.os.Build
import android.provider.Settings
import javax.microedition.khronos.egl.EGL10
import javax.microedition.khronos.egl.EGLConfig
import javax.microedition.khronos.egl.EGLDisplay

class EglConfigChooser(private val contextProvider: () -> Context) : GLSurfaceView.EGLConfigChooser {

    /**
     * Detects whether or not we're running on an emulator.
     */
    @SuppressLint("HardwareIds")
    fun isEmulator(context: Context): Boolean {
        // A null ANDROID_ID alone is enough to count as an emulator, whatever the product name.
        val androidId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        // Product names must match exactly, so an emulator image not named here returns false
        // unless its ID is null.
        return (Build.PRODUCT == "sdk"
                || Build.PRODUCT == "google_sdk"
                || Build.PRODUCT == "sdk_gphone_x86"
                || Build.PRODUCT == "sdk_gphone_x86_64"
                || Build.PRODUCT == "sdk_gphone_x86_arm"
                || androidId == null)
    }

    /**
     * If egl is null, the eglChooseConfig call is skipped, numConfig stays 0, and null is
     * returned.
     */
    override fun chooseConfig(egl: EGL10?, display: EGLDisplay): EGLConfig? {
        val isEmulator = isEmulator(contextProvider())
        return if (isEmulator) {
            // Emulators get no multisampling
            val attrs = intArrayOf(
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_NONE
            )
            // Asks for at most one config; eglChooseConfig writes the match count into
            // numConfig[0], and 0 means nothing matched.
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfig = IntArray(1)
            egl?.eglChooseConfig(display, attrs, configs, 1, numConfig)
            if (numConfig[0] == 0) null else configs[0]
        } else {
            // The same attributes as the emulator list, plus SAMPLE_BUFFERS 1 and SAMPLES 2; if no
            // config supports that, this branch returns null directly.
            val attrs = intArrayOf(
                    EGL10.EGL_LEVEL, 0,
                    EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_DEPTH_SIZE, 16,
                    EGL10.EGL_SAMPLE_BUFFERS, 1,
                    EGL10.EGL_SAMPLES, 2,
                    EGL10.EGL_NONE
            )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfig = IntArray(1)
            egl?.eglChooseConfig(display, attrs, configs, 1, numConfig)
            if (numConfig[0] == 0) null else configs[0]
        }
    }
}
