package app.devicereport;

import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides information on available camera hardware.
 *
 * <p>On API 21 and above the "camera2" API is used, on API 9 and above the legacy
 * camera API. Below API 9 no cameras are reported.
 */
class CameraListInfo {

  public static JSONArray getCameras(Context context) throws JSONException {
    List<CameraSpec> cameras = new ArrayList<>();
    // camera2 is used from API 21 and the legacy API from 9 to 20. Below 9 the list stays empty,
    // giving an empty array.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cameras = Camera2Info.getCamera2Cameras(context);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      cameras = LegacyCameraInfo.getLegacyCameras();
    }
    JSONArray cameraArray = new JSONArray();
    // Each camera becomes one object with the same five keys, in list order.
    for (CameraSpec camera: cameras) {
      JSONObject cameraObject = new JSONObject();
      cameraObject.put("widthPixels", camera.widthPixels);
      cameraObject.put("heightPixels", camera.heightPixels);
      cameraObject.put("megaPixels", camera.megaPixels);
      cameraObject.put("facing", camera.facing);
      cameraObject.put("hasFlash", camera.hasFlash);
      cameraArray.put(cameraObject);
    }
    return cameraArray;
  }

}
