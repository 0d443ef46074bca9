package com.tellano.linjie.data;

/**
 * InteractHotPos.java 热点位置数据
 * Gson解析数据结构
 */

public class InteractHotPos {
    /**
     * When present, pos needs at least 12 entries to cover every index described below.
     */
    public float[] pos;
    /**
     * pos[0] 球面的中心点x
     * pos[1] 球面的中心点y
     * pos[2] 球面的中心点z
     * pos[3] 当前球面中心点绕y轴转动后的x
     * pos[4] 当前球面中心点绕y轴转动后的y
     * pos[5] 当前球面中心点绕y轴转动后的z
     * pos[6] 当前球面中心点水平（xy不变 ，仅z转动）转动后的x
     * pos[7] 当前球面中心点水平转动后的y
     * pos[8] 当前球面中心点水平转动后的z
     * pos[9] 当前球面中心点竖直（xz不变 ，仅y转动）转动后的x
     * pos[10] 当前球面中心点竖直转动后的y
     * pos[11] 当前球面中心点竖直转动后的z
     */
    public float time; //时间
}
