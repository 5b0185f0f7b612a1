package app.devicereport;

import android.util.Log;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to CPU characteristics.
 */
class CpuInfo {
  private static final String logTag = "h.a.b.a.j";

  /**
   * Returns the number of CPU cores, counted as the non-empty cpuX directories
   * under /sys/devices/system/cpu/.
   */
  private static int countCpuCores() {
    File dir = new File("/sys/devices/system/cpu/");
    int cores = 0;
    try {
      File[] files = dir.listFiles();
      if (files == null) {
        // directory not readable
        return cores;
      }
      for (int i = 0; i < files.length; i++) {
        if (isCpuDir(files[i])) {
          cores++;
        }
      }
    } catch (SecurityException ex) {
      // CPU information not accessible in this device
      Log.d(logTag, "Could not access dir " + dir.toString());
    }
    return cores;
  }

  public static JSONObject getCpuInfo() throws JSONException {
    JSONObject cpu = new JSONObject();
    // This may differ from numCores, which counts cpuN directories that can be listed.
    cpu.put("availableProcessors", Runtime.getRuntime().availableProcessors());
    cpu.put("numCores", countCpuCores());
    cpu.put("cpuInfo", FileUtils.readFileText("/proc/cpuinfo"));
    // Frequencies are read from cpu0 only and kept as raw kHz strings.
    String minFreKhz = FileUtils.readFirstLine(
        "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    cpu.put("cpuMinFreqKhz", minFreKhz);
    String maxFreqKhz = FileUtils.readFirstLine(
        "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    cpu.put("cpuMaxFreqKhz", maxFreqKhz);
    // A missing os.arch property becomes the string "null".
    String arch = ValueUtils.toDebugString(System.getProperty("os.arch"));
    cpu.put("arch", arch);
    return cpu;
  }

  private static boolean isCpuDir(File dir) {
    // Matches names like cpu0 or cpu12, but not cpufreq or cpuidle.
    boolean isCpu = Pattern.matches("cpu[0-9]+", dir.getName());
    if (isCpu) {
      // only count it if its contents can be listed
      File dirs[] = dir.listFiles();
      isCpu = dirs != null && dirs.length > 0;
    }
    return isCpu;
  }
}
