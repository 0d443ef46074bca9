/*
 * Adapter that shows the activity's movie list, one movie_list_item row per VRMovie, with a cover
 * image, the title, and a line giving play count and duration. It holds the caller's list
 * directly, so rows follow whatever the owner adds or clears once notifyDataSetChanged is called.
 * getCount and getItem assume that list is non-null.
 */
package com.tellano.linjie.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tellano.linjie.R;
import com.tellano.linjie.data.VRMovie;

import java.util.ArrayList;

public class MovieListAdapter extends BaseAdapter{

    private Activity mContext;
    private LayoutInflater mInflater;
    private ArrayList<VRMovie> mVRMovieDatas;
    private RequestQueue mQueue;

    public MovieListAdapter(Activity context, ArrayList<VRMovie> movieDatas) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mVRMovieDatas = movieDatas;
        mQueue = Volley.newRequestQueue(mContext);
    }

    @Override
    public int getCount() {
        return mVRMovieDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return mVRMovieDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.movie_list_item, null);
        }
        VRMovie vrMovie = mVRMovieDatas.get(position);
        RelativeLayout rl = (RelativeLayout)convertView.findViewById(R.id.mli_rl);
        final SimpleDraweeView mSimpleDraweeView = (SimpleDraweeView)rl.findViewById(R.id.bg_img);
        // Fixes the cover at twice as wide as tall before the image arrives, so row height does
        // not jump while it loads.
        mSimpleDraweeView.setAspectRatio(2);

        // The URL string is passed straight to Fresco, which fetches and caches the image.
        mSimpleDraweeView.setImageURI(vrMovie.imgmobileurl);

        LinearLayout ll = (LinearLayout)rl.findViewById(R.id.mli_ll);

        TextView tv_title=(TextView)rl.findViewById(R.id.mli_title_tv);
        TextView tv_time_hot=(TextView)ll.findViewById(R.id.mli_hot_time_tv);

        // play count, then duration in seconds shown as minutes:seconds
        String str = vrMovie.play_count+" / "+Integer.valueOf(vrMovie.time)/60+":"+String.format("%02d", Integer.valueOf(vrMovie.time)%60);

        tv_title.setText(vrMovie.name);
        tv_time_hot.setText(str);
        return convertView;
    }



}
