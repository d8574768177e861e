package com.elvivo.yzg.mediamgrlibs;

/**
 * Receives progress percentages and a final success or failure, each tagged with the caller's task
 * id.
 */
public interface ICompressVideoCallback {
    void onProcess(final String id, final int percent);
    void onSuccess(final String id);
    void onFail(final String id);

}
