package com.tellano.linjie.util.net;

import java.util.HashMap;

public class DownloadManager {
    public static final String MOVIE_TAG = "movie_tag_";

    private static HashMap<String, DownloadThread> mThreadMap = new HashMap<>();

    public static DownloadManager mSingleton = new DownloadManager();

    private DownloadManager() {

    }

    public void pull(String mid, DownloadThread thread) {
        mThreadMap.put(mid, thread);
    }

    public DownloadThread get(String mid) {
        if (mThreadMap.containsKey(mid)) {
            return mThreadMap.get(mid);
        }

        return null;
    }

    public void remove(String mid) {
        if (mThreadMap.containsKey(mid)) {
            mThreadMap.remove(mid);
        }
    }
}
