package com.eltavik.dailyscreen;

import android.os.Looper;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test media made by the machine's ffmpeg, and the shadows' view of it.
 */
public final class TestMedia {

    private TestMedia() {
    }

    /**
     * A testsrc video with a sine audio track, seconds long, announced to the player shadows. A key
     * frame each second, as a phone recorder writes, so stream-copy cuts keep their video.
     */
    public static File video(File file, int seconds) throws Exception {
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds,
                "-c:v", "libx264", "-preset", "ultrafast", "-g", "25", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest",
                file.getPath());
        announce(file, seconds * 1000);
        return file;
    }

    /** A sine tone, seconds long, announced to the player shadows. */
    public static File tone(File file, int seconds) throws Exception {
        run("ffmpeg", "-y", "-loglevel", "error", "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, file.getPath());
        announce(file, seconds * 1000);
        return file;
    }

    /** Tells MediaPlayer's and MediaMetadataRetriever's shadows the file's length. */
    public static void announce(File file, int durationMs) {
        DataSource source = DataSource.toDataSource(file.getPath());
        ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(durationMs));
    }

    /** A media file's length in seconds, by ffprobe. */
    public static double duration(File file) throws Exception {
        return Double.parseDouble(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", file.getPath()).trim());
    }

    /** The stream types ("video", "audio") of a media file, by ffprobe. */
    public static List<String> streams(File file) throws Exception {
        return Arrays.asList(run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type",
                "-of", "default=nw=1:nk=1", file.getPath()).trim().split("\\s+"));
    }

    /** Idles the main looper until the condition holds, for work that posts back from threads. */
    public static void idleUntil(Condition condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!condition.met()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            looper.idle();
            Thread.sleep(20);
        }
        looper.idle();
    }

    public interface Condition {
        boolean met() throws Exception;
    }

    private static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            out.append(line).append('\n');
        }
        if (process.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command) + ": " + out);
        }
        return out.toString();
    }
}
