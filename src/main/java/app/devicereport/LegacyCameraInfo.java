/*
 * Uses the pre-camera2 android.hardware.Camera API to describe each camera index. Each camera is
 * opened, its widest picture size, facing and flash modes are read into a CameraSpec, and it is
 * released. A camera that fails to open or be read is logged and left out, and the remaining
 * indices are still tried.
 */
package app.devicereport;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides camera specs using the legacy camera API.
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
class LegacyCameraInfo {

  private static final String logTag = "h.a.b.a.f";

  public static List<CameraSpec> getLegacyCameras() {
    List<CameraSpec> cameras = new ArrayList<>();
    int cameraCount = Camera.getNumberOfCameras();
    for (int cameraId = 0; cameraId < cameraCount; cameraId++) {
      // Declared outside the try so the finally block can release the camera even when reading its
      // parameters throws.
      Camera camera = null;
      try {
        camera = Camera.open(cameraId);
        Camera.Parameters parameters = camera.getParameters();

        List<Camera.Size> imageSizeList = parameters.getSupportedPictureSizes();

        Camera.Size cameraMaxImageSize = null;
        for (int i = 0; i < imageSizeList.size(); i++) {
          Camera.Size currentSize = imageSizeList.get(i);
          // The size is chosen by width alone, and the first size wins a tie; from 1920x1080 and
          // 3264x2448 the second is chosen.
          if (cameraMaxImageSize == null || currentSize.width > cameraMaxImageSize.width) {
            cameraMaxImageSize = currentSize;
          }
        }

        // An empty size list leaves this null, and that camera is then not reported.
        if (cameraMaxImageSize != null) {
          int widthPixels = cameraMaxImageSize.width;
          int heightPixels = cameraMaxImageSize.height;
          String facing = getLegacyCameraFacing(cameraId);
          boolean hasFlash = hasFlashSupport(parameters);
          cameras.add(new CameraSpec(widthPixels, heightPixels, facing, hasFlash));
        }
      } catch (RuntimeException ex) {
        Log.d(logTag, ex.toString());
      } finally {
        if (camera != null) {
          camera.release();
        }
      }
    }
    return cameras;
  }

  private static String getLegacyCameraFacing(int cameraId) {
    Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    Camera.getCameraInfo(cameraId, cameraInfo);
    String facing;
    switch (cameraInfo.facing) {
      case Camera.CameraInfo.CAMERA_FACING_BACK:
        facing = "back";
        break;
      case Camera.CameraInfo.CAMERA_FACING_FRONT:
        facing = "front";
        break;
      default:
        facing = "id=" + cameraInfo.facing;
    }
    return facing;
  }

  public static boolean hasFlashSupport(Camera.Parameters cameraParameters) {
    List<String> supportedFlashModes = cameraParameters.getSupportedFlashModes();

    if (supportedFlashModes == null || supportedFlashModes.isEmpty()) {
      return false;
    }

    // A camera whose only flash mode is off has no usable flash: [off] gives false, while [off,
    // auto, on] gives true.
    if (supportedFlashModes.size() == 1 &&
        supportedFlashModes.get(0).equals(Camera.Parameters.FLASH_MODE_OFF)) {
      return false;
    }

    return true;
  }

}
