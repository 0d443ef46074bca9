/*
 * Keeps one process-wide registry of running download threads, keyed by tag. DownloadThread
 * registers itself when it runs and removes itself when it reports its outcome, and DownloadState
 * looks threads up here.
 */
package com.tellano.linjie.util.net;

import java.util.HashMap;

public class DownloadManager {
    public static final String MOVIE_TAG = "movie_tag_";

    private static HashMap<String, DownloadThread> mThreadMap = new HashMap<>();

    public static DownloadManager mSingleton = new DownloadManager();

    private DownloadManager() {

    }

    public void put(String tag, DownloadThread thread) {
        mThreadMap.put(tag, thread);
    }

    public DownloadThread get(String tag) {
        if (mThreadMap.containsKey(tag)) {
            return mThreadMap.get(tag);
        }

        return null;
    }

    public void remove(String tag) {
        if (mThreadMap.containsKey(tag)) {
            mThreadMap.remove(tag);
        }
    }
}
