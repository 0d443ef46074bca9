/*
 * Gson data holder for one interaction: its name, ids, upload time, play count, a list of hot
 * spots and a map from scene to video ID. Two static factories parse JSON into it, one from text
 * read out of a file and one from a string passed in. Both return null when the text equals the
 * empty string.
 */
package com.tellano.linjie.data;

import android.util.Log;

import com.google.gson.Gson;
import com.tellano.linjie.util.net.FileUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Interact.java  互动(热点)对应的数据结构
 * Gson解析数据结构
 */

public class Interact {
    public static final String TAG = "Interact";
    public String name; //互动名称
    public String mid;  //互动对应的电影名
    public String id; // 互动ID
    public int  upload_time; //上传时间
    public int  play_count; //播放
    public ArrayList<InteractHot> hot_array; //保存具体的热点数据
    public HashMap<String, String> scene_dic; //保存场景对应的视频ID

    /**
     * 返回文件对应的Interact数据
     */
    public static Interact getData(String filePath) {
        Interact interact = null;
            String interactJsonStr = FileUtil.ReadTxtFile(filePath);
            // Empty text skips parsing, so the caller receives null.
            if(!"".equals(interactJsonStr)) {
                Gson gson = new Gson();
                interact = gson.fromJson(interactJsonStr, Interact.class);
            }
        // scene_dic is logged only when present, because Gson leaves a field null when the JSON
        // omits it.
        if (interact != null && interact.scene_dic != null)
            Log.v(TAG, interact.scene_dic.toString());
        return interact;
    }

    public static Interact getDataFromString(String dataStr) {
        Interact interact = null;
        if(!"".equals(dataStr)) {
            Gson gson = new Gson();
            interact = gson.fromJson(dataStr, Interact.class);
        }
        return interact;
    }
}
