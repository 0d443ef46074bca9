package com.tellano.linjie.data;

import java.util.ArrayList;

/**
 * Movie list reply read by the older home screen, with the movies one level deeper.
 */
public class MovieList {
    public int ret;
    public Content content;

    /**
     * The nested Content matches the reply's content.content shape for Gson.
     */
    public static class Content {
        public ArrayList<VRMovie> content;
    }
}
