/*
 * Builds a CameraSpec for each camera id the camera2 CameraManager lists, using its flash
 * availability, active sensor array size and lens facing. An access or security failure is logged
 * and ends the loop. The list then holds only the cameras read before the failure, and may be
 * empty.
 */
package app.devicereport;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides camera specs using the {@link android.hardware.camera2} API.
 *
 * <p>This API is available starting on Android 5.0 API level 21.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class Camera2Info {

  private static final String logTag = "h.a.b.a.g";

  public static List<CameraSpec> getCamera2Cameras(Context context) {
    List<CameraSpec> cameras = new ArrayList<>();
    CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    try {
      for (String cameraId : cameraManager.getCameraIdList()) {
        CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(cameraId);
        boolean hasFlashUnit = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        // The active array rectangle gives the pixel dimensions, for example 4000 by 3000, which
        // CameraSpec turns into a megapixel string.
        Rect sensorSize = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        int widthPixels = sensorSize.width();
        int heightPixels = sensorSize.height();
        String facing = getCameraFacing(characteristics);
        cameras.add(new CameraSpec(widthPixels, heightPixels, facing, hasFlashUnit));
      }
    } catch (CameraAccessException | SecurityException ex) {
      Log.d(logTag, ex.toString());
    }
    return cameras;
  }

  private static String getCameraFacing(CameraCharacteristics characteristics) {
    String facing;
    Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
    switch (lensFacing) {
      case CameraCharacteristics.LENS_FACING_BACK:
        facing = "back";
        break;
      case CameraCharacteristics.LENS_FACING_FRONT:
        facing = "front";
        break;
      case CameraCharacteristics.LENS_FACING_EXTERNAL:
        facing = "external";
        break;
      // Facing values other than the three known constants are reported by number, so a value 7
      // becomes "id=7".
      default:
        facing = "id=" + lensFacing;
    }
    return facing;
  }
}
