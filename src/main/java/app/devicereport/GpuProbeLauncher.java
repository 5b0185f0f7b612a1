package app.devicereport;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;

/**
 * Starts the GPU probe by adding a 1x1 GLSurfaceView to the activity's content view on the UI
 * thread. Once the view is attached its surface is created, and GlRenderer reads the GPU strings,
 * removes the view and calls the callback.
 */
class GpuProbeLauncher {
    public void runGpuProbe (final Activity activity, final DataCollectorTask.PropertyCallback callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final GLSurfaceView view = new GLSurfaceView(activity);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // One pixel keeps the probe view close to invisible while still giving a real GL
                // surface.
                layoutParams.width = 1;
                layoutParams.height = 1;

                view.setLayoutParams(layoutParams);
                view.setZOrderOnTop(true);
                view.setRenderer(new GlRenderer(activity, view, callback));

                // Attaching the view is what starts surface creation, so the renderer must be set
                // before this.
                ViewGroup layout = (ViewGroup) activity.findViewById(android.R.id.content);
                layout.addView(view);
            }
        });
    }
}
