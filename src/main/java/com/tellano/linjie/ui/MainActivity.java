/*
 * Shows a splash page that switches to the main page after three seconds, while a login request
 * runs in the background, followed by a request for the first page of movies. A successful login
 * saves the returned user data and then requests the movie list. A null result from either request
 * shows the refresh button, and tapping it restarts the whole chain from login. Once the list
 * loads, tapping a row opens VideoInfoActivity with that movie. Two other buttons open the local
 * movie and about screens.
 */
package com.tellano.linjie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.tellano.linjie.R;
import com.tellano.linjie.adapters.MovieListAdapter;
import com.tellano.linjie.data.MovieList;
import com.tellano.linjie.data.UserData;
import com.tellano.linjie.data.UserResult;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.PhoneStateUtil;
import com.tellano.linjie.util.net.API;
import com.tellano.linjie.util.net.URLUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener{
	private static final int HANDLER_SPLASH = 1;
	private ViewFlipper mViewFlipper;
	private ListView mMoiveListView;
	private ArrayList<VRMovie> mMovieList;
	private MovieListAdapter mMovieListAdapter;
	private ImageButton ib_refresh;
    /**
     * Created during field initialisation, so it runs messages on the thread that builds the
     * activity. Only HANDLER_SPLASH is handled, by showing the flipper's second child.
     */
    private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case HANDLER_SPLASH:
				// Leave the splash page
				mViewFlipper.setDisplayedChild(1);
				break;
			}
		}
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		mViewFlipper = (ViewFlipper)super.findViewById(R.id.flipper);
		// Posting the message after a 3000 ms delay keeps the splash child visible for about three
		// seconds, however long the network calls take.
		new Handler().postDelayed(new Runnable(){
			@Override
			public void run() {
				handler.sendEmptyMessage(HANDLER_SPLASH);
			}
		}, 3000);
		
		ib_refresh = (ImageButton)super.findViewById(R.id.ib_refresh);
		mMoiveListView = (ListView)super.findViewById(R.id.main_list);
		findViewById(R.id.local_btn).setOnClickListener(this);		
		findViewById(R.id.about_btn).setOnClickListener(this);
		ib_refresh.setOnClickListener(this);
		
		// Login starts right away, so the movie list can load while the splash page is still
		// showing.
		getUserData();
	}
	/**
	 * Logs in with device details and the stored password; the movie list is only fetched after a
	 * non-null login result, and a failed login shows the refresh button.
	 */
	private void getUserData(){
		UserData userData = UserData.getUserData();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("os_platform", "android");
		params.put("hd_platform", PhoneStateUtil.getBrand(this));
		params.put("client_ver", PhoneStateUtil.getVersion(this));
		params.put("dev_uuid", PhoneStateUtil.getMyUUID(this));
		// Sends the current epoch time in milliseconds with every login request.
		params.put("tm", System.currentTimeMillis());
		params.put("pwd", userData.pwd);
		String url = URLUtil.getURL("login", params);
		API.getNetData(url, UserResult.class, new API.IApiCallback<UserResult>() {
			@Override
			public void onResult(String messag, UserResult t) {
				if(t != null){
					UserData.save(t.content);
					getMovieList();
				}else{
					ib_refresh.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	private void getMovieList(){

		Map<String, Object> params = new HashMap<String, Object>();
		// Only the first 30 entries, from offset 0, are requested; a refresh replaces the adapter
		// instead of appending to it.
		params.put("start", 0);
		params.put("page_count", 30);
		String url = URLUtil.getURL("movieList", params);
		API.getNetData(url, MovieList.class, new API.IApiCallback<MovieList>() {
			@Override
			public void onResult(String message, MovieList movieList) {
				if(movieList != null){
					// Kept in a field so onItemClick can index it. The item listener is only
					// attached after this assignment, so clicks never see a null list.
					mMovieList = movieList.content.content;
					mMovieListAdapter = new MovieListAdapter(MainActivity.this, mMovieList);
					mMoiveListView.setAdapter(mMovieListAdapter);
					mMoiveListView.setOnItemClickListener(MainActivity.this);
					// Hides the refresh button after a retry succeeds.
					ib_refresh.setVisibility(View.GONE);
				}else{
					ib_refresh.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, VideoInfoActivity.class);
		// Adapter positions map straight into mMovieList because the adapter was built from this
		// same list.
		intent.putExtra(VideoInfoActivity.PLAY_MOVIE, mMovieList.get(position));
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.local_btn:
			Intent intent = new Intent(this, LocalMovieActivity.class);
			startActivity(intent);
			break;
		case R.id.about_btn:
			Intent intent2 = new Intent(this, AboutActivity.class);
			startActivity(intent2);
			break;
		case R.id.ib_refresh:
			// Refresh repeats login before the list, not only the list request.
			getUserData();
			break;
		}
	}
}
