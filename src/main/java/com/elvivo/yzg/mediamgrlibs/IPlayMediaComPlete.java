package com.elvivo.yzg.mediamgrlibs;

/**
 * Receives the end-of-playback status code together with the video id.
 */
public interface IPlayMediaComPlete {
    public void onFinish(int playStatus, String vid);
}
