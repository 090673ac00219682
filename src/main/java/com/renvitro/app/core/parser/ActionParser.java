/*
 * Plain holder for one application entry: its URL, name, logo, action and load-address strings,
 * plus integer type and version.
 */
package com.renvitro.app.core.parser;

/**
 * 工作圈  web加应用json解析
 *
 */
public class ActionParser {
    public String appUrl;
    public String appName;
    public String appLogo;
    public String appaction;
    public String apploadadd;
    /**
     * 应用类型
     */
    public int appType;
    /**
     * 应用版本
     */
    public int version;
}
