// Stand-in for the AWS SDK's Md5Utils (the AWS Android SDK is not served).
package com.amazonaws.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    /**
     * Leaves the given stream open, unlike the SDK's version, which closes it after reading.
     */
    public static byte[] computeMD5Hash(InputStream is) throws IOException {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[16384];
            int n;
            while ((n = is.read(buffer)) != -1) {
                md.update(buffer, 0, n);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] computeMD5Hash(File file) throws IOException {
        try (InputStream is = new FileInputStream(file)) {
            return computeMD5Hash(is);
        }
    }
}
