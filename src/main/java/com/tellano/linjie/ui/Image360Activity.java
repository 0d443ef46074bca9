/*
 * Fullscreen panorama viewer built on PLView. It reads a download URL and a local file path from
 * the intent and starts a DownloadThread for that URL. When the download reports that it has
 * finished, the file at the path is decoded into a bitmap and set as the image of a spherical
 * panorama. The panorama is attached to the view right away, so it stays empty until that callback
 * runs.
 */
package com.tellano.linjie.ui;

import android.os.Bundle;
import android.view.WindowManager;

import com.panoramagl.PLImage;
import com.panoramagl.PLSpherical2Panorama;
import com.panoramagl.PLView;
import com.tellano.linjie.util.BitmapUtil;
import com.tellano.linjie.util.net.DownloadThread;

public class Image360Activity extends PLView {
    private String mUrl;
    private String mPath;
    public static final String IMAGE_360_URL = "image_360_url";
    public static final String IMAGE_360_PATH = "image_360_path";
    private PLSpherical2Panorama panorama;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /*=============初始化数据===============*/
        mUrl = getIntent().getStringExtra(IMAGE_360_URL);
        mPath = getIntent().getStringExtra(IMAGE_360_PATH);

        /*=============图片下载逻辑===============*/
        panorama = new PLSpherical2Panorama();
        // The URL is passed twice and the last argument is null. The progress callback ignores
        // updates.
        new DownloadThread(mUrl, mPath, new DownloadThread.IOnDownLoad() {
            @Override
            public void onProgress(int progress) {
            }
            @Override
            public void onFinish(int result) {
                // Loads the file the download wrote to mPath; after a failure there is no image.
                panorama.setImage(new PLImage(BitmapUtil.convertToBitmap(mPath)));
            }
        },mUrl,null).start();

        // The panorama is attached before its image exists; the image arrives later from onFinish.
        setPanorama(panorama);
    }
}
