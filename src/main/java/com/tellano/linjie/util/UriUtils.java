package com.tellano.linjie.util;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class UriUtils {

    /**
     * The file path behind a file or content Uri; a content Uri is looked up in the media store.
     */
    public static String getPath(Context context, Uri uri) {
        // A content Uri goes to the media store; any other scheme uses the Uri's own path.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            return PathUtil.getRealPathFromURI(context, uri);
        }
        return uri.getPath();
    }
}
