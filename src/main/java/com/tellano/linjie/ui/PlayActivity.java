/*
 * Plays the 360 movie passed in the intent inside an IM360View. When the player reports it is
 * initialized, the activity loads the media URL built from the movie's mid and listens for scene
 * events. Time events round the playback time, add or remove hot-spot plane nodes for the current
 * interaction data, and update the progress UI on the UI thread. A tap that hits an active hot
 * spot opens its content; a tap on empty space shows or hides the control overlay. mNodeMap, keyed
 * by hot-spot id, is shared state that manageHotSpot writes and getInteractByNode reads, and it
 * decides which hot spots can be tapped.
 */
package com.tellano.linjie.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.im360.event.Event;
import com.im360.event.EventListener;
import com.im360.event.IEventResponder;
import com.im360.event.TapEvent;
import com.im360.event.TimeChangeEvent;
import com.im360.math.Ray3;
import com.im360.player.IM360View;
import com.im360.player.IPlayerDelegate;
import com.im360.player.Player;
import com.im360.scene.BasicScene;
import com.im360.scene.Node;
import com.im360.scene.PlaneNode;
import com.im360.util.LibraryUtil;
import com.tellano.linjie.R;
import com.tellano.linjie.data.Interact;
import com.tellano.linjie.data.InteractHot;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.PathUtil;
import com.tellano.linjie.util.ToastMaker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;

public class PlayActivity extends BaseActivity implements IPlayerDelegate, IEventResponder, View.OnClickListener{
	public static final String PLAY_MOVIE = "play_movie";
	private VRMovie mCurMovie;
	private IM360View m360View = null;
	private EventListener mListener = null;

	private TextView mCurTimeTxt;
	private RelativeLayout mMainView;
	private RelativeLayout rl_bottom;
	private ImageButton ib_back, ib_eye, ib_play;
	private TextView tv_title;
	private ProgressBar pb_movie, pb_loading;
	private TextView mHotTextView;
	private TextView mHotCloseView;
	private WebView mHotWebView;
	private SimpleDraweeView mHotImageView;
	private View mHotView;
	private BasicScene mScene;
	/**
	 * Stays null unless assigned elsewhere, and while it is null, hot-spot handling does nothing.
	 */
	private Interact mCurInteract = null;
	private HashMap<String, Node> mNodeMap = new HashMap<String, Node>();
	private float mPreTime = 0;
	/**
	 * Tracks whether the user paused or stopped playback, and decides what the play button does
	 * next.
	 */
	private Boolean isPause = false;
	/**
	 * Playback time recorded while the loading spinner is hidden; onReceiveTime compares against
	 * it to decide when to hide the spinner again.
	 */
	private float waitingTime = 0;
	
	static {
        // Runs once when the class loads, before onCreate creates the first IM360View.
        LibraryUtil.loadLibs();
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_play);
		// The intent must carry a VRMovie, because mCurMovie is read below and again in later
		// callbacks.
		mCurMovie = (VRMovie)getIntent().getSerializableExtra(PLAY_MOVIE);
		mMainView = (RelativeLayout)super.findViewById(R.id.mainView);
		mCurTimeTxt = (TextView)super.findViewById(R.id.cur_time);
		ib_back = (ImageButton)super.findViewById(R.id.ap_back);
		ib_eye = (ImageButton)super.findViewById(R.id.ap_eye);
		tv_title = (TextView)super.findViewById(R.id.ap_title);
		rl_bottom = (RelativeLayout)super.findViewById(R.id.ap_bottom_rl);
		mHotView = super.findViewById(R.id.hotView);
		mHotWebView = (WebView)super.findViewById(R.id.hotWebView);
		mHotTextView = (TextView)super.findViewById(R.id.hotTextView);
		mHotCloseView = (TextView)super.findViewById(R.id.hot_close);
		mHotImageView = (SimpleDraweeView)super.findViewById(R.id.hotImageView);
		ib_play = (ImageButton)super.findViewById(R.id.ap_play_ib);
		pb_movie = (ProgressBar)super.findViewById(R.id.ap_progress);
		pb_loading = (ProgressBar)super.findViewById(R.id.ap_loading_pb);
		
        m360View = new IM360View(this.getApplicationContext());
        m360View.getPlayer().setPlayerDelegate(this);
        m360View.getPlayer().setViewMode(Player.ViewMode.STANDARD);
        mMainView.addView(m360View);
		

        ib_back.setOnClickListener(this);
        ib_eye.setOnClickListener(this);
        ib_play.setOnClickListener(this);
        mHotCloseView.setOnClickListener(this);
        // Loading the URL in the same view and returning true keeps links clicked in hot-spot
        // pages inside this WebView.
        mHotWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
        });
        
        if(mCurMovie.is_local){
        	getInteractionFromNet();
        }
		tv_title.setText(mCurMovie.name);
	}
	@Override
	public void onResume() {
		super.onResume();
		if (m360View != null) {
			m360View.resume();
        }
	}
    @Override
    public void onDestroy(){
    	// m360View is already null if releaseMovie ran from back or onBackPressed, so the player
    	// is not stopped twice.
    	if (m360View != null) {
            m360View.stop();
            m360View.destroy();
        }
        super.onDestroy();
    }
    @Override
    public void onPause() {
    	if (m360View != null) {
    		m360View.onPause();
        }
    	super.onPause();
    }
 	
	@Override
	public void onPlayerInitialized() {
		  
		// Only a BasicScene is supported; any other scene shows an error toast, and no media is
		// loaded.
		if (m360View.getPlayer().getScene() instanceof BasicScene) {
		        mScene = (BasicScene)m360View.getPlayer().getScene();
		        // With looping off, playback stops at the end instead of starting over.
		        mScene.setLoopEnabled(false);
		        mListener = new EventListener();
		        mListener.setEventResponder(this);
		        mScene.addEventListener(mListener);
		        // The media URL is derived from the movie's mid, in the same form the eye button
		        // passes to EyesActivity.
		        String resource = "http://movies.example/movie/" + mCurMovie.mid + ".mp4";
		        boolean lm = m360View.getPlayer().loadMedia(resource);
		        if (!lm) {
		            ToastMaker.showToastLong("failed to load media url");
		        }
		        // Registered after loadMedia so the scene delivers the media events that onEvent
		        // handles.
		        mScene.registerMediaEvents();
		}
		else {
		    ToastMaker.showToastLong("ERROR with getting scene");
		    return;
		}
	}
	
    /**
     * Shows the loading spinner; onReceiveTime hides it once playback time advances.
     */
    private void playMovie(){
    	if (m360View != null) {
    		isPause = false;
    		m360View.resume();
    		ib_play.setImageResource(R.drawable.bt_pause);
    		pb_loading.setVisibility(View.VISIBLE);
    	}
    }
    
    private void pasueMovie(){
    	if (m360View != null) {
    		isPause = true;
    		m360View.pause();
    		ib_play.setImageResource(R.drawable.bt_play);
        }
    }
    
    private void stopMovie(){
    	if (m360View != null) {
    		isPause = true;
    		m360View.stop();
    		ib_play.setImageResource(R.drawable.bt_play);
        }
    }
    
    /**
     * Nulls m360View so the null checks in the other methods and in the lifecycle callbacks skip
     * the released player.
     */
    private void releaseMovie(){
    	if (m360View != null) {
            m360View.stop();
            m360View.destroy();
            m360View = null;
        }
    }
    
	@Override
	public void onPlayerRender() {
	}

	@Override
	public void onPlayerDestroy() {
	}
	
	@Override
	public void onEvent(Event event) {
		if(event instanceof TimeChangeEvent){
			TimeChangeEvent timeChangeEvent = (TimeChangeEvent)event;
            if(timeChangeEvent.getEventId()==TimeChangeEvent.EventId.TIME_CHANGED.ordinal()){
            	// Playback time rounded to one decimal place
            	final float time = new BigDecimal(timeChangeEvent.getTime()).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
            	
            	// Runs on the event's own thread and changes only scene nodes; view updates go
            	// through runOnUiThread below.
            	manageHotSpot(time);
            	
            	runOnUiThread(new Runnable(){
					@Override
					public void run() {
						onReceiveTime(time);
					}
            	});            	
            }		
		}
		else if(event instanceof TapEvent){
			TapEvent e = (TapEvent) event;
			BasicScene scene = (BasicScene) m360View.getPlayer().getScene();
            Ray3 ray = scene.getRayFromScreen(e.getScreenX(), e.getScreenY());
            // The hit test runs here, and only the resulting node, or null for empty space, is
            // passed to the UI thread.
            final Node node = scene.hitTest(ray);
            
            runOnUiThread(new Runnable(){
				@Override
				public void run() {
					onReceiveTap(node);
				}
            });
		}
	}
	private void onReceiveTime(float time){
		String strTime;
		String strTotal = "";
		int total = 0;
		// While the spinner is hidden, the latest time is stored. Once playMovie shows it, it is
		// hidden when time has moved more than 0.5 s from that stored value, or whenever time is
		// past 0.5 s.
		if(pb_loading.getVisibility() == View.INVISIBLE){
			waitingTime = time;
		}else if(Math.abs(waitingTime - time) > 0.5){
			pb_loading.setVisibility(View.INVISIBLE);
		}
  		if(time > 0.5){
  			pb_loading.setVisibility(View.INVISIBLE);
  		}
   		try{
   			int curSeconds = (int)time;
   			// Whole seconds as mm:ss, so 125.4 becomes 125 and then "02:05".
   			strTime =  String.format("%02d",curSeconds/60) + ":" + String.format("%02d",curSeconds%60);
   			if(mScene != null){
   				// Duration is truncated to whole seconds; for example 600.7 gives "10:00". Without
   				// a scene, total stays 0 and the total text stays empty.
   				total = (int)mScene.getDuration();
   				strTotal = String.format("%02d",total/60) + ":" +String.format("%02d",total%60);
   			}
   		}catch(Exception e){
   			// If formatting fails, the raw float is shown instead of mm:ss.
   			strTime = "" + time;
   		}
   		// Both the maximum and the progress are in whole seconds.
   		pb_movie.setMax(total);
   		pb_movie.setProgress((int)time);
   		mCurTimeTxt.setText(strTime + " / " + strTotal);
	}
	private void onReceiveTap(Node node){
	   	// A tapped node that is not an active hot spot is ignored; only a tap on empty space
	   	// toggles the controls.
	   	if(node != null){
	   		InteractHot interactHot = getInteractByNode(node);
	   		if(interactHot != null){
	   			handleHotClick(interactHot);
	   		}
	   	}else{
	   		// The four controls are toggled as a group, keyed on the bottom bar's current
	   		// visibility.
	   		if(rl_bottom.getVisibility() == View.VISIBLE){
	   			rl_bottom.setVisibility(View.GONE);
	   			ib_back.setVisibility(View.GONE);
	   			tv_title.setVisibility(View.GONE);
	   			ib_eye.setVisibility(View.GONE);
	   		}else{
	   			rl_bottom.setVisibility(View.VISIBLE);
	   			ib_back.setVisibility(View.VISIBLE);
	   			tv_title.setVisibility(View.VISIBLE);
	   			ib_eye.setVisibility(View.VISIBLE);
	   		}
	   	}
	}
	// At most once per second, show the hot spots whose time window contains the current time and remove the others
	private void manageHotSpot(float time){
		// mPreTime moves forward even when there is no interaction data. For example, from 0 the
		// times 0.8 and 1.0 are skipped, 1.1 is processed, and the next update needs a time above
		// 2.1. After a seek backwards, nothing updates until the time passes mPreTime + 1.
		if((time - mPreTime) > 1){

			mPreTime = time;
			if(mCurInteract == null || mCurInteract.hot_array == null){
				return;
			}
			for(InteractHot interactHot : mCurInteract.hot_array){
				// The window excludes both ends, so a hot spot with start 5 and end 10 is active
				// only strictly between them.
				if(time > interactHot.start && time < interactHot.end){
					// Checking the map first adds each hot spot's node only once while its window
					// lasts.
					if(!mNodeMap.containsKey(interactHot.id)){
						// The node is placed using elements 3 to 5 of the first pos_array entry,
						// so each hot spot needs at least one entry with six or more values.
						float[] position = {interactHot.pos_array.get(0).pos[3],
								interactHot.pos_array.get(0).pos[4], interactHot.pos_array.get(0).pos[5]};
						PlaneNode pn = new PlaneNode(PathUtil.HOT_SPOT, position, 0.5f, 
								Node.ProjectionMode.PROJECTION_VIEWPLANE, 1);
						m360View.getPlayer().getScene().addChild(pn, -1);
						mNodeMap.put(interactHot.id, pn);
					}
				}else{
					if(mNodeMap.containsKey(interactHot.id)){
						// Removing the id from the map at the same time keeps getInteractByNode
						// from matching an expired hot spot.
						m360View.getPlayer().getScene().removeChild(mNodeMap.remove(interactHot.id));
					}
				}
			}
		}	
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ap_back:
			releaseMovie();
			finish();
			break;
		case R.id.ap_eye:
			// The player is stopped but not released, and then the same movie URL is passed to
			// EyesActivity.
			stopMovie();
			String resource = "http://movies.example/movie/" + mCurMovie.mid + ".mp4";
			Intent intent = new Intent(this, EyesActivity.class);
	        intent.putExtra(EyesActivity.TAG_VIDEO_URL, resource);
			startActivity(intent);
			break;
		case R.id.ap_play_ib:
			if(m360View != null){
				// Chooses between resume and pause from isPause; playMovie and pasueMovie also set
				// the flag and the button icon.
				if(isPause){
					isPause = false;
					ib_play.setImageResource(R.drawable.bt_pause);
					playMovie();
				}else{
					isPause = true;
					ib_play.setImageResource(R.drawable.bt_play);
					pasueMovie();
				}

			}
			break;
		case R.id.hot_close:
			// Resumes playback, which was paused when the overlay opened, and then hides every
			// overlay child.
			playMovie();
			resetHotViews();
			break;
		}
	}
	
	/**
	 * Only hot spots now in the scene can match, so a node from an expired hot spot, or any node
	 * while no interaction data is loaded, returns null.
	 */
	private InteractHot getInteractByNode(Node node){
		if(mCurInteract == null || mCurInteract.hot_array == null){
			return null;
		}
		for(InteractHot interactHot : mCurInteract.hot_array){
			// The first matching hot spot in hot_array order wins.
			if(mNodeMap.containsKey(interactHot.id) && interactHot.isHitByNode(node)){
				return interactHot;
			}
		}
		return null;
	}
	
	private void handleHotClick(InteractHot interactHot){
   		// Website, text and image hot spots pause playback and show the overlay with one child
   		// filled in. Closing it through hot_close resumes playback.
   		if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_WEBSITE){
   			pasueMovie();
   			mHotView.setVisibility(View.VISIBLE);
   			mHotWebView.setVisibility(View.VISIBLE);
   			mHotWebView.loadUrl(interactHot.data);
   		}else if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_TXT){
   			pasueMovie();
   			mHotView.setVisibility(View.VISIBLE);
   			mHotTextView.setVisibility(View.VISIBLE);
   			mHotTextView.setText(interactHot.data);
   		}else if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_IAMGE){
   			pasueMovie();
   			mHotView.setVisibility(View.VISIBLE);
   			mHotImageView.setVisibility(View.VISIBLE);
   			mHotImageView.setImageURI(Uri.parse(interactHot.data));
   		}else if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_MOVIE){
   			Intent intent = new Intent(this, VideoPlayActivity.class);
   	        intent.putExtra(VideoPlayActivity.MOVIE_URL, interactHot.data);
   			startActivity(intent);
   		}else if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_360IAMGE){
   			Intent intent = new Intent(this, Image360Activity.class);
   	        intent.putExtra(Image360Activity.IMAGE_360_URL, interactHot.data);
   	        // The 360 image's local path is the download root plus the hot spot id and ".jpg".
   	        String path = PathUtil.DOWNLOAD_ROOT + interactHot.id + ".jpg";
   	        intent.putExtra(Image360Activity.IMAGE_360_PATH, path);
   			startActivity(intent);
   		}else if(interactHot.getTypeInt() == InteractHot.HOT_TYPE_360MOVIE){
   			Intent intent = new Intent(this, PlayActivity.class);
   			// Builds a new VRMovie with only mid set from the hot spot data, then opens another
   			// PlayActivity for it.
   			VRMovie movie = new VRMovie();
   			movie.mid = interactHot.data;
   	        intent.putExtra(PlayActivity.PLAY_MOVIE, movie);
   			startActivity(intent);
   		}else{
   			// Any other type shows an error toast.
   			ToastMaker.showToastLong("热点数据错误");
   		}
	}
	private void resetHotViews(){
		mHotView.setVisibility(View.GONE);
		mHotWebView.setVisibility(View.GONE);
		mHotTextView.setVisibility(View.GONE);	
		mHotImageView.setVisibility(View.GONE);
	}
	@Override
	public void onBackPressed() {
		// Releasing before finish means onDestroy finds m360View already null.
		releaseMovie();
		finish();
	}
	private void getInteractionFromNet(){
		// The preferences key is specific to each movie's mid.
		String key = "TAG_INTERACTION_VERSION_HEADER_" + mCurMovie.mid;
		String value = LinJieSharedPreferences.getSingleton().loadObj(key).toString();
		if(value != null && value.equals("")){
			
		}
	}
	private void downloadInteractionFile(String urlStr){
        try {
			URL url = new URL(urlStr);
			HttpURLConnection conn = (HttpURLConnection)url.openConnection();
			InputStream input = conn.getInputStream();
	        BufferedReader in = new BufferedReader(new InputStreamReader(
	        		input));
	        String line;
	        StringBuffer sb = new StringBuffer();
	        // Lines are joined without separators, and the result is only printed.
	        while ((line = in.readLine()) != null) {
	            sb.append(line);
	        }
		    System.out.println(sb.toString());

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
