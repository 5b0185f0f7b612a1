// Stand-in for the native Opus encoder (io.tpro.opusandroid, a JNI library that cannot load here). It does
// not compress: encode() reads a 16-bit PCM WAV and writes its samples unchanged in 20 ms frames behind a
// small header that keeps the WAV's format, so getDuration() works on the WAV given and on the output.
package io.tpro.opusandroid.encoder;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class OpusEncoder {
    /** First bytes of an output file, followed by sample rate (int LE), channels and bits per sample (short LE). */
    private static final byte[] MAGIC = "OpusStub".getBytes(StandardCharsets.US_ASCII);
    private static final int WAV_HEADER_SIZE = 44;

    private static final OpusEncoder INSTANCE = new OpusEncoder();

    private OpusEncoder() {
    }

    public static OpusEncoder getInstance() {
        return INSTANCE;
    }

    /** Seconds of audio in a WAV or in a file written by encode(); -1 when it is neither or can't be read. */
    public double getDuration(String path) {
        File file = new File(path);
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            byte[] head = readFully(in, MAGIC.length + 8);
            if (head == null) return -1;
            ByteBuffer b = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            if (Arrays.equals(Arrays.copyOf(head, MAGIC.length), MAGIC)) {
                int byteRate = b.getInt(8) * b.getShort(12) * b.getShort(14) / 8;
                long pcm = 0;
                while (in.available() > 0) {
                    int n = Integer.reverseBytes(in.readInt());
                    pcm += n;
                    in.skipBytes(n);
                }
                return byteRate > 0 ? (double) pcm / byteRate : -1;
            }
            byte[] rest = readFully(in, WAV_HEADER_SIZE - head.length);
            if (rest == null || !Arrays.equals(Arrays.copyOf(head, 4), "RIFF".getBytes(StandardCharsets.US_ASCII))) return -1;
            ByteBuffer wav = ByteBuffer.allocate(WAV_HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).put(head).put(rest);
            int byteRate = wav.getInt(28);
            long data = Math.min(wav.getInt(40) & 0xffffffffL, file.length() - WAV_HEADER_SIZE);
            return byteRate > 0 ? (double) data / byteRate : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    /**
     * Writes outPath from the WAV at inPath, reporting progress in percent. Blocking; returns 0 when done and
     * -1 when the input is missing or is not a PCM WAV.
     */
    public int encode(String inPath, String outPath, boolean isValid, int complexity, OpusEncoderListener listener) {
        File input = new File(inPath);
        try (InputStream in = new BufferedInputStream(new FileInputStream(input))) {
            byte[] head = readFully(in, WAV_HEADER_SIZE);
            if (head == null || !Arrays.equals(Arrays.copyOf(head, 4), "RIFF".getBytes(StandardCharsets.US_ASCII))) {
                return -1;
            }
            ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
            int sampleRate = h.getInt(24);
            short channels = h.getShort(22);
            short bits = h.getShort(34);
            long total = input.length() - WAV_HEADER_SIZE;
            int frameBytes = Math.max(sampleRate / 50 * channels * bits / 8, 1);
            try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
                out.write(MAGIC);
                out.write(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                        .putInt(sampleRate).putShort(channels).putShort(bits).array());
                byte[] frame = new byte[frameBytes];
                long done = 0;
                int n;
                while ((n = in.read(frame)) > 0) {
                    out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(n).array());
                    out.write(frame, 0, n);
                    done += n;
                    if (listener != null) listener.update(total > 0 ? (int) (done * 100 / total) : 100);
                }
            }
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] readFully(InputStream in, int n) throws IOException {
        byte[] bytes = new byte[n];
        int off = 0;
        while (off < n) {
            int r = in.read(bytes, off, n - off);
            if (r < 0) return null;
            off += r;
        }
        return bytes;
    }
}
