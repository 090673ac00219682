/*
 * Contract for selectable list items: selection state plus id, name and image.
 */
package com.renvitro.app.core.im.common;

/**
 * 选择列表项接口
 */
public interface ISelect {
	boolean isSelected();
	long getSelectId();
	void setSelected(boolean selected);
	String getName();
	String getImage();
}
