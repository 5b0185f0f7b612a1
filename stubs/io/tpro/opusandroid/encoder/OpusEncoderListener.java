// Stand-in for the native Opus encoder's progress callback (io.tpro.opusandroid, a JNI library that
// cannot load here): update(pos) is called as the encode goes on.
package io.tpro.opusandroid.encoder;

public interface OpusEncoderListener {
    /** pos: percent of the input PCM handed on so far, 0 to 100. */
    void update(int pos);
}
