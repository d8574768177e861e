/*
 * Small working stand-in for Baidu speech recognition (com.baidu.speech is not served, and no
 * served package recognises speech). The "asr" manager works around the microphone only:
 * "asr.start" records 16-bit mono at the params' "sample" rate on a worker thread and reports
 * asr.ready, asr.begin, then per chunk asr.volume and (with accept-audio-data) asr.audio;
 * "asr.stop" ends it with asr.finish {"error":0}, "asr.cancel" ends it with asr.cancel. It
 * recognises nothing, so it never sends asr.partial.
 */
package com.baidu.speech;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.json.JSONObject;

public class EventManagerFactory {
    public static EventManager create(Context context, String name) {
        return "asr".equals(name) ? new Asr() : null;
    }

    private static class Asr implements EventManager {
        private volatile EventListener listener;
        private Thread worker;
        /** The command that ends the running recording: "asr.stop" or "asr.cancel". */
        private volatile String end;

        @Override
        public void registerListener(EventListener listener) {
            this.listener = listener;
        }

        /** Later events, even those of a running recording, go nowhere. */
        @Override
        public void unregisterListener(EventListener listener) {
            if (this.listener == listener) {
                this.listener = (name, params, data, offset, length) -> { };
            }
        }

        @Override
        public synchronized void send(String name, String params, byte[] data, int offset, int length) {
            if (name.equals("asr.start") && worker == null) {
                final JSONObject p = parse(params);
                end = null;
                worker = new Thread() {
                    @Override
                    public void run() {
                        record(p.optInt("sample", 16000), p.optBoolean("accept-audio-data"));
                    }
                };
                worker.start();
            } else if ((name.equals("asr.stop") || name.equals("asr.cancel")) && worker != null) {
                end = name;
            }
        }

        private void record(int rate, boolean sendAudio) {
            String how = null;
            try {
                int size = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                AudioRecord mic = new AudioRecord(MediaRecorder.AudioSource.MIC, rate,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
                if (mic.getState() == AudioRecord.STATE_INITIALIZED) {
                    listener.onEvent("asr.ready", "{}", null, 0, 0);
                    mic.startRecording();
                    listener.onEvent("asr.begin", "{}", null, 0, 0);
                    byte[] chunk = new byte[size];
                    int n;
                    while ((how = end) == null && (n = mic.read(chunk, 0, size)) > 0) {
                        double sum = 0;
                        for (int i = 0; i + 1 < n; i += 2) {
                            int sample = (short) ((chunk[i] & 0xff) | (chunk[i + 1] << 8));
                            sum += sample * sample;
                        }
                        int percent = (int) (Math.sqrt(sum / Math.max(1, n / 2)) * 100 / 32768);
                        listener.onEvent("asr.volume", "{\"volume-percent\":" + percent + "}", null, 0, 0);
                        if (sendAudio) {
                            listener.onEvent("asr.audio", null, chunk, 0, n);
                        }
                    }
                    mic.stop();
                }
                mic.release();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            synchronized (this) {
                worker = null;
                how = end;
            }
            if ("asr.cancel".equals(how)) {
                listener.onEvent("asr.cancel", "{}", null, 0, 0);
            } else if ("asr.stop".equals(how)) {
                listener.onEvent("asr.finish", "{\"error\":0}", null, 0, 0);
            } else {
                // The microphone could not be opened or read.
                listener.onEvent("asr.finish", "{\"error\":3,\"sub_error\":3001,\"desc\":\"microphone\"}", null, 0, 0);
            }
        }

        private static JSONObject parse(String params) {
            try {
                return new JSONObject(params);
            } catch (Exception e) {
                return new JSONObject();
            }
        }
    }
}
