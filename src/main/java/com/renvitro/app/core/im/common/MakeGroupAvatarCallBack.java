/*
 * Group avatar result: the generated path on success, or an argument-less error call.
 */
package com.renvitro.app.core.im.common;

public interface MakeGroupAvatarCallBack {
	public void onSuccess(String avatarPath);

	public void onErro();
}
