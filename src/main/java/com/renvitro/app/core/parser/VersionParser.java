package com.renvitro.app.core.parser;

import java.util.ArrayList;

/**
 * 检测新版本返回结果类
 */
public class VersionParser extends SuperParser {
    
    /**
    最新版本名称
     */
    public String versionName;
    
    /**
     * 最新版本号
     */
    public int version;
    
    /**
    是否强行更新
     */
    public String must;
    
    /**
    下载地址
     */
    public String downloadUrl;
    
    /**
    最新的版本介绍
     */
    public String introduce;
    
    /**
     * 用户被禁止的功能点
     */
    public ArrayList<Integer> banList = new ArrayList<Integer>();
}
