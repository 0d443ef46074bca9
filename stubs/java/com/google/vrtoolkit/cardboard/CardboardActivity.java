/*
 * Stand-in for the Cardboard SDK's CardboardActivity (the SDK drives a VR headset, a device): an
 * Activity that holds its CardboardView and passes pause and resume on to it.
 */
package com.google.vrtoolkit.cardboard;

import android.app.Activity;

public class CardboardActivity extends Activity {
    private CardboardView mCardboardView;

    public void setCardboardView(CardboardView cardboardView) {
        mCardboardView = cardboardView;
    }

    public CardboardView getCardboardView() {
        return mCardboardView;
    }

    /**
     * Called when the headset's trigger is pulled.
     */
    public void onCardboardTrigger() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mCardboardView != null) mCardboardView.onResume();
    }

    @Override
    protected void onPause() {
        if (mCardboardView != null) mCardboardView.onPause();
        super.onPause();
    }
}
