package app.devicereport;

import java.util.Arrays;

/**
 * Utilities to handle value conversion.
 */
class ValueUtils {
  /**
   * Returns a string representation of the given object for debugging and logging.
   */
  public static String toDebugString(Object value) {
    String debugValue;
    if (value == null) {
      debugValue = "null";
    } else if (isArray2(value)) {
      // Arrays print their elements, nested arrays included, rather than a type and hash.
      debugValue = Arrays.deepToString(new Object[] {value});
      debugValue = debugValue.substring(1, debugValue.length() - 1);
    } else {
      debugValue = value.toString();
    }
    return debugValue;
  }

  /**
   * Returns {@code true} iff obj is an Array. Note that this does not make any
   * assumption about the element type of the underlying array.
   */
  public static boolean isArray2(Object obj) {
    // False for null.
    return obj != null && obj.getClass().isArray();
  }

  /**
   * Returns {@code s} as CamelCase.
   */
  public static String toCamelCase(String s) {
    StringBuilder builder = new StringBuilder();
    // Underscores, hyphens and spaces split words, and empty pieces from repeated separators are
    // skipped, e.g. "MAX__cpu-freq" gives "maxCpuFreq".
    String[] parts = s.split("[_\\- ]");
    boolean first = true;
    for (String part : parts) {
      if (part.equals("")) {
        continue;
      }
      if (first) {
        builder.append(part.toLowerCase());
        first = false;
      } else {
        builder.append(part.substring(0, 1).toUpperCase());
        builder.append(part.substring(1).toLowerCase());
      }
    }
    return builder.toString();
  }
}
