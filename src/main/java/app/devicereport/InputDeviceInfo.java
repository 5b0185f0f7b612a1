/*
 * Lists the kernel's input devices from sysfs. For each inputN directory it reads the name and the
 * bus type, product, vendor and version identifiers into JSON. Each file is read with
 * FileUtils.readFirstLine, so an unreadable value becomes "".
 */
package app.devicereport;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class InputDeviceInfo {

    private static JSONObject readInputDevice(File inputDeviceFile) throws JSONException {
        JSONObject inputDevice = new JSONObject();
        JSONObject identifier = new JSONObject();
        String path = inputDeviceFile.getPath();

        inputDevice.put("name", FileUtils.readFirstLine(path + "/name"));
        identifier.put("busType", FileUtils.readFirstLine(path + "/id/bustype"));
        identifier.put("product", FileUtils.readFirstLine(path + "/id/product"));
        identifier.put("vendor", FileUtils.readFirstLine(path + "/id/vendor"));
        identifier.put("version", FileUtils.readFirstLine(path + "/id/version"));
        inputDevice.put("identifier", identifier);

        return inputDevice;
    }

    public static JSONArray listInputDevices() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // listFiles returns null when the directory is missing or unreadable, which yields an
        // empty array below.
        File[] files = new File("/sys/class/input/").listFiles();

        if ((files == null)) {
            return jsonArray;
        }

        for (File file : files) {
            // The pattern must match the whole name, so "input3" and "input12" are read, while
            // "event0" or "mouse0" are skipped.
            if ((file.isDirectory()) && (Pattern.matches("input[0-9]+", file.getName()))) {
                jsonArray.put(readInputDevice(file));
            }
        }

        return jsonArray;
    }
}
