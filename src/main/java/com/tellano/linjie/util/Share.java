package com.tellano.linjie.util;

import android.content.Context;
import android.content.Intent;

public class Share {

    /**
     * Opens Android's send chooser with the title as subject and the text, which carries the page
     * url.
     */
    public static void showShareWithImageURL(Context context, String title, String url, String text, String imgUrl) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser lets the user pick the target app, with the title shown on the chooser as
        // well as used as the subject.
        context.startActivity(Intent.createChooser(intent, title));
    }
}
