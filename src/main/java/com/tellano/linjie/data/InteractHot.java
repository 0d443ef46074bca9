/*
 * Gson data holder for one hot spot: its id, type string, payload, display size, start and end
 * times and a list of positions. isHitByNode compares the x, y and z rotated about the y axis
 * (pos[3] to pos[5]) of the first position entry with a scene Node's coordinates, using exact
 * equality. getTypeInt maps the type string, ignoring case, onto one of six integer type constants
 * and returns -1 for any other name.
 */
package com.tellano.linjie.data;

import com.im360.scene.Node;

import java.util.ArrayList;

/**
 * InteractHot 保存热点的相关数据
 */

public class InteractHot {
    public String id; //热点的ID 不同热点的ID必须要不一样
    public String type; //热点的类型 ，不同的热点类型，要树立不同的窗口
    public String data; //热点的数据，不同的热点有不同的热点类型
    public float r; //以渲染热点的显示大小
    public float start; //热点开始出现的时间戳
    public float end; //热点消失的时间戳

    public ArrayList<InteractHotPos> pos_array; //热点的位置数组

    /**
     * Type names recognised by getTypeInt.
     */
    private static String HOT_TYPE_360MOVIE_STR = "360movie";
    private static String HOT_TYPE_360IAMGE_STR = "360image";
    private static String HOT_TYPE_IAMGE_STR = "image";
    private static String  HOT_TYPE_MOVIE_STR = "movie";
    private static String HOT_TYPE_WEBSITE_STR = "website";
    private static String HOT_TYPE_TXT_STR = "txt";

    /*为热点定义类型*/
    public static int HOT_TYPE_360MOVIE = 1;
    public static int HOT_TYPE_360IAMGE = 2;
    public static int HOT_TYPE_IAMGE = 3;
    public static int HOT_TYPE_MOVIE =  4;
    public static int HOT_TYPE_WEBSITE = 5;
    public static int HOT_TYPE_TXT = 6;


    //数据中传热点位置的Node坐标与热点坐标位置做比较。
    public boolean isHitByNode(Node node){
        // Only the first entry of pos_array is checked. The list must be non-empty and its pos
        // must hold at least six values, or the lookup throws. Floats must match exactly, so 1.0
        // against 1.0001 is not a hit.
        if(pos_array.get(0).pos[3] == node.getX() &&
                pos_array.get(0).pos[4] == node.getY() &&
                pos_array.get(0).pos[5] == node.getZ())
            return true;
        return false;
    }
    public int getTypeInt() {
        // Matching ignores case, so "Image" and "IMAGE" both give 3. A null type throws
        // NullPointerException.
        if (type.equalsIgnoreCase(HOT_TYPE_360MOVIE_STR))
            return HOT_TYPE_360MOVIE;
        if (type.equalsIgnoreCase(HOT_TYPE_360IAMGE_STR))
            return HOT_TYPE_360IAMGE;
        if (type.equalsIgnoreCase(HOT_TYPE_IAMGE_STR))
            return HOT_TYPE_IAMGE;
        if (type.equalsIgnoreCase(HOT_TYPE_MOVIE_STR))
            return HOT_TYPE_MOVIE;
        if (type.equalsIgnoreCase(HOT_TYPE_WEBSITE_STR))
            return HOT_TYPE_WEBSITE;
        if (type.equalsIgnoreCase(HOT_TYPE_TXT_STR))
            return HOT_TYPE_TXT;
        // Any name outside the six known strings, e.g. "gif", falls through to -1.
        return -1;
    }
}
