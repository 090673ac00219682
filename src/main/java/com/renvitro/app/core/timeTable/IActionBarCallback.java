package com.renvitro.app.core.timeTable;

/**
 * 用于表示 Activity 需要对 ActionBar 做出什么样的操作
 */
public interface IActionBarCallback
{
	/**
	 * Receives the title text the caller wants shown.
	 */
	public void setTitle(String str);
}
