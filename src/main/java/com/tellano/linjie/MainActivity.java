/*
 * Shows a splash view for three seconds, then a paged, pull-to-refresh list of movies fetched from
 * the server. On creation it logs in with device details, saves the returned user data and only
 * then asks for the first page. Each list reply is added to the list that the adapter draws from.
 * Paging state is kept in static fields, so onCreate resets the page index. Pull-to-refresh starts
 * again at page one, load-more goes on from the current page, and the refresh button repeats the
 * whole login-then-list sequence after a failure.
 */
package com.tellano.linjie;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ViewFlipper;

import com.markmao.pulltorefresh.widget.XListView;
import com.tellano.linjie.adapters.MovieListAdapter;
import com.tellano.linjie.data.MovieResult;
import com.tellano.linjie.data.UserData;
import com.tellano.linjie.data.UserResult;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.ui.AboutActivity;
import com.tellano.linjie.ui.BaseActivity;
import com.tellano.linjie.ui.LocalMovieActivity;
import com.tellano.linjie.ui.VideoInfoActivity;
import com.tellano.linjie.util.MD5;
import com.tellano.linjie.util.PhoneStateUtil;
import com.tellano.linjie.util.net.API;
import com.tellano.linjie.util.net.URLUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener, XListView.IXListViewListener {

    /**
     * Sent as pageSize, and also used to detect the end of the data: a reply with fewer items than
     * this is treated as the last page.
     */
    private static final int PER_PAGE_SIZE = 30;
    /**
     * Next page to request, starting at 1; it only moves forward after a successful reply. Because
     * it is static it outlives this activity instance, which is why onCreate sets it back to 1.
     */
    private static int pageIndex = 1;
    /**
     * Records whether the latest page came back full; reset to true on pull-to-refresh.
     */
    private static boolean hasMore = true;

    private static final int HANDLER_SPLASH = 1;
    private ViewFlipper mViewFlipper;
    /**
     * Runs on the main thread, so it may switch the flipper's visible child directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_SPLASH:
                    // Child 0 of the flipper, the splash, is shown from the start; child 1 holds
                    // the list and buttons.
                    mViewFlipper.setDisplayedChild(1);
                    break;
            }
        }
    };

    private Handler mHandler;
    private ArrayList<VRMovie> mMovieList;
    private MovieListAdapter mMovieListAdapter;
    private XListView mMoiveListView;
    private ImageButton ib_refresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //全屏
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        pageIndex = 1;
        mViewFlipper = (ViewFlipper) findViewById(R.id.flipper);
        // Login and the list request start right away, so the list can load while the splash is
        // still shown for its 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler.sendEmptyMessage(HANDLER_SPLASH);
            }
        }, 3000);

        mHandler = new Handler();

        ib_refresh = (ImageButton) findViewById(R.id.ib_refresh);

        mMoiveListView = (XListView) findViewById(R.id.main_list);
        mMoiveListView.setXListViewListener(this);

        findViewById(R.id.local_btn).setOnClickListener(this);
        findViewById(R.id.about_btn).setOnClickListener(this);
        ib_refresh.setOnClickListener(this);

        mMovieList = new ArrayList<VRMovie>();
        mMovieListAdapter = new MovieListAdapter(this, mMovieList);
        mMoiveListView.setAdapter(mMovieListAdapter);
        mMoiveListView.setOnItemClickListener(this);
        getUserData();
    }

    private void getUserData() {
        // Current time in whole seconds, sent as tm; it is also hashed to make the password when
        // no saved credentials exist.
        String tm = "" + System.currentTimeMillis() / 1000;
        UserData userData= UserData.getUserData();
        Map<String, String> params = new HashMap<String, String>();
        params.put("client_ver", PhoneStateUtil.getVersion(this));
        params.put("dev_uuid", PhoneStateUtil.getMyUUID(this));
        params.put("from", "app");
        params.put("hd_platform", PhoneStateUtil.getBrand(this));
        params.put("mobile", "" + UserData.getUserData().mobile);
        params.put("os_platform", "android");
        // When both saved uid and pwd are the string 0, the password sent is the MD5 of tm, so it
        // changes every second. Otherwise the saved pwd is sent unchanged.
        if (userData.uid.equals("0") && userData.pwd.equals("0")) {
            params.put("pwd", MD5.getMD5(tm));
        } else {
            params.put("pwd", userData.pwd);
        }
        params.put("tm", tm);
        String url = URLUtil.getPostURL(URLUtil.REQUEST_LOGIN);
        API.postNetData(url, params, UserResult.class, new API.IApiCallback<UserResult>() {
            @Override
            public void onResult(String msg, UserResult result) {
                // The movie list is fetched only after login succeeds; on failure the refresh
                // button offers a retry.
                if (result != null) {
                    UserData.save(result.content);
                    getMovieList();
                } else {
                    ib_refresh.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void getMovieList() {
        String url;
        Map<String, String> params = new HashMap<String, String>();
        params.put("from", "app"); //来源
        // Uses the current pageIndex, so a failed request is retried for the same page.
        params.put("page", pageIndex +""); //页号
        params.put("pageSize", PER_PAGE_SIZE +""); //每页个数

        url = URLUtil.getGetURL(URLUtil.REQUEST_GET_MOVIE_LIST, params);
        API.getNetData(url, MovieResult.class, new API.IApiCallback<MovieResult>() {
            @Override
            public void onResult(String message, MovieResult result) {
                if (result != null) {
                    // Example: with 30 per page, a reply of 12 items ends paging and turns
                    // load-more off until a pull-to-refresh turns it back on. A reply of exactly
                    // 30 leaves it on, even if that was the last page.
                    if(result.content.size() < PER_PAGE_SIZE){
                        hasMore = false;
                        mMoiveListView.setPullLoadEnable(false);
                    } else{
                        hasMore = true;
                    }
                    // Page 1 replaces the rows, so a refresh does not append duplicates; later
                    // pages are appended.
                    if(pageIndex == 1){
                        mMovieList.clear();
                    }
                    pageIndex ++;
                    mMovieList.addAll(result.content);
                    mMovieListAdapter.notifyDataSetChanged();
                    mMoiveListView.stopRefresh();
                    mMoiveListView.stopLoadMore();
                    // Updates the "last refreshed" label shown in the pull-to-refresh header.
                    mMoiveListView.setRefreshTime(getTime());
                    ib_refresh.setVisibility(View.GONE);
                } else{
                    // A null result ends the pull or load-more and shows the refresh button, which
                    // restarts from login rather than just the list.
                    mMoiveListView.stopRefresh();
                    mMoiveListView.stopLoadMore();
                    ib_refresh.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list adds a header row at position 0, so item positions are shifted down by one; a
        // tap on the header opens the first movie, and the footer or an empty list opens none.
        position -= 1;
        if(position < 0){
            position = 0;
        }
        if(position >= mMovieList.size()){
            return;
        }
        Intent intent = new Intent(this,VideoInfoActivity.class);
        intent.putExtra(VideoInfoActivity.PLAY_MOVIE, mMovieList.get(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.local_btn:
                Intent intent = new Intent(this, LocalMovieActivity.class);
                startActivity(intent);
                break;
            case R.id.about_btn:
                Intent intent2 = new Intent(this, AboutActivity.class);
                startActivity(intent2);
                break;
            case R.id.ib_refresh:
                // Starts again from login, not just the list. pageIndex is left as it is, so the
                // list request after login asks for whichever page was pending.
                getUserData();
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Posting with zero delay runs the reload after the list view's current callback has
        // returned on the main thread.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Resets paging and turns load-more back on, since a short last page may have
                // turned it off.
                pageIndex = 1;
                mMoiveListView.setPullLoadEnable(true);
                hasMore = true;
                getMovieList();
            }
        }, 0);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Asks for pageIndex as advanced by the last successful reply.
                getMovieList();
            }
        }, 0);
    }

    /**
     * 获取刷新时间，格式为：月-日 小时:分
     */
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return format.format(new Date());
    }
}
