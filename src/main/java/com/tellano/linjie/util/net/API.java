/*
 * Sends GET and POST requests through the shared Volley queue and turns each JSON reply into a
 * single callback. Each reply is first read as a NetBaseData envelope. Only when its ret is 0 is
 * the whole body parsed again into the caller's type. POST requests also get the stored uid and
 * sid plus a sign that getSign computes over every posted field, and the server can check that
 * sign.
 */
package com.tellano.linjie.util.net;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tellano.linjie.data.NetBaseData;
import com.tellano.linjie.data.UserData;
import com.tellano.linjie.util.MD5;
import com.tellano.linjie.util.ToastMaker;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class API {

    /**
     * status is the envelope's content as text, an error message or an empty string. result is the
     * parsed object, null when the request or envelope failed, or an empty string when the second
     * parse throws.
     */
    public interface IApiCallback<K> {
        void onResult(String status, K result);
    }

    /**
     * Expects a URL that already carries its query and sign, as getGetURL builds it. cls is the
     * type of the whole reply. The callback is a raw type, so result arrives as a plain Object.
     */
    public static void getNetData(String url, final Type cls, final IApiCallback iApiCallback) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        NetBaseData baseData = parse(gson, response);

                        // An unparseable reply and any nonzero ret are handled alike: a long toast
                        // and a null result. The status is the server's content when there is an
                        // envelope.
                        if (baseData == null || baseData.ret != 0) {
                            ToastMaker.showToastLong("网络连接错误");
                            // Appending "" turns content into text whatever its type, and gives
                            // "null" when the envelope has no content.
                            iApiCallback.onResult(baseData == null ? "" : baseData.content + "", null);
                        } else {
                            try {
                                // The same body is parsed a second time, now as the caller's type.
                                // If that throws, the callback still runs, with "" as the result
                                // instead of null.
                                Object result = gson.fromJson(response, cls);
                                iApiCallback.onResult(baseData.content + "", result);
                            } catch (Exception e) {
                                iApiCallback.onResult(baseData.content + "", "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley routes transport failures here, such as no connection, timeouts and error
                // HTTP statuses. The toast text itself is passed as the status.
                ToastMaker.showToastLong("网络错误,请检查网络连接");
                iApiCallback.onResult("网络错误,请检查网络连接", null);
            }
        });

        // MyRequest.init must have run before this, or the queue is not set.
        MyRequest.addQueue(stringRequest);
    }

    /**
     * requestParams holds only the caller's form fields. Volley asks for the body through
     * getParams when it sends, so uid, sid and sign reflect the login state at that moment.
     */
    public static void postNetData(String url, final Map<String, String> requestParams, final Type cls, final IApiCallback iApiCallback) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Gson gson = new Gson();
                        NetBaseData baseData = parse(gson, response);

                        // Session rejected by the server: clear the stored login
                        if (baseData == null) {
                            ToastMaker.showToastLong("网络连接错误");
                            iApiCallback.onResult("", null);
                        } else if (baseData.ret == 40003){
                            UserData data = UserData.getUserData();
                            data.uid = "0";
                            data.pwd = "0";
                            UserData.save(data);
                            iApiCallback.onResult("", null);
                        } else if (baseData.ret != 0) {
                            ToastMaker.showToastLong("网络连接错误");
                            iApiCallback.onResult(baseData.content + "", null);
                        } else {
                            try {
                                Object result = gson.fromJson(response, cls);
                                iApiCallback.onResult(baseData.content + "", result);
                            } catch (Exception e) {
                                iApiCallback.onResult(baseData.content + "", "");
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastMaker.showToastLong("网络错误,请检查网络连接");
                iApiCallback.onResult("网络错误,请检查网络连接", null);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // A copy, so a retried request signs the caller's params again without the old sign.
                Map<String, String> params = new HashMap<String, String>(requestParams);
                // uid and sid go in before signing so that they are part of the signed string.
                // sign is added last, after it has been computed over everything else.
                params.put("uid", UserData.getUserData().uid);
                params.put("sid", UserData.getUserData().sid);

                String signStr = API.getSign(params);
                params.put("sign", signStr);
                return params;
            }
        };

        MyRequest.addQueue(stringRequest);
    }


    /** The reply's ret and content, or null for an empty or non-JSON reply such as an error page. */
    private static NetBaseData parse(Gson gson, String response) {
        try {
            return gson.fromJson(response, NetBaseData.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    // Keys sorted case-insensitively, joined as key=value&, followed by "--" and the session id, then MD5 in upper case
    public static String getSign(Map<String, String> params) {
        // Example: {uid=5, Age=3, b=x} with sid s sorts to Age, b, uid and hashes the text
        // "Age=3&b=x&uid=5&--s".
        List<Object> keys = new ArrayList<>(params.keySet());
        Collections.sort(keys, new Comparator() {
            public int compare(Object o, Object o2) {
                return o.toString().toLowerCase()
                        .compareTo(o2.toString().toLowerCase());
            }
        });


        String paramStr = "";
        for (int i = 0; i < keys.size(); i++) {
            String key = keys.get(i).toString();
            // Every value has toString called on it, so each value must be non-null. Keys that
            // differ only in case keep the key set's iteration order, because Collections.sort is
            // stable.
            paramStr += key + "=" + params.get(key).toString() + "&";

        }
        paramStr += "--";
        paramStr += UserData.getUserData().sid;
        // If MD5 throws, the unhashed string is upper-cased and returned instead.
        try {
            paramStr = MD5.getMD5(paramStr);
        } catch (Exception e) {

        }
        return paramStr.toUpperCase();
    }
}
