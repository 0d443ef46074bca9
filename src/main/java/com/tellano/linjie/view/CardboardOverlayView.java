package com.tellano.linjie.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Overlay above the Cardboard view: a message shown once for each eye, side by side.
 */
public class CardboardOverlayView extends LinearLayout {

    private final TextView mLeftText;
    private final TextView mRightText;

    public CardboardOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal, so the two texts sit side by side.
        setOrientation(HORIZONTAL);
        mLeftText = addEyeText(context);
        mRightText = addEyeText(context);
    }

    private TextView addEyeText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.WHITE);
        // Width 0 with weight 1 splits the row equally, one half per eye.
        addView(text, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        return text;
    }

    /**
     * Shows the message in both eyes; callable from the GL thread.
     */
    public void show3DToast(final String message) {
        // Posted to the view's UI thread, because the GL thread may not touch views.
        post(new Runnable() {
            @Override
            public void run() {
                mLeftText.setText(message);
                mRightText.setText(message);
            }
        });
    }
}
