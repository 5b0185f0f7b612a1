/*
 * Holds the GPU vendor and renderer strings read at construction, and returns them as JSON on
 * request.
 */
package app.devicereport;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

class GpuInfo implements PropertiesProvider {
    private final String vendor;
    private final String renderer;

    public GpuInfo(GL10 gl) {
        this.vendor = gl.glGetString(GL10.GL_VENDOR);
        this.renderer = gl.glGetString(GL10.GL_RENDERER);
    }

    @Override
    public JSONObject getProperties () throws JSONException {
        JSONObject json = new JSONObject();
        json.put("vendor", this.vendor);
        json.put("renderer", this.renderer);
        return json;
    }
}
