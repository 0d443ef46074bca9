/*
 * Adapter that gives a list view one row per VRMovie, using the local_movie_list_item layout, with
 * the movie name and a cover image loaded from imgmobileurl by a Fresco drawee view. It keeps the
 * list it is given rather than a copy, so changes made by the caller show once
 * notifyDataSetChanged is called. A null list gives zero rows.
 */
package com.tellano.linjie.adapters;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellano.linjie.R;
import com.tellano.linjie.data.VRMovie;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class LinJieDefaultMovieAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    private List<VRMovie> movieList;
    /**
     * Filled in lazily inside getView, only on the branch that reads images from the app's assets.
     */
    AssetManager assetManager = null;

    public LinJieDefaultMovieAdapter(Context context ,ArrayList<VRMovie> mList) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        movieList=mList;
    }

    @Override
    public int getCount() {
        return movieList == null ? 0 : movieList.size();
    }

    @Override
    public Object getItem(int position) {
        return movieList == null ? null : movieList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the row position as its id.
        return movieList == null ? 0 : position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list view offers one. Inflating with a null parent means
        // the root's layout parameters from the XML are not applied.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.local_movie_list_item, null);
        }

        VRMovie vrMovie=movieList.get(position);
        final SimpleDraweeView mSimpleDraweeView=(SimpleDraweeView)convertView.findViewById(R.id.bg_img);

        if(position<0) {
            assetManager = mContext.getAssets();
            try {
                InputStream in = assetManager.open(vrMovie.local_imgName);
                Bitmap bmp = BitmapFactory.decodeStream(in);
                mSimpleDraweeView.setImageBitmap(bmp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else{
            // A ratio of 2 makes the image half as tall as it is wide, so a 600-pixel-wide row
            // gets a 300-pixel image.
            mSimpleDraweeView.setAspectRatio(2);
            mSimpleDraweeView.setImageURI(Uri.parse(vrMovie.imgmobileurl));
        }

        TextView tv_title=(TextView)convertView.findViewById(R.id.mli_title_tv);
        tv_title.setText(vrMovie.name);

        return convertView;
    }

}
