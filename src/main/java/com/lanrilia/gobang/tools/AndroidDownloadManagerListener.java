package com.lanrilia.gobang.tools;

/**
 * The stages of one download by SavePicture.AndroidDownloadManager.
 */
public interface AndroidDownloadManagerListener {
    void onPrepare();

    void onSuccess(String path);

    void onFailed(Throwable throwable);
}
