/*
 * Builds request URLs on BASE_URL. getSubURL maps a request key to its path. getGetURL appends
 * uid, sid, a timestamp in seconds, the caller's params and a sign. getPostURL returns the bare
 * path for API.postNetData, which signs in the body instead.
 */
package com.tellano.linjie.util.net;

import com.tellano.linjie.data.UserData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class URLUtil {
    public final static Boolean IS_DEBUG = true;

    // The system property "linjie.base_url" points the app at another server, e.g. a local one.
    public static final String BASE_URL = System.getProperty("linjie.base_url", "http://api.movieservice.example/v1/");

    public static final int REQUEST_LOGIN = 1;
    public static final int REQUEST_GET_MOVIE_LIST = 2;
    public static final int REQUEST_FEEDBACK = 3;
    public static String getGetURL(int requestkey, Map<String, String> params) {
        // Seconds since the epoch. The same value goes into both the query and the signed map.
        String timestamp = "" + System.currentTimeMillis() / 1000;
        // The movie-list path ends in "?", which starts the query, so uid comes first without a
        // leading &.
        String baseURL = BASE_URL + getSubURL(requestkey) + "uid=" + UserData.getUserData().uid + "&sid=" + UserData.getUserData().sid + "&tm=" + timestamp;
        baseURL += mapToString(params);

        // The sign has to cover the same fields as the query, so they are added to the caller's
        // map after the query text is built. The map passed in is changed by this call.
        params.put("uid", UserData.getUserData().uid);
        params.put("tm", timestamp);
        params.put("sid", UserData.getUserData().sid);

        String signStr = API.getSign(params);
        baseURL += "&sign=" + URLEncoder.encode(signStr);
        return baseURL;
    }

    // Older form: BASE_URL + action, with every param in the query string.
    public static String getURL(String action, Map<String, Object> params) {
        // Values are encoded with the platform default charset, a trailing & is left on the URL,
        // and no sign is added.
        StringBuilder url = new StringBuilder(BASE_URL + action + "?");
        for (Map.Entry<String, Object> e : params.entrySet()) {
            url.append(e.getKey()).append("=").append(URLEncoder.encode(String.valueOf(e.getValue()))).append("&");
        }
        return url.toString();
    }

    public static String getPostURL(int requestkey) {
        return BASE_URL + getSubURL(requestkey);
    }

    public static String getSubURL(int requestkey) {
        if (REQUEST_LOGIN == requestkey) {
            return "user/login";
        } else if (REQUEST_GET_MOVIE_LIST == requestkey) {
            return "movie/movielist?";
        } else if (REQUEST_FEEDBACK == requestkey) {
            return "user/feedback";
        }

        // An unknown key gives an empty path, so the URL is BASE_URL itself.
        return "";
    }

    /**
     * Each entry becomes &key=value, with the value UTF-8 encoded and null treated as empty. Keys
     * are not encoded, and a null map gives an empty string.
     */
    public static String mapToString(Map<String, String> params)
    {
        StringBuilder paramsStr = new StringBuilder();
        if (params == null)
        {
            return paramsStr.toString();
        }
        for (Map.Entry<String, String> e : params.entrySet())
        {
            try {
                paramsStr.append("&").append(e.getKey()).append("=")
                        .append(URLEncoder.encode((e.getValue() == null ? "" : e.getValue().toString()), "UTF-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
        }
        return paramsStr.toString();
    }
}
