/*
 * Downloads one URL to a file on a low-priority thread, reporting whole-percent progress and then
 * SUCCESS or FAIL through IOnDownLoad. While it runs, it is registered in DownloadManager under
 * its tag, which DownloadState reads. On success, the movie, if one was given, is added to
 * LocalMovieManager's downloaded list before the callback fires.
 */
package com.tellano.linjie.util.net;

import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.LocalMovieManager;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

@SuppressWarnings("unused")
public class DownloadThread extends Thread
{
    /**
     * Both callbacks run on this download thread, not on the UI thread.
     */
    public interface IOnDownLoad
    {
        int SUCCESS = 0;
        int FAIL    = 1;
        void onFinish(int state);
        void onProgress(int progress);
    }

    private String mUrl;
    private String mPath;
    private String mTag;
    private IOnDownLoad mIOnDownLoad;
    private VRMovie mCurMovie;

    public DownloadThread(String url, String path, IOnDownLoad l, String tag, VRMovie curMovie)
    {
        mUrl = url;
        mPath = path;
        mIOnDownLoad = l;
        mTag = tag;
        mCurMovie = curMovie;
        this.setPriority(MIN_PRIORITY);
    }

    public void setOnDownLoad(IOnDownLoad l)
    {
        mIOnDownLoad = l;
    }

    public void run()
    {
        try
        {
            // Registration happens inside run, so a thread that has been created but not started
            // does not count as downloading.
            DownloadManager.mSingleton.put(mTag, this);
            down_file();
        }
        catch (Exception e)
        {
            if (mIOnDownLoad != null)
            {
                DownloadManager.mSingleton.remove(mTag);
                mIOnDownLoad.onFinish(IOnDownLoad.FAIL);
            }

            e.printStackTrace();
        }
    }

    private int                 mFileSize           = 0;
    private double              downLoadFileSize    = 0;
    public void down_file() throws IOException
    {
        URL myURL = new URL(mUrl);
        int downloadProgress = -1;

        URLConnection conn = myURL.openConnection();
        conn.connect();
        InputStream is = conn.getInputStream(); //创建输入流
        // getContentLength returns -1 when the server sends no length. That case ends in FAIL
        // here, because progress needs a known total.
        mFileSize = conn.getContentLength();//根据响应获取文件大小
        if (mFileSize <= 0 && mIOnDownLoad != null)
        {
            DownloadManager.mSingleton.remove(mTag);
            mIOnDownLoad.onFinish(IOnDownLoad.FAIL);
            is.close();
            return;
        }
        if (is == null && mIOnDownLoad != null)
        {
            DownloadManager.mSingleton.remove(mTag);
            mIOnDownLoad.onFinish(IOnDownLoad.FAIL);
        }

        FileOutputStream fos = new FileOutputStream(mPath);	//创建输出流
        byte buf[] = new byte[1024];

        while (true)
        {
            int numread = is.read(buf); //循环读取
            if (numread == -1)
            {
                // The movie is added before its tag is removed. So there is no moment when the
                // movie is neither registered as downloading nor added to the list.
                if (mCurMovie != null) {
                    LocalMovieManager.getSingleton().addDownloadList(mCurMovie);
                }
                if (mIOnDownLoad != null)
                {
                    DownloadManager.mSingleton.remove(mTag);
                    mIOnDownLoad.onFinish(IOnDownLoad.SUCCESS);
                }

                break;
            }

            fos.write(buf, 0, numread);
            // The count is a double, so the multiplication by 100 below cannot overflow for large
            // files.
            downLoadFileSize += numread;
            // Example: 512000 of 1024000 bytes gives 50. onProgress is called only when this whole
            // percent changes, not on every 1024-byte read.
            int curProgress = (int) (downLoadFileSize * 100 / mFileSize);
            if (mIOnDownLoad != null && curProgress != downloadProgress)
            {
                mIOnDownLoad.onProgress(curProgress);
                downloadProgress = curProgress;
            }
        } //end while

        try
        {
            is.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        try
        {
            fos.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
