/*
 * Reads one value from the lib.properties asset, returning null for an empty key, a null context,
 * an unreadable file or an absent key.
 */
package app.garmerex.validation;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

class AssetProperties {

    protected static String readAssetProperty(String property, Context context) {
        if (!IoUtils.isNullOrEmpty(property) && context != null) {
            InputStream input = null;
            try {
                Properties properties = new Properties();
                // The file is opened and parsed again on every call, and the stream is closed in
                // the finally block even when loading fails.
                input = context.getAssets().open("lib.properties");
                properties.load(input);
                return properties.getProperty(property);
            } catch (IOException ex) {
                //Do nothing
            } finally {
                IoUtils.close(input);
            }
        }
        return null;
    }
}
