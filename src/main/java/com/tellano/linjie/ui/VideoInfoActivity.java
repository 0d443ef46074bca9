/*
 * Shows one movie's details and lets the user play, share, download or delete its offline copy.
 * The movie arrives as a serializable extra under PLAY_MOVIE and is held in mCurMovie, which every
 * handler reads. onCreate fills the views, registers a file already on disk, sets the buttons from
 * DownloadState and, when possible, blurs the cached cover into the background. A download runs on
 * a DownloadThread that reports back through mIOnDownLoad. That listener is attached when a
 * download starts or is found running, and detached in onDestroy.
 */
package com.tellano.linjie.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.tellano.linjie.R;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.LocalMovieManager;
import com.tellano.linjie.util.PathUtil;
import com.tellano.linjie.util.Share;
import com.tellano.linjie.util.ToastMaker;
import com.tellano.linjie.util.net.DownloadManager;
import com.tellano.linjie.util.net.DownloadState;
import com.tellano.linjie.util.net.DownloadThread;

import java.io.File;

public class VideoInfoActivity extends BaseActivity implements View.OnClickListener {

	private TextView mBtnDownload;
	private TextView mBtnDel;
	private VRMovie mCurMovie;
	
	public static final String PLAY_MOVIE = "play_movie";
	
	private static final int DOWNLOAD_PROGRESS_MESSAGE = 1;
	
	private	Drawable mDownloadingDrawable;
	
	/**
	 * Built while the activity is constructed, so it is bound to the main thread's looper, and the
	 * button text is always changed there. For example, progress 42 shows the downloading string
	 * followed by "42%".
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_PROGRESS_MESSAGE:
				mBtnDownload.setText(getResources().getString(R.string.downloading) +msg.obj+"%");
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	DownloadThread.IOnDownLoad mIOnDownLoad = new DownloadThread.IOnDownLoad() {
		@Override
		public void onProgress(int progress) {
			// Progress is wrapped in a message rather than set directly, so the view is only
			// touched from the handler's thread.
			Message msg = new Message();
			msg.what = DOWNLOAD_PROGRESS_MESSAGE;
			msg.obj = progress;
			myHandler.sendMessage(msg);
		}
		@Override
		public void onFinish(final int result) {
			// The result is posted with runOnUiThread because the views below may only change on
			// the UI thread.
			VideoInfoActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {

					// SUCCESS refreshes the button state; a failure puts the download button back.
					if (result == DownloadThread.IOnDownLoad.SUCCESS) {
						initDownloadState();
						ToastMaker.showToastLong(mCurMovie.name+ getResources().getString(R.string.download_success));
					} else {
						mBtnDownload.setText(getResources().getString(R.string.download_hd));
						mBtnDownload.setCompoundDrawablesWithIntrinsicBounds(
								getResources().getDrawable(R.drawable.download), null, null, null);
						ToastMaker.showToastLong(mCurMovie.name+ getResources().getString(R.string.download_failed));
					}
					
				}
			});
		};
	};
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_info);
		
		// Every later step reads this movie, so the PLAY_MOVIE extra must be present.
		mCurMovie = (VRMovie) getIntent().getSerializableExtra(PLAY_MOVIE);
		SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView) findViewById(R.id.bg_img);
		mSimpleDraweeView.setAspectRatio(2f);
		mSimpleDraweeView.setImageURI(Uri.parse(mCurMovie.imgmobileurl));
		mSimpleDraweeView.setOnClickListener(this);
		
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.btn_share).setOnClickListener(this);
		findViewById(R.id.btn_download).setOnClickListener(this);
		findViewById(R.id.btn_del).setOnClickListener(this);
		
		// Both buttons must be found before initDownloadState runs, because it writes to them.
		mBtnDownload = (TextView) findViewById(R.id.btn_download);
		mBtnDel = (TextView) findViewById(R.id.btn_del);
		
		((TextView) findViewById(R.id.txt_name)).setText(mCurMovie.name);
		((TextView) findViewById(R.id.txt_owner)).setText(mCurMovie.nick);
		((TextView) findViewById(R.id.txt_des)).setText(mCurMovie.des);
		((TextView) findViewById(R.id.txt_view_count)).setText(mCurMovie.play_count+getResources().getString(R.string.time_played));
		
		iv_bg = (ImageView) findViewById(R.id.iv_bg);
		// Kept in a field so that starting a download and re-attaching to a running one show the
		// same icon.
		mDownloadingDrawable = getResources().getDrawable(R.drawable.downloading);
		
		// checkhasLocal runs first, so any file it registers is recorded before the state is read.
		checkhasLocal();
		initDownloadState();
		
        // ScriptIntrinsicBlur needs API 17. On older devices, and when the cover is not yet in
        // Fresco's disk cache under its URL key, the plain background stays.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
        	FileBinaryResource resource = (FileBinaryResource) Fresco.getImagePipelineFactory().getMainDiskStorageCache()
        												.getResource(new SimpleCacheKey(mCurMovie.imgmobileurl));
        	if (resource != null) {
        		File file = resource.getFile();
        		Bitmap sentBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        		
            	// The blur writes into a mutable copy, so the decoded bitmap remains the input and
            	// the copy becomes the output.
            	Bitmap bitmap = sentBitmap.copy(sentBitmap.getConfig(), true);
            	RenderScript rs = RenderScript.create(this);
            	Allocation input = Allocation.createFromBitmap(rs, sentBitmap, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
            	Allocation output = Allocation.createTyped(rs, input.getType());
            	ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            	// The radius is in pixels; ScriptIntrinsicBlur accepts values up to 25.
            	script.setRadius(10f);
            	script.setInput(input);
            	script.forEach(output);
            	output.copyTo(bitmap);
            	// The RenderScript context is released once the result has been copied into the
            	// bitmap.
            	rs.destroy();
            	iv_bg.setImageBitmap(bitmap);
            	iv_bg.setAlpha(0.6f);
            }
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only the listener is removed, so a running download continues but stops calling back
		// into this finished activity. Threads are looked up by MOVIE_TAG plus the movie id.
		DownloadThread thread = DownloadManager.mSingleton.get(DownloadManager.MOVIE_TAG+mCurMovie.mid);
		if (thread != null) {
			thread.setOnDownLoad(null);
		}
	}
	
	/**
	 * Background view that receives the blurred cover, set in onCreate.
	 */
	private ImageView iv_bg;
	
	/**
	 * FINISH means downloaded, DOWNLOADING means downloading and anything else means not
	 * downloaded.
	 */
	public void initDownloadState() {
		int state = DownloadState.getDownloadState(mCurMovie.mid);
		if (state == DownloadState.FINISH) {
			mBtnDownload.setText("已下载");
			mBtnDel.setVisibility(View.VISIBLE);
			mBtnDownload.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.downloaded), null, null, null);
			
		} else if(state == DownloadState.DOWNLOADING){
			// When the screen is reopened during a download, this re-attaches the listener to the
			// running thread so progress reaches this instance. If no thread is registered under
			// the key, the button icon is left unchanged.
			DownloadThread thread = DownloadManager.mSingleton.get(DownloadManager.MOVIE_TAG+mCurMovie.mid);
			if (thread != null) {
				mBtnDownload.setCompoundDrawablesWithIntrinsicBounds(
						mDownloadingDrawable, null, null, null);
				thread.setOnDownLoad(mIOnDownLoad);
			}
			mBtnDel.setVisibility(View.GONE);
		} else {
			mBtnDel.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			this.finish();
			break;
		case R.id.btn_share:
			MobclickAgent.onEvent(this, "share_movie", ""+mCurMovie.mid);
			// The share link and the analytics events are keyed by the movie id.
			String url = "http://www.videosite.example/video/"+mCurMovie.mid;
			String imgUrl = mCurMovie.imgmobileurl;
			Share.showShareWithImageURL(this,mCurMovie.name,url, "临界VR向您推荐一部全景视频 "+url, imgUrl);
			break;
		case R.id.bg_img:
			MobclickAgent.onEvent(this, "play_movie", ""+mCurMovie.mid);
			// A finished download plays the stored local record from LocalMovieManager; otherwise
			// the passed movie is played as is.
			if (DownloadState.getDownloadState(mCurMovie.mid) == DownloadState.FINISH) {
				VRMovie movie =  LocalMovieManager.getSingleton().getMovieById(mCurMovie.mid);
				Intent intent = new Intent(VideoInfoActivity.this, PlayV2Activity.class);
				intent.putExtra(PLAY_MOVIE, movie);
				VideoInfoActivity.this.startActivity(intent);
			} else {
				Intent intent = new Intent(VideoInfoActivity.this, PlayV2Activity.class);
				intent.putExtra(PLAY_MOVIE, mCurMovie);
				VideoInfoActivity.this.startActivity(intent);
			}
			break;
		case R.id.btn_download:
			MobclickAgent.onEvent(this, "down_movie", ""+mCurMovie.mid);
			// Only NOT_START starts a download, so extra taps while downloading or after a finish do
			// nothing.
			if (DownloadState.getDownloadState(mCurMovie.mid) == DownloadState.NOT_START) {
				ToastMaker.showToastLong(getResources().getString(R.string.start_to_download)+mCurMovie.name);
				String movieUrl = mCurMovie.videohdurl;
				mBtnDownload.setCompoundDrawablesWithIntrinsicBounds(mDownloadingDrawable, null, null, null);
				// The target file is DOWNLOAD_ROOT plus the id plus ".mp4". This is the same path
				// that checkhasLocal tests and that LocalMovieManager deletes.
				DownloadThread thread = new DownloadThread(movieUrl, PathUtil.DOWNLOAD_ROOT + mCurMovie.mid+".mp4", mIOnDownLoad, DownloadManager.MOVIE_TAG+mCurMovie.mid, mCurMovie);
				thread.start();
			}
			break;
		case R.id.btn_del:
			showDeldialog();
			break;
		}
	}
	
	protected void showDeldialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.sure_to_delete)+"'"+mCurMovie.name+"'"+getResources().getString(R.string.hd_offline_version));
		builder.setTitle(getResources().getString(R.string.mark));
		builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Removes both the stored entry and its file, then resets the button to its
				// not-downloaded look.
				LocalMovieManager.getSingleton().deleteDownloadList(mCurMovie.mid);
				ToastMaker.showToastShort(getResources().getString(R.string.offline_movie_is_deleted));
				mBtnDownload.setText(getResources().getString(R.string.download_hd));
				mBtnDel.setVisibility(View.GONE);
				mBtnDownload.setCompoundDrawablesWithIntrinsicBounds(
						getResources().getDrawable(R.drawable.download), null, null, null);
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 检测是否已下载
	 */
	void checkhasLocal() {
		// Registers a file found on disk for a movie neither downloaded nor downloading, since a
		// running download's file is still partial.
		if (DownloadState.getDownloadState(mCurMovie.mid) == DownloadState.NOT_START) {
			// Matches the path that onClick gives a new DownloadThread.
			String path = PathUtil.DOWNLOAD_ROOT+ mCurMovie.mid+".mp4";
			File f = new File(path);
			if (f.exists()) {
				LocalMovieManager.getSingleton().addDownloadList(mCurMovie);
			}
		}
	}
	
}
