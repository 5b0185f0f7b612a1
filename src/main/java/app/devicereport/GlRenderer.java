/*
 * Renderer for the probe surface created by GpuProbeLauncher. When the GL surface is created it
 * reads the GPU strings on the render thread, then on the UI thread removes the probe view and
 * passes the result to the callback.
 */
package app.devicereport;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlRenderer implements GLSurfaceView.Renderer {
    private Activity activity;
    private GLSurfaceView surfaceView;
    private DataCollectorTask.PropertyCallback callback;

    protected GlRenderer (Activity activity, GLSurfaceView view, DataCollectorTask.PropertyCallback callback) {
        this.activity = activity;
        this.surfaceView = view;
        this.callback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Built here because glGetString needs the GL context that is current on the render thread
        // during this call.
        final GpuInfo gpuInfo = new GpuInfo(gl);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
                // The probe view is removed before the callback runs, so it stays on screen only
                // until the GPU strings are read.
                layout.removeView(surfaceView);

                callback.onSuccess(gpuInfo);
            }
        });
    }

    @Override
    public  void onSurfaceChanged(GL10 gl, int width, int height) {
        // nop
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // nop
    }
}
