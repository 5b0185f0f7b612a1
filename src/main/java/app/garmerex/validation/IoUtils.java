package app.garmerex.validation;

import java.io.Closeable;
import java.io.IOException;

class IoUtils {

    /**
     * Closes quietly. A null argument is ignored and a close failure is dropped.
     */
    static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                //Do nothing
            }
        }
    }

    static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }
}
