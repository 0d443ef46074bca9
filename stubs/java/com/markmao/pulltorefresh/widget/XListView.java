/*
 * Stand-in for the XListView pull-to-refresh widget (not served by a package registry): a ListView
 * with one header row, which shows the last refresh time and asks for a refresh when the list is
 * pulled down past it, and a footer row whose click asks for more while loading more is enabled.
 */
package com.markmao.pulltorefresh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Starts a refresh when a touch lifts more than PULL_DISTANCE pixels below where it went down
 * while the header row is visible, and starts a load-more when the footer is clicked. mRefreshing
 * and mLoading block repeats until the listener calls stopRefresh or stopLoadMore.
 */
public class XListView extends ListView {

    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    /** How far, in pixels, the list must be pulled down to refresh. */
    private static final int PULL_DISTANCE = 120;

    private IXListViewListener mListener;
    private final TextView mHeaderText;
    private final TextView mHeaderTime;
    private final TextView mFooterText;
    private boolean mPullLoadEnable = true;
    private boolean mRefreshing = false;
    private boolean mLoading = false;
    private float mDownY = -1;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        mHeaderText = newText(context, "下拉刷新");
        mHeaderTime = newText(context, "");
        header.addView(mHeaderText);
        header.addView(mHeaderTime);
        addHeaderView(header);

        mFooterText = newText(context, "加载更多");
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        addFooterView(mFooterText, null, false);
    }

    private static TextView newText(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(0, 16, 0, 16);
        return view;
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        mHeaderTime.setText(time);
    }

    public void stopRefresh() {
        mRefreshing = false;
        mHeaderText.setText("下拉刷新");
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooterText.setText("加载更多");
    }

    private void startLoadMore() {
        if (mPullLoadEnable && !mLoading && mListener != null) {
            mLoading = true;
            mFooterText.setText("正在加载...");
            mListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                boolean pulled = mDownY >= 0 && ev.getY() - mDownY > PULL_DISTANCE
                        && getFirstVisiblePosition() == 0;
                mDownY = -1;
                if (pulled && !mRefreshing && mListener != null) {
                    mRefreshing = true;
                    mHeaderText.setText("正在刷新...");
                    mListener.onRefresh();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
