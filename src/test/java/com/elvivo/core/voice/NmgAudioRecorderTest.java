/*
 * Drives NmgAudioRecorder's recognition session, record-only mode, PCM and AMR playback and its
 * error mapping on Robolectric. A @Before step registers an AMR-WB encoder with fixed 61-byte
 * frames, and mic feeds a square wave at real-time pace. Two nested shadows make MediaRecorder
 * refuse the call uplink and make AudioTrack accept 16-bit samples. Recording and playback finish
 * on other threads, so tests poll with await and read the pushed Lua lines by id. assertAmr checks
 * each audio payload's header and frame layout.
 */
package com.elvivo.core.voice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Base64;

import com.elvivo.yzg.GameTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class NmgAudioRecorderTest extends GameTest {
    /**
     * This is the nine-byte file header. assertAmr compares a payload's first nine bytes against
     * it and counts everything after as frames.
     */
    private static final String AMR_WB = "#!AMR-WB\n";

    /** The host's AMR-WB encoder: 20 ms of PCM (640 bytes) gives one 23.85 kbit/s frame (61 bytes). */
    @Before
    public void hostEncoder() {
        // Each non-empty input buffer yields the byte 0x44 followed by 60 zeros. An empty input,
        // as at end of stream, yields nothing, so every output frame is exactly 61 bytes.
        ShadowMediaCodec.addEncoder("audio/amr-wb", new ShadowMediaCodec.CodecConfig(640, 61, (in, out) -> {
            if (in.hasRemaining()) {
                out.put((byte) 0x44).put(new byte[60]);
            }
        }));
    }

    /** A microphone hearing a square wave of the given amplitude, delivered in real time. */
    private static AudioRecordSource mic(final int amplitude) {
        return new AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int off, int size, boolean blocking) {
                // Samples are 16-bit little-endian, and i % 64 < 32 gives 16 samples high and then
                // 16 low. An odd final byte is left as it was.
                for (int i = 0; i + 1 < size; i += 2) {
                    int s = i % 64 < 32 ? amplitude : -amplitude;
                    buf[off + i] = (byte) s;
                    buf[off + i + 1] = (byte) (s >> 8);
                }
                // At 16 kHz mono 16-bit, 32 bytes last 1 ms, so a 640-byte read sleeps 20 ms,
                // pacing reads like a live microphone.
                sleep(size / 32);
                return size;
            }
        };
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    private static void await(BooleanSupplier done) {
        // This polls every 20 ms for up to 10 s, and the closing assert turns a timeout into a
        // test failure.
        for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** The audio a Lua line carries in [[...]], checked to be an AMR-WB file with frames. */
    private static void assertAmr(String line) throws Exception {
        // The base64 text sits between [[ and ]]. After the 9-byte header, the length must be a
        // whole number of 61-byte frames, at least one, starting with the encoder's 0x44 byte.
        byte[] amr = Base64.decode(line.substring(line.indexOf("[[") + 2, line.indexOf("]]")), Base64.NO_WRAP);
        assertEquals(AMR_WB, new String(amr, 0, 9, "US-ASCII"));
        assertTrue(amr.length > 9 && (amr.length - 9) % 61 == 0 && amr[9] == 0x44);
    }

    private static List<String> calls(int id) {
        List<String> out = new ArrayList<>();
        // Iterating under the list's own lock keeps a thread that adds under that lock from
        // changing the list mid-loop. The prefix ends in ": ", so id 1 never matches lines for id
        // 10.
        synchronized (Cocos2dxLuaJavaBridge.CALLS) {
            for (String line : Cocos2dxLuaJavaBridge.CALLS) {
                if (line.startsWith("lua " + id + ": ")) {
                    out.add(line.substring(line.indexOf(": ") + 2));
                }
            }
        }
        return out;
    }

    /** A device refuses the call's uplink to an app without the system's capture permission. */
    @Implements(MediaRecorder.class)
    public static class HostMediaRecorder extends ShadowMediaRecorder {
        @Implementation
        protected void setAudioSource(int source) {
            // Only VOICE_UPLINK is refused, and every other source goes on to Robolectric's
            // shadow.
            if (source == MediaRecorder.AudioSource.VOICE_UPLINK) {
                throw new RuntimeException("setAudioSource failed.");
            }
            super.setAudioSource(source);
        }
    }

    @Test
    @Config(shadows = HostMediaRecorder.class)
    public void recognizeSession() throws Exception {
        // The meter starts at "0". The test waits for the loud input to move it and then expects
        // exactly "50".
        ShadowAudioRecord.setSource(mic(16384));
        NmgAudioRecorder.setMessageListener(7);
        NmgAudioRecorder.InitSDK("id", "key", activity.getCacheDir().getPath(), "1537");
        // startRecognize answers "1" and pushes type 2 at once. finishVoiceRecognition then pushes
        // type 4 with the recorded AMR data.
        assertEquals("1", NmgAudioRecorder.startRecognize(0));
        assertEquals("return {type = 2}", lua(7));
        await(() -> !NmgAudioRecorder.getCurrentDBLevelMeter().equals("0"));
        assertEquals("50", NmgAudioRecorder.getCurrentDBLevelMeter());
        NmgAudioRecorder.finishVoiceRecognition();
        String voice = lua(7, 1);
        assertTrue(voice, voice.startsWith("return {type = 4, param = {data = [["));
        assertAmr(voice);

        // A second session stopped with stopVoiceRecognition pushes type 12 instead, with no
        // audio.
        NmgAudioRecorder.startRecognize(0);
        assertEquals("return {type = 2}", lua(7, 2));
        NmgAudioRecorder.stopVoiceRecognition();
        assertEquals("return {type = 12}", lua(7, 3));
    }

    @Test
    public void recordOnly() throws Exception {
        // Samples of +-1000 have a mean square of 10^6: 60 dB, above the 30 dB minimum.
        ShadowAudioRecord.setSource(mic(1000));
        NmgAudioRecorder.setMessageListener(8);
        NmgAudioRecorder.startOnlyRecord("{\"id\":\"a\",\"maxRecognizeTime\":60,\"minRecognizeTime\":1,"
                + "\"minVolumeDb\":30,\"sampleRateInHz\":16000}");
        assertEquals("return {type = 1001 ,id = [[a]]}", lua(8));
        // The test waits for the power reading, then records 1.3 s more so the take outlasts the
        // minRecognizeTime of 1 before stopping.
        await(() -> NmgAudioRecorder.getVoicePower().equals("60.0"));
        sleep(1300);
        NmgAudioRecorder.stopOnlyRecord("");
        String voice = lua(8, 1);
        assertTrue(voice, voice.startsWith("return {type = 1002 , param = { data =[["));
        assertAmr(voice);
    }

    @Test
    public void recordOnlySilentQuietShort() throws Exception {
        NmgAudioRecorder.setMessageListener(9);
        ShadowAudioRecord.setSource(mic(0));
        // With silent input, 600 ms pass with no line pushed for id 9, not even the 1001 start.
        // Stopping then pushes 1005.
        NmgAudioRecorder.startOnlyRecord("{\"id\":\"s\"}");
        sleep(600);
        idle();
        assertEquals(0, calls(9).size());
        NmgAudioRecorder.stopOnlyRecord("");
        assertEquals("return {type = 1005 ,  id = [[s]]} ", lua(9));
        sleep(100);

        ShadowAudioRecord.setSource(mic(2));
        // Amplitude 2 has a mean square of 4, about 6 dB by the measure above. It starts normally
        // with 1001 but still ends with 1005.
        NmgAudioRecorder.startOnlyRecord("{\"id\":\"q\"}");
        assertEquals("return {type = 1001 ,id = [[q]]}", lua(9, 1));
        sleep(100);
        NmgAudioRecorder.stopOnlyRecord("");
        assertEquals("return {type = 1005 ,  id = [[q]]} ", lua(9, 2));
        sleep(100);

        ShadowAudioRecord.setSource(mic(16384));
        // A loud take stopped after 100 ms pushes 1006 rather than 1005.
        NmgAudioRecorder.startOnlyRecord("{\"id\":\"t\"}");
        assertEquals("return {type = 1001 ,id = [[t]]}", lua(9, 3));
        sleep(100);
        NmgAudioRecorder.stopOnlyRecord("");
        assertEquals("return {type = 1006 , id = [[t]]} ", lua(9, 4));
    }

    /** Robolectric's AudioTrack takes bytes only; a device's also takes 16-bit samples. */
    @Implements(AudioTrack.class)
    public static class HostAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_short(short[] data, int off, int n, int format, boolean blocking) {
            // n shorts become 2n little-endian bytes for the byte path, and the returned byte
            // count is halved back to samples: 3 shorts make 6 bytes and return 3.
            ByteBuffer bytes = ByteBuffer.allocate(n * 2).order(ByteOrder.LITTLE_ENDIAN);
            bytes.asShortBuffer().put(data, off, n);
            return native_write_byte(bytes.array(), 0, n * 2, format, blocking) / 2;
        }
    }

    @Test
    @Config(shadows = HostAudioTrack.class)
    public void playPcm() throws Exception {
        final ByteArrayOutputStream played = new ByteArrayOutputStream();
        final List<AudioTrack> tracks = new ArrayList<>();
        // The listener collects every byte written to any AudioTrack and records each distinct
        // track in first-use order.
        ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
            synchronized (played) {
                played.write(data, 0, data.length);
                if (!tracks.contains(track)) {
                    tracks.add(track);
                }
            }
        });
        byte[] pcm = {1, 2, 3, 4, -5, -6};
        // playPCM takes base64 PCM in "dataString" and answers "1", and all six bytes must reach a
        // track.
        assertEquals("1", NmgAudioRecorder.playPCM("{\"dataString\":\"" + Base64.encodeToString(pcm, Base64.NO_WRAP) + "\"}"));
        await(() -> played.size() >= 6);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zip)) {
            gz.write(pcm);
        }
        // The same bytes gzip-compressed are inflated before playing, so the total becomes 12, the
        // PCM twice in order.
        NmgAudioRecorder.playPCMCompressed("{\"dataString\":\"" + Base64.encodeToString(zip.toByteArray(), Base64.NO_WRAP) + "\"}");
        await(() -> played.size() >= 12);
        // The second playback released the first one's track.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, tracks.get(0).getState());
        byte[] twice = Arrays.copyOf(pcm, 12);
        System.arraycopy(pcm, 0, twice, 6, 6);
        assertArrayEquals(twice, played.toByteArray());
        // Half a gzip stream is still accepted with "1" but adds nothing. Once every thread whose
        // class is nested in NmgAudioRecorder has ended, the total is still 12.
        byte[] cut = Arrays.copyOf(zip.toByteArray(), zip.size() / 2);
        assertEquals("1", NmgAudioRecorder.playPCMCompressed("{\"dataString\":\"" + Base64.encodeToString(cut, Base64.NO_WRAP) + "\"}"));
        await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getClass().getEnclosingClass() == NmgAudioRecorder.class));
        assertEquals(12, played.size());
        // An empty dataString is refused with "0".
        assertEquals("0", NmgAudioRecorder.playPCM("{\"dataString\":\"\"}"));
    }

    @Test
    public void playAmr() throws Exception {
        NmgAudioRecorder.InitSDK("id", "key", activity.getCacheDir().getPath(), "1537");
        // The AMR file is expected in the directory given to InitSDK. Registering media info for
        // its path lets ShadowMediaPlayer prepare and start it.
        File file = new File(activity.getCacheDir(), "temp_player_voice.amr");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        byte[] amr = (AMR_WB + "D").getBytes("US-ASCII");
        NmgAudioRecorder.playAmr(Base64.encodeToString(amr, Base64.NO_WRAP), 0);
        await(() -> {
            MediaPlayer p = ReflectionHelpers.getField(NmgAudioRecorder.getInstance(), "mMediaPlayer");
            return p != null && shadowOf(p).getState() == ShadowMediaPlayer.State.STARTED;
        });
        MediaPlayer player = ReflectionHelpers.getField(NmgAudioRecorder.getInstance(), "mMediaPlayer");
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
        // playAmr must write the decoded base64 to the file byte for byte. stopPlayAmr must leave
        // the player in END.
        assertArrayEquals(amr, Files.readAllBytes(file.toPath()));
        NmgAudioRecorder.stopPlayAmr();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void errorAndResultTypes() throws Exception {
        NmgAudioRecorder.setMessageListener(10);
        NmgAudioRecorder r = NmgAudioRecorder.getInstance();
        // These are pairs of error code and sub-error code. Seven reports yield only six lines
        // before type 10, so one of them pushes nothing.
        int[][] errors = {{1, 0}, {2, 0}, {3, 3102}, {3, 3101}, {3, 3001}, {7, 7001}, {7, 7002}};
        for (int[] e : errors) {
            r.onError(e[0], e[1], "x");
        }
        // An asr.finish event with an error pushes type 10 with errorType, errCode and the desc
        // text.
        r.onEvent("asr.finish", "{\"error\":8,\"sub_error\":8001,\"desc\":\"busy\"}", null, 0, 0);
        // A partial result pushes nothing, and a final result pushes type 6 with its recognized
        // text.
        r.onEvent("asr.partial", "{\"result_type\":\"partial_result\",\"results_recognition\":[\"ni\"]}", null, 0, 0);
        r.onEvent("asr.partial", "{\"result_type\":\"final_result\",\"results_recognition\":[\"ni hao\"]}", null, 0, 0);
        idle();
        assertEquals(Arrays.asList("return {type = 11}", "return {type = 11}", "return {type = 7}",
                "return {type = 9}", "return {type = 13}", "return {type = 5}",
                "return {type = 10, param = {errorType=8, errCode=8001, msg=[[busy]]}}",
                "return {type = 6, param = {result = [[ni hao]]}}"), calls(10));
    }
}
