/*
 * Collects sound hardware data from /proc/asound: the id of each cardN directory, the driver
 * version from the version file, and the raw text of the sequencer drivers and pcm files.
 * getSoundInfo combines these into one object.
 */
package app.devicereport;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides access to physical sound card properties.
 */
class SoundCardInfo {

  private static JSONArray getSoundCards() {
    JSONArray cards = new JSONArray();
    File dir = new File("/proc/asound/");
    File[] files = dir.listFiles();
    if (files != null) {
      for (File file : files) {
        String directoryName = file.getName();
        boolean isDir = file.isDirectory();
        // Only directories named card followed by digits count, such as card0 or card12; other
        // entries are skipped.
        if (isDir && Pattern.matches("card[0-9]+", directoryName)) {
          File id = new File(file.getPath() + "/id");
          if (id.exists()) {
            String idRaw = FileUtils.readFirstLine(id.getPath());
            cards.put(idRaw);
          }
        }
      }
    }
    return cards;
  }

  private static String getDriverVersion() {
    File file = new File("/proc/asound/version");
    if (file.exists()) {
      String raw = FileUtils.readFileText(file.getPath());
      // The version is the last whitespace-separated token. Empty text splits to a single empty
      // string, so an empty result is returned.
      String[] segments = raw.split("\\s+");
      if (segments.length > 0) {
        return segments[segments.length - 1];
      }
    }
    return "";
  }

  public static JSONObject getSoundInfo() throws JSONException {
    JSONObject soundInfo = new JSONObject();
    soundInfo.put("cards", getSoundCards());
    soundInfo.put("driverVersion", getDriverVersion());
    soundInfo.put("drivers", FileUtils.readFileText("/proc/asound/seq/drivers"));
    soundInfo.put("pcm", FileUtils.readFileText("/proc/asound/pcm"));
    return soundInfo;
  }
}
