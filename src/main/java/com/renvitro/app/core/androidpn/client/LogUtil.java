package com.renvitro.app.core.androidpn.client;

/**
 * LogUtil 生成日志标签
 */


public class LogUtil {

	public LogUtil() {
		
	}
	
    /**
     * 生成日志标签
     * @param cls 需要打印日志的类
     * @return 日志标签
     */
	public static String makeLogTag(Class cls){
		return "Androidpn_" + cls.getSimpleName();
	}
}
