/*
 * Reports a movie's download state: FINISH if the local library already holds it, otherwise
 * DOWNLOADING if a thread is registered under MOVIE_TAG plus its id, otherwise NOT_START.
 */
package com.tellano.linjie.util.net;

import com.tellano.linjie.util.LocalMovieManager;

public class DownloadState {
    public final static int NOT_START = 1;
    public final static int DOWNLOADING = 2;
    public final static int FINISH = 3;

    public static int getDownloadState(String mid) {
        if (LocalMovieManager.getSingleton().hasMovie(mid) ) {
            return FINISH;
        }

        DownloadThread downloadThread = DownloadManager.mSingleton.get(DownloadManager.MOVIE_TAG + mid);
        if (downloadThread != null) {
            return DOWNLOADING;
        }

        return NOT_START;
    }
}
