/*
 * Plays a plain video from the URL passed in the intent, using a VideoView with a MediaController
 * attached. Playback starts five seconds after the URI is set. The back button closes the screen.
 */
package com.tellano.linjie.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.tellano.linjie.R;

public class VideoPlayActivity extends BaseActivity implements View.OnClickListener{
	public static final String MOVIE_URL = "movie_url";
	private VideoView mHotVideoView;
	private MediaController mMediaController;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play_video);
		
		mHotVideoView = (VideoView)super.findViewById(R.id.hotVideoView);
		super.findViewById(R.id.ap_back).setOnClickListener(this);
		mHotVideoView.setVisibility(View.VISIBLE);
		
		mMediaController = new MediaController(this);
		mHotVideoView.setMediaController(mMediaController);
		// The intent must carry MOVIE_URL, because the value is parsed without a check.
		String video = this.getIntent().getStringExtra(MOVIE_URL);
		Uri uri = Uri.parse(video);
		mHotVideoView.setVideoURI(uri);
		// Posted to the view, so start runs on the UI thread about 5000 ms after setVideoURI.
		mHotVideoView.postDelayed(new Runnable(){
			@Override
			public void run() {
				mHotVideoView.start();
			}
		}, 5000);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ap_back:
			finish();
			break;
		}		
	}
}
