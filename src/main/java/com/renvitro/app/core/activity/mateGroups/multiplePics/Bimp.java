/*
 * Static selection of local image paths plus a loaded count, shared across pages; getImgList joins
 * the paths with ";" (["a","b"] gives "a;b", and no paths give an empty string), and clear resets
 * both.
 */
package com.renvitro.app.core.activity.mateGroups.multiplePics;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表话题时选中的本地图片（最多 9 张），由发表页和相册页共用
 */
public class Bimp {
    /** 选中图片的本地路径 */
    public static List<String> drr = new ArrayList<String>();
    /** 图片表格已经加载到的张数 */
    public static int max = 0;

    /**
     * 选中的路径以 ";" 连接，即 Msg.imgList 的格式
     */
    public static String getImgList() {
        StringBuilder sb = new StringBuilder();
        for (String path : drr) {
            if (sb.length() > 0) {
                sb.append(";");
            }
            sb.append(path);
        }
        return sb.toString();
    }

    public static void clear() {
        drr.clear();
        max = 0;
    }
}
