package com.tellano.linjie.data;

import java.io.Serializable;

/**
 * One movie as the movie API sends it; the local_* fields and is_local describe a downloaded copy.
 * Gson解析数据结构
 */
public class VRMovie implements Serializable {
    public String mid; //电影ID
    public String name; //电影名称
    public String nick; //上传者
    public String des; //简介
    /**
     * Counts and duration are strings, as the API sends them.
     */
    public String play_count; //播放次数
    public String time; //时长（秒）
    public String imgmobileurl; //封面地址
    public String videomobileurl; //视频地址
    public String videohdurl; //高清视频地址
    /**
     * These fields and is_local describe a downloaded copy, not API data.
     */
    public String local_imgName; //本地封面
    public String local_interaction; //本地互动数据
    public String local_fileName; //本地视频文件
    public boolean is_local; //是否本地视频
}
