/*
 * Lists the downloaded movies held by LocalMovieManager. Tapping a row starts PlayV2Activity with
 * that row's VRMovie in the PLAY_MOVIE extra.
 */
package com.tellano.linjie.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tellano.linjie.R;
import com.tellano.linjie.adapters.LinJieDefaultMovieAdapter;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.LocalMovieManager;

import java.util.ArrayList;

/**
 * 本地视频：已下载的电影，点击后在全景播放器中播放
 */
public class LocalMovieActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * This is the same list given to the adapter, so a tapped position indexes the movie shown in
     * that row.
     */
    private ArrayList<VRMovie> mMovieList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_movie);

        mMovieList = LocalMovieManager.getSingleton().getMovieList();
        ListView listView = (ListView) findViewById(R.id.local_list);
        listView.setAdapter(new LinJieDefaultMovieAdapter(this, mMovieList));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, PlayV2Activity.class);
        // VRMovie is Serializable, which lets the whole movie travel in the intent extra.
        intent.putExtra(VideoInfoActivity.PLAY_MOVIE, mMovieList.get(position));
        startActivity(intent);
    }
}
