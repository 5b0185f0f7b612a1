package app.devicereport;

/**
 * Utility functions for byte conversion.
 */
class ByteUtils {
  public static long bytesToMegabytes(long bytes) {
    // Integer division by 2^20 truncates, e.g. 3,000,000 bytes gives 2.
    return bytes / 1048576;
  }
}
