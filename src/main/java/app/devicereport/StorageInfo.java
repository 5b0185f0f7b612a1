/*
 * Reports total internal and external storage in megabytes and whether external storage is
 * emulated. On API 24 and above, each StorageVolume is sorted by isRemovable, its path is read by
 * reflection, and StatFs gives its size. The byte sums are converted by ByteUtils, and a volume
 * that cannot be sized is reported to the DataCollector and counts as zero.
 */
package app.devicereport;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.util.Log;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper class to obtain storage capacity.
 */
class StorageInfo {
  private final static String logTag = "h.a.b.a.c0";

  public static JSONObject getStorageInfo(Context context, DataCollector dataCollector)
      throws JSONException {
    JSONObject storageInfo = new JSONObject();
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      // Totals are sums over volumes: two non-removable volumes of 32 and 64 GiB give 96 GiB,
      // reported as 98304 MB.
      long maxInternal = 0;
      long maxExternal = 0;
      StorageManager storageManager =
          (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
      List<StorageVolume> storageVolumes = storageManager.getStorageVolumes();
      for (StorageVolume storageVolume : storageVolumes) {
        if (storageVolume.isRemovable()) {
          maxExternal = maxExternal + getVolumeCapacity(storageVolume, dataCollector);
        } else {
          maxInternal = maxInternal + getVolumeCapacity(storageVolume, dataCollector);
        }
      }
      storageInfo.put("maxInternalStorageMB", ByteUtils.bytesToMegabytes(maxInternal));
      storageInfo.put("maxExternalStorageMB", ByteUtils.bytesToMegabytes(maxExternal));
    }
    // This check is independent of the API 24 branch, so API 11 through 23 yield only this flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      storageInfo.put("isExternalStorageEmulated", Environment.isExternalStorageEmulated());
    }
    return storageInfo;
  }

  private static long getVolumeCapacity(StorageVolume volume, DataCollector dataCollector) {
    long capacity = 0;
    String path = getVolumePath(volume);
    try {
      StatFs statFs = new StatFs(path);
      // API 18 and above give the total in bytes directly. Older levels multiply block size by
      // block count in long arithmetic, so 4096 by 1000000 is 4096000000 bytes.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        capacity = statFs.getTotalBytes();
      } else {
        long blockSize;
        long blockCount;

        blockSize = statFs.getBlockSize();
        blockCount = statFs.getBlockCount();
        capacity = blockSize * blockCount;
      }

    } catch (IllegalArgumentException ex) {
      // For a path that cannot be sized, the volume contributes 0 and the error is recorded
      // together with the path.
      dataCollector.addError("could not get storage capacity for: " + path);
      dataCollector.handleError(ex);
    }
    return capacity;
  }

  /**
   * Reads the volume's path from its hidden {@code mPath} field.
   */
  @TargetApi(Build.VERSION_CODES.N)
  private static String getVolumePath(StorageVolume volume) {
    // Returns an empty string if the field is missing, inaccessible or null.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      try {
        Field fieldPath = StorageVolume.class.getDeclaredField("mPath");
        fieldPath.setAccessible(true);
        File filePath = (File) fieldPath.get(volume);
        if (filePath != null) {
          return filePath.getPath();
        }
      } catch (NoSuchFieldException | IllegalAccessException ex) {
        Log.d(logTag, ex.getMessage());
      }
    }
    return "";
  }
}
