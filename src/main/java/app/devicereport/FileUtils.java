/*
 * Reads small text files line by line, with each line trimmed. Read errors are logged and yield
 * the lines read so far, so callers get an empty list, or an empty string, for a missing file
 * instead of an exception.
 */
package app.devicereport;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

class FileUtils {
    final static private String LOG_TAG = "h.a.b.a.q";

    /**
     * Adds "\n" after every line, including the last; an unreadable or empty file gives "".
     */
    public static String readFileText(String pathName) {
        List<String> lines = FileUtils.readLinesInternal(pathName, false);
        StringBuilder result = new StringBuilder();
        for (String line : lines) {
            result.append(line);
            result.append("\n");
        }
        return result.toString();
    }

    /**
     * Returns "" when the file is missing, unreadable or empty.
     */
    public static String readFirstLine(String pathName) {
        List<String> lines = FileUtils.readLinesInternal(pathName, true);
        if ((lines == null) || (lines.isEmpty())) {
            return "";
        }
        return lines.get(0);
    }

    public static List<String> readLines(String pathName) {
        return FileUtils.readLinesInternal(pathName, false);
    }

    /**
     * Never returns null. With firstLineOnly, reading stops after one line; the reader is closed
     * in finally either way.
     */
    private static List<String> readLinesInternal(String pathName, boolean firstLineOnly) {
        List<String> lines = new ArrayList();

        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(new File(pathName)));
            String line;

            while ((line = br.readLine()) != null) {
                // Whitespace around each line is trimmed, so padded kernel text such as "  0003 "
                // is stored as "0003".
                lines.add(line.trim());

                if (firstLineOnly) {
                    break;
                }

            }
        } catch (IOException e) {
            Log.d(LOG_TAG, "Could not read file: " + pathName);
            //nop, simply return the current array
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ex) {
                    //nop no action to take
                }
            }
        }

        return lines;
    }
}
