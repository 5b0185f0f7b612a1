// Stand-in for the native Vorbis encoder (a JNI library that cannot load here). It drives the
// EncodeFeed in the native call order but does not encode: the PCM is passed through as is.
package io.tpro.oggvorbisandroid.encoder;

public final class VorbisEncoder {

    /** 16-bit samples per channel taken from the feed per read. */
    private static final int SAMPLES_PER_READ = 1024;

    private VorbisEncoder() {
    }

    /**
     * Calls start(), copies PCM from readPCMData to writeVorbisData until the feed returns 0 or
     * less, then stop(). A failure on the way ends with stopEncoding() instead. Returns 0 on
     * success and -1 on failure.
     */
    public static int startEncodingWithQuality(long sampleRate, long channels, float quality, EncodeFeed encodeFeed) {
        encodeFeed.start();
        byte[] buffer = new byte[(int) (SAMPLES_PER_READ * channels * 2)];
        try {
            long read;
            while ((read = encodeFeed.readPCMData(buffer, buffer.length)) > 0) {
                encodeFeed.writeVorbisData(buffer, (int) read);
            }
        } catch (Exception e) {
            encodeFeed.stopEncoding();
            return -1;
        }
        encodeFeed.stop();
        return 0;
    }
}
