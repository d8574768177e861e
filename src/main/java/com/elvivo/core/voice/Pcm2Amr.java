package com.elvivo.core.voice;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Encodes the recorder's PCM (16-bit mono at 16000 Hz, NmgAudioRecorder's default rate) to AMR-WB
 * with the platform's encoder, and returns an AMR-WB file: its magic header, then the frames.
 */
public class Pcm2Amr {
    private static final String AMR_WB_HEADER = "#!AMR-WB\n";
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 23850;//AMR-WB的最高码率
    private static final long TIMEOUT_US = 10000;

    public static byte[] pcm2Amr(byte[] pcm) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AMR_WB, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        MediaCodec codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AMR_WB);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(AMR_WB_HEADER.getBytes("US-ASCII"));
        try {
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int pos = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    int in = codec.dequeueInputBuffer(TIMEOUT_US);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int n = Math.min(buffer.remaining(), pcm.length - pos);
                        buffer.put(pcm, pos, n);
                        // Two bytes a sample: the time of the chunk's first sample.
                        long timeUs = pos * 1000000L / (SAMPLE_RATE * 2);
                        pos += n;
                        inputDone = pos >= pcm.length;
                        codec.queueInputBuffer(in, 0, n, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
                if (outIndex >= 0) {
                    // Each output buffer holds whole frames, each with its own frame header, as the
                    // file stores them.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                        byte[] frames = new byte[info.size];
                        buffer.position(info.offset);
                        buffer.get(frames);
                        out.write(frames);
                    }
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0)
                        break;
                }
            }
            codec.stop();
        } finally {
            codec.release();
        }
        return out.toByteArray();
    }
}
