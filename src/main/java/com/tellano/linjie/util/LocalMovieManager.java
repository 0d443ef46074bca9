/*
 * Keeps the list of downloaded movies, stored as JSON under SettingUtil.DOWNLOAD_MOVIE_DATA
 * through ObjSaveUtil. Every add or delete saves the whole list and then reloads it with
 * initialMovieList. After a change, downloadList and movieList therefore hold freshly deserialized
 * objects, not the instances that were passed in.
 */
package com.tellano.linjie.util;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.util.net.FileUtil;

import java.util.ArrayList;

public class LocalMovieManager {

	private static LocalMovieManager singleton = null;

	private Context mContext;

	private ArrayList<VRMovie> movieList;

	private ArrayList<VRMovie> downloadList;

	public void init(Context context) {
		mContext = context;
		singleton = new LocalMovieManager();
	}

	private LocalMovieManager() {
		initialMovieList();
	}

	public static LocalMovieManager getSingleton() {
		if (singleton == null) {
			singleton = new LocalMovieManager();
		}
		return singleton;
	}

	public ArrayList<VRMovie> getMovieList() {
		return movieList;
	}

	public boolean hasMovie(String mid) {
		for (VRMovie vrMovie : downloadList) {
			if(vrMovie.mid.equals(mid)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Marks the movie local and names its file after the id. There is no duplicate check: adding
	 * the same id twice stores two entries, and lookups find the first one.
	 */
	public void addDownloadList(VRMovie vrMovie) {
		vrMovie.is_local = true;
		vrMovie.local_fileName = vrMovie.mid+".mp4";
		downloadList.add(vrMovie);
		ObjSaveUtil.saveData(SettingUtil.DOWNLOAD_MOVIE_DATA, downloadList);
		initialMovieList();
	}

	public void deleteDownloadList(String mid) {
		// Only the first match is removed. The break is needed because continuing the for-each
		// after remove would throw ConcurrentModificationException. The list is saved even when no
		// id matches.
		for (VRMovie movie : downloadList) {
			if (mid.equals(movie.mid)) {
				FileUtil.deleteFile(PathUtil.DOWNLOAD_ROOT + movie.local_fileName);
				downloadList.remove(movie);
				break;
			}
		}
		ObjSaveUtil.saveData(SettingUtil.DOWNLOAD_MOVIE_DATA, downloadList);
		initialMovieList();
	}

	private void initialMovieList() {
		ArrayList<VRMovie> returnList = new ArrayList<VRMovie>();

		// When nothing is stored, ObjSaveUtil gives null. An empty list then takes its place, so
		// other methods can iterate downloadList without a null check.
		downloadList = (ArrayList<VRMovie>) ObjSaveUtil.getData(SettingUtil.DOWNLOAD_MOVIE_DATA,
				new TypeToken<ArrayList<VRMovie>>() {
				}.getType());
		if (downloadList != null && downloadList.size() > 0) {
				returnList.addAll(downloadList);
		} else {
			downloadList = new ArrayList<VRMovie>();
		}

		movieList = returnList;
	}
	
	public VRMovie getMovieById(String mid) {
		VRMovie movie = null;
		for (VRMovie vrMovie : downloadList) {
			if (vrMovie.mid.equals(mid)) {
				movie = vrMovie;
				break;
			}
		}
		return movie;
	}

}
