package com.tellano.linjie.data;

import java.util.ArrayList;

/**
 * Reply of movie/movielist: one page of movies.
 */
public class MovieResult {
    public int ret;
    /**
     * Here content is the movie array itself, unlike MovieList.
     */
    public ArrayList<VRMovie> content;
}
