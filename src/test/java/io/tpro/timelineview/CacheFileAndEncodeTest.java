/*
 * Exercises CacheFile, which keeps a named list of floats in a file in the app's files directory,
 * and VorbisEncoder's file encoding, both against Robolectric's application storage. Float lists
 * are written with the static writeFloats, opened with init, edited through append, insert and
 * overwrite modes, read back with readFloats and tidied with clearEmptyFiles. The encoder reports
 * its progress through an EncodeCallback.
 */
package io.tpro.timelineview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import io.tpro.oggvorbisandroid.encoder.EncodeCallback;
import io.tpro.oggvorbisandroid.encoder.FileEncode;
import io.tpro.oggvorbisandroid.encoder.VorbisEncoder;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CacheFileAndEncodeTest {

    private File dir() {
        return RuntimeEnvironment.getApplication().getFilesDir();
    }

    @Test
    public void writesAppendsAndReadsBackAmplitudes() throws Exception {
        CacheFile.Companion.writeFloats(dir(), "take", new float[] {0.1f, 0.5f});
        CacheFile cache = new CacheFile();
        cache.init(dir(), "take");
        assertTrue(cache.hasData());

        // Traced: [0.1, 0.5]; appending 0.9 gives [0.1, 0.5, 0.9]; inserting 0.3 at 1 gives [0.1,
        // 0.3, 0.5, 0.9]; overwriting index 0 gives [0.2, 0.3, 0.5, 0.9]. A delta of 0 requires
        // exact floats.
        cache.write(CacheAppendMode.AppendMode.INSTANCE, 0.9f);
        cache.write(new CacheAppendMode.InsertMode(1), 0.3f);
        cache.write(new CacheAppendMode.OverwriteMode(0), 0.2f);

        assertArrayEquals(new float[] {0.2f, 0.3f, 0.5f, 0.9f}, cache.readFloats(), 0f);
    }

    @Test
    public void clearEmptyFilesRemovesOnlyEmptyFiles() throws Exception {
        CacheFile.Companion.writeFloats(dir(), "full", new float[] {0.4f});
        // init runs on a name with no floats, and no empty.tpamp may remain after clearing.
        new CacheFile().init(dir(), "empty");
        File other = new File(dir(), "other.txt");
        assertTrue(other.createNewFile());

        CacheFile.Companion.clearEmptyFiles(dir());

        assertFalse(new File(dir(), "empty.tpamp").exists());
        assertTrue(new File(dir(), "full.tpamp").exists());
        // other.txt is empty too but stays, so only cache files are removed.
        assertTrue(other.exists());
    }

    @Test
    public void fileEncodeWritesOggFromWav() throws Exception {
        // 5044 bytes counting up from 0 and wrapping every 256 values.
        byte[] wavBytes = new byte[44 + 5000];
        for (int i = 0; i < wavBytes.length; i++) wavBytes[i] = (byte) i;
        File wav = new File(dir(), "take.wav");
        Files.write(wav.toPath(), wavBytes);
        List<String> events = new ArrayList<>();
        EncodeCallback callback = new EncodeCallback() {
            @Override public void onStarted() { events.add("started"); }
            @Override public void onCompleted() { events.add("completed"); }
            @Override public void onError() { events.add("error"); }
        };

        // The callback's events are checked right after this call returns, so the encoding must
        // have run and reported by then.
        VorbisEncoder.startEncodingWithQuality(16000L, 1L, 0f, new FileEncode(wav, dir(), callback));

        assertEquals(Arrays.asList("started", "completed"), events);
        // take.ogg, named after the input, must hold exactly the input bytes after the first 44.
        assertArrayEquals(Arrays.copyOfRange(wavBytes, 44, wavBytes.length),
                Files.readAllBytes(new File(dir(), "take.ogg").toPath()));
    }
}
