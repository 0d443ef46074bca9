/*
 * Defines the app's folders on external storage and creates them when the class loads. It also
 * resolves a content Uri to a file path through MediaStore.
 */
package com.tellano.linjie.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class PathUtil {
	
	public static final String ROOT = Environment.getExternalStorageDirectory().getPath();
	
	/**
	 * The resulting layout is the external storage root followed by /tellano/, with tmp/ and
	 * download/ inside it.
	 */
	public static final String MY_ROOT = ROOT+"/tellano/";
	
	public static final String TEMP_ROOT = MY_ROOT+"tmp/";
	
	public static final String DOWNLOAD_ROOT = MY_ROOT+"download/";
	
	public static final String HOT_SPOT = TEMP_ROOT+"hot_spot.png";
	
	static {
		// mkdir creates one level only, so the parent folder must be made before tmp/ and
		// download/. Failures are not checked.
		File file = new File(MY_ROOT);
		if (!file.exists()) {
			file.mkdir();
		}
		File fileTemp = new File(TEMP_ROOT);
		if (!fileTemp.exists()) {
			fileTemp.mkdir();
		}
		
		File fileDownload = new File(DOWNLOAD_ROOT);
		if (!fileDownload.exists()) {
			fileDownload.mkdir();
		}
	}
	public PathUtil() {
		
	}
	
	/**
	 * Reads the MediaStore DATA column from the first row of the query.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String res = null;
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
		// Returns null when the query gives no cursor or no rows.
		if (cursor == null) {
			return res;
		}
		if (cursor.moveToFirst()) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			res = cursor.getString(column_index);
		}
		cursor.close();
		return res;
	}
}
